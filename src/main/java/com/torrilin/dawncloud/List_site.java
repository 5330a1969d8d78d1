/*
 * Loads the service or maintenance records for one site and shows them in a RecyclerView. onCreate
 * reads the intent extras, picks the endpoint from the tab, builds the adapter over a shared list
 * and, when a network is available, starts a 20-second timer and a background call to getList.
 * getList posts the site id, rebuilds the shared list from the JSON reply and then either shows
 * the list or shows the error panel. The error panel appears on any of four outcomes: no network,
 * timeout, a server or JSON error, or a non-"1" code.
 */
package com.torrilin.dawncloud;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_site extends AppCompatActivity {
    /**
     * Tag attached to the records request, so the timeout can find it and stop it with
     * AndroidNetworking.cancel(TAG).
     */
    String TAG = "list";
    RecyclerView recyclerView;
    String url;
    Config config;
    LinearLayout layout_error;
    List_site self;
    ProgressBar loading;
    String tab;
    TextView msg_error;
    ListAdapter adapter_maintain;
    String site_id,site_name,grid_status,cat,generator_id;
    /**
     * The same list object is handed to the adapter in onCreate. getList clears and refills it in
     * place and then calls notifyDataSetChanged, so assigning a new list here would leave the
     * adapter showing the old one.
     */
    ArrayList<Maintanance> MaintaineList;
    /**
     * Watchdog for the request. It is started just before getList runs and cancelled by either
     * response callback.
     */
    CountDownTimer tm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_list_site);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(myToolbar);
        // Tab "1" means service records and "2" means maintenance records. The value sets both the
        // toolbar title and the endpoint, and is passed on to the adapter.
        tab= getIntent().getStringExtra("tab");
        if (getSupportActionBar() != null) {

            if(tab !=null){
                if(tab.equals("1")){
                    getSupportActionBar().setTitle("SERVICE LIST");
                }else if(tab.equals("2")){
                    getSupportActionBar().setTitle("MAINTANANCE LIST");
                }
            }
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }
        self= List_site.this;
        config=new Config(self);
        site_id= getIntent().getStringExtra("site_id");
        site_name= getIntent().getStringExtra("site_name");
        if(getIntent().getStringExtra("grid_status")!=null){
            grid_status= getIntent().getStringExtra("grid_status");
        }
        if(getIntent().getStringExtra("cat")!=null){
            cat=getIntent().getStringExtra("cat");
        }

        generator_id=getIntent().getStringExtra("generator_id");
        // url is only assigned for tab values "1" and "2".
        if (tab !=null){
            if(tab.equals("1")){
                url=config.BASE_URL+"service/records";
            }else if(tab.equals("2")){
               url=config.BASE_URL+"maintanance/records";
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.list_recycler);
        layout_error= (LinearLayout) findViewById(R.id.error);
        layout_error.setVisibility(View.GONE);
        loading= (ProgressBar) findViewById(R.id.loading);

        msg_error= (TextView) findViewById(R.id.error_msg);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        MaintaineList=new ArrayList<>();
        // The adapter gets the site and tab extras as well as the list, so each row can carry this
        // screen's context.
        adapter_maintain = new ListAdapter(self, MaintaineList,site_name,site_id,grid_status,cat,generator_id,tab);
        recyclerView.setAdapter(adapter_maintain);

        // Runs for 20000 ms with 1000 ms ticks. The ticks do nothing; only onFinish matters, and
        // it replaces the spinner with a timeout message.
        tm=new CountDownTimer(20000,1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                AndroidNetworking.cancel(TAG);
                loading.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                layout_error.setVisibility(View.VISIBLE);
                msg_error.setText("Timeout, please close and try again");
            }
        };
        // When offline, no timer or request is started and the error panel is shown straight away.
        if(config.isNetworkAvailable()){
            loading.setVisibility(View.VISIBLE);
            tm.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getList(site_id);
                }
            }).start();

        }else{
            loading.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            layout_error.setVisibility(View.VISIBLE);
            msg_error.setText("No Internet connection, please check");
        }

    }

    /**
     * Posts site_id to url and turns each element of the reply's "data" array into a Maintanance
     * row. Every view change is made through runOnUiThread.
     */
    private void getList(String site_id){

        AndroidNetworking.post(url)
                .setTag(TAG)
                .addBodyParameter("site_id",site_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(@NonNull JSONObject response) {
                        Log.v("response",response.toString());
                        // The list is cleared before parsing, so a reply never appends to rows
                        // from an earlier load.
                        MaintaineList.clear();
                        try {
                            // Only a "code" of "1" counts as success. A reply such as {"code":"0"}
                            // goes to the else branch and shows the load error.
                            if(response.getString("code").equals("1")){
                                JSONArray ar= response.getJSONArray("data");
                                for(int i=0;i<ar.length();i++){

                                    // Each element must have site_name, id, planned_date and a
                                    // noc_login object with date, logout_time and login_time. If
                                    // any key is missing, getString or getJSONObject throws and
                                    // control jumps to the catch block.
                                    JSONObject obj=ar.getJSONObject(i);
                                    String site_name=obj.getString("site_name");
                                    String id=obj.getString("id");
                                    String planned_date=obj.getString("planned_date");
                                    JSONObject noc_login=obj.getJSONObject("noc_login");
                                    String assigned_date=noc_login.getString("date");
                                    String logout_time=noc_login.getString("logout_time");
                                    String assigned_time=noc_login.getString("login_time");
                                    // Only id, site_name, login_time and date are kept, in that
                                    // argument order.
                                    MaintaineList.add(new Maintanance(id,site_name,assigned_time,assigned_date));
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        adapter_maintain.notifyDataSetChanged();
                                        loading.setVisibility(View.GONE);
                                        layout_error.setVisibility(View.GONE);
                                    }
                                });

                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.setVisibility(View.INVISIBLE);
                                        loading.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        layout_error.setVisibility(View.VISIBLE);
                                        msg_error.setText("Error while loading data, try again");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            Log.d("JSONERR",e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    layout_error.setVisibility(View.VISIBLE);
                                    msg_error.setText("Error while loading data, try again");
                                }
                            });

                        }
                        // Runs after both the success and failure branches and after the catch
                        // block, so any parsed or unparsable reply stops the timeout.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tm.cancel();
                            }
                        });

                    }
                    @Override
                    public void onError(@NonNull ANError error) {
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        // A transport or HTTP failure stops the timeout and shows the same
                        // load-error message as a bad reply.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tm.cancel();
                                loading.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                layout_error.setVisibility(View.VISIBLE);
                                msg_error.setText("Error while loading data, try again");
                            }
                        });
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is inflated here, so only the toolbar's home button produces item clicks.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            // The toolbar's up arrow closes this screen. The call still falls through to the
            // superclass afterwards.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
