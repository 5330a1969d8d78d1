/*
 * Lets a user search for sites and pick one, then opens reading screens for the picked site.
 * Search text goes through a TextWatcher and a key listener. They either filter filterSiteList,
 * built from stored JSON records, by name, or send the text to the server through postSearchable.
 * Both paths refill siteList in place and then notify TafutasiteAdapter. updateView fills the
 * detail panel and stores the chosen site's id, name, grid status, generator and categories, which
 * the two buttons pass as Intent extras. A location broadcast stores the coordinates and shows a
 * place name looked up by Geocoder. newInstance or onAttach must set config, user and activity
 * before onCreate registers the receiver, and onCreateView must bind the views before
 * onActivityCreated wires them.
 */
package com.torrilin.dawncloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mikepenz.materialdrawer.Drawer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SitesFragment extends Fragment {
    LinearLayout layout_content, layout_error;
    RecyclerView recyclerView;
    /**
     * Tab code read from the "tab" argument: "1" means Service and "2" means Maintenance. It sets
     * the title and which activity addReading opens. Bundle.getString returns null for a missing
     * key, which is why every use checks for null first.
     */
    String tab = "";
    ImageButton open_drawer;

    /**
     * Started on each search and cancelled when the request answers or fails; its onTick and
     * onFinish do nothing.
     */
    CountDownTimer tm;
    /**
     * Becomes 1 or 2 from the tab code and stays 0 for any other tab.
     */
    int pos = 0;

    /**
     * The adapter holds this list by reference, so every path clears and refills it in place and
     * then calls notifyDataSetChanged; assigning a new list here would leave the adapter showing
     * the old one.
     */
    private List<Site_model> siteList = new ArrayList<>();
    /**
     * Filled only in onActivityCreated when mode_post is 1, from stored site records. Offline
     * filtering copies from it and never changes it.
     */
    private List<Site_model> filterSiteList = new ArrayList<>();

    private TafutasiteAdapter mAdapter_site;
    EditText search_tx;
    RelativeLayout search_parent;
    String tx;
    ProgressBar load_site;
    String name;
    /**
     * Boxed so that null can mean no position yet. They stay null only when the user record has no
     * rows, and onActivityCreated checks for that before geocoding.
     */
    Double lat,longt;
    TextView title_name,title_location,zone,gridstatus,sheltertype,txstatus,celltype,title_tx,name_tx,location_tx,tab_title;
    Button addReading;
    private Button imageReading;
    Activity activity;
    Drawer drawer;
    Toolbar toolbar;
    /**
     * Details of the site last passed to updateView. They are null until then and are sent as
     * extras by both buttons.
     */
    String site_id, site_name, grid_status,generator_id;
    Cursor data_file;
    SiteData fileData;
    /**
     * Category names of a site. Each parse loop overwrites it per site, so after a loop it holds
     * the last parsed site's categories until updateView replaces it.
     */
    String[] cat;
    String TAG = "site";
    /**
     * Read from column 8 of the user record; 1 switches the TextWatcher to local filtering and
     * loads the stored sites.
     */
    int mode_post = 0;
    userInfo user;
    Config config;
    Context context;
    /**
     * Points to this fragment in both creation paths; updateView writes grid_status and cat
     * through it.
     */
    SitesFragment self;

    /**
     * The context, toolbar, config, user and fileData are set here, not through arguments. A
     * fragment the system recreates through the no-argument constructor takes them from its host
     * in onAttach and onActivityCreated.
     */
    public static Fragment newInstance(int n,Context context,Toolbar toolbar){
        // Fields are filled directly on the new instance, so a fragment made this way already has
        // self set and onAttach skips its rebuild.
        SitesFragment fragment = new SitesFragment();
        fragment.toolbar = toolbar;
        fragment.context = context;
        fragment.config = new Config(context);
        fragment.self = fragment;
        fragment.user = new userInfo(context);
        fragment.fileData = new SiteData(context);
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A null self means the fragment was made through the no-argument constructor, so the
        // helpers newInstance would have set are rebuilt from the host activity.
        if (self == null) {
            self = this;
            context = activity;
            config = new Config(activity);
            user = new userInfo(activity);
            fileData = new SiteData(activity);
        }
        self.activity = activity;
        try {
            // The drawer button calls this listener, so a host that doesn't implement it fails
            // here at attach time instead of on the first click.
            mCallback = (OnFirstFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
    String img;

    private IntentFilter mIntentFilter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered with the activity saved in onAttach, so onAttach must have
        // run before this line.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(config.mBroadcastStringAction);
        activity.registerReceiver(mReceiver, mIntentFilter);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            tab = bundle.getString("tab");

        }
    }

    /**
     * Takes Latitude and Longitude from the broadcast extras. Bundle.getDouble returns 0.0 for a
     * missing key. The coordinates are saved to the user record and then turned into a place name
     * off the main thread, because Geocoder lookups block.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                lat = bundle.getDouble("Latitude");
                longt = bundle.getDouble("Longitude");
                user.upDateUserInfoLocation(String.valueOf(lat),String.valueOf(longt));
                // getLocationName blocks on Geocoder and posts its label back to the UI thread
                // itself, so a plain thread is enough here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getLocationName( lat,longt);
                    }
                }).start();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if (mReceiver != null) {
                activity.unregisterReceiver(mReceiver);
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            if (mReceiver != null) {
                activity.unregisterReceiver(mReceiver);
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        activity.registerReceiver(mReceiver, mIntentFilter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(
                R.layout.nyumbani_fragment,
                container, false);

        search_tx = (EditText)view.findViewById(R.id.tx);
        recyclerView = (RecyclerView) view.findViewById(R.id.item_list);
        layout_content = (LinearLayout)view.findViewById(R.id.content);
        layout_error = (LinearLayout)view.findViewById(R.id.error);
        // The detail panel starts hidden and the error panel shown; updateView swaps them once a
        // site is picked. The search area also starts hidden.
        layout_content.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        search_parent = (RelativeLayout) view.findViewById(R.id.search_parent);
        load_site = (ProgressBar)view.findViewById(R.id.load_site);
        search_parent.setVisibility(View.GONE);
        title_name = (TextView)view.findViewById(R.id.title_name);
        title_location = (TextView)view.findViewById(R.id.title_location);
        zone = (TextView)view.findViewById(R.id.zone);
        gridstatus = (TextView)view.findViewById(R.id.gridstatus);
        sheltertype = (TextView)view.findViewById(R.id.sheltertype);
        txstatus = (TextView)view.findViewById(R.id.txstatus);
        celltype = (TextView)view.findViewById(R.id.celltype);
        title_tx = (TextView)view.findViewById(R.id.title);
        name_tx = (TextView)view.findViewById(R.id.subtitle);
        location_tx = (TextView)view.findViewById(R.id.location);
        open_drawer = (ImageButton) view.findViewById(R.id.open_drawer);
        tab_title = (TextView)view.findViewById(R.id.title_tab);
        addReading = (Button)view.findViewById(R.id.add_reading);
        imageReading = (Button)view.findViewById(R.id.add_image);

        return view;
    }
    String user_id;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment rebuilt by the system has no toolbar from newInstance, so it is looked up in
        // the host activity.
        if (toolbar == null) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        }
        toolbar.setVisibility(View.GONE);

        // Columns 0, 1, 6, 7 and 8 give name, id, latitude, longitude and mode. Each row
        // overwrites the fields, so with several rows the last one wins.
        Cursor data = user.getRecord();
        if (data.moveToFirst()) {
            do {
                name = data.getString(0);
                user_id = data.getString(1);
                lat =  data.getDouble(6);
                longt =  data.getDouble(7);
                mode_post =  data.getInt(8);
            } while (data.moveToNext());
        }
        if(!data.isClosed()) {
            data.close();
        }
        // The geocode runs only when the record supplied a position, and on a worker thread
        // because the lookup blocks.
        if(lat != null && longt != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getLocationName(lat, longt);
                }
            }).start();
        }

        name_tx.setText(name);


        open_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.openDrawer();
            }
        });
        // Any tab code other than "1" or "2" shows a fallback title and leaves pos at 0.
        if(tab !=null) {
            if (tab.equals("1")) {
                tab_title.setText("Service");
                pos = 1;
            } else if (tab.equals("2")) {
                tab_title.setText("Maintenance");
                pos = 2;
            } else {
                tab_title.setText("Uknown Tab");
            }
        }

        // When external storage is mounted, the DawnCloud/Profile folder is created. mkdirs just
        // returns false if it already exists.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String file_path = Environment.getExternalStorageDirectory() + File.separator + "DawnCloud/Profile/";
            File direct = new File(file_path);
            direct.mkdirs();
            String vp = file_path + File.separator + img;
            File file = new File(vp);
            String image_url = config.BASE_URL+"/assets/uploads" + img;
            if (!file.exists()) {
            }
        }

        // 20 * 1000 gives 20000 ms in total, ticking every 1000 ms.
        tm = new CountDownTimer((20 * 1000), 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            }
        };

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (mode_post == 1) {
            // Offline mode: load the locally stored sites for filtering
            data_file = fileData.getRecord();
            if (data_file.moveToFirst()) {
                do {
                    // Column 2 holds a site's full JSON. Null or empty rows are skipped.
                    String full_data =  data_file.getString(2);


                    if(full_data == null || full_data.equals("")){

                    }else{
                        try {
                            // Any missing key throws JSONException, which skips that one site
                            // after logging; the remaining rows are still read.
                            JSONObject item = new JSONObject(full_data);
                            String site_name = item.getString("name");
                            String tx_status = item.getString("tx_status");
                            ArrayList<Generator> generators_item = new ArrayList<Generator>();
                            JSONArray generators = item.getJSONArray("generators");
                            // Each generator needs both "name" and "id"; one bad entry drops the
                            // whole site.
                            for(int z=0;z<generators.length();z++){
                                JSONObject item_g = generators.getJSONObject(z);
                                generators_item.add(new Generator( item_g.getString("name"), item_g.getString("id")));
                            }
                            JSONObject region = item.getJSONObject("region");
                            String zone = region.getString("zone_id");
                            String region_name = region.getString("name");
                            JSONArray categories = item.getJSONArray("categories");
                            // Sized from this site's category array, so a site with 3 categories
                            // gives a 3-element array.
                            cat = new String[categories.length()];
                            Log.d("categ",categories.toString());
                            for(int j=0;j<categories.length();j++){
                                JSONObject name_cat = categories.getJSONObject(j);
                                String category_name =  name_cat.getString("name");
                                cat[j] =category_name;
                            }

                            String marketing_category = item.getString("marketing_category");
                            String code_access = item.getString("code");
                            String shelter_type = item.getString("shelter_type");
                            String id_site = item.getString("id");
                            String grid_status = item.getString("grid_status");
                            String cell_type = item.getString("cell_type");
                            String mtsa_passive_category = item.getString("mtsa_passive_category");

                            // Stored sites go only into filterSiteList. siteList stays empty until
                            // a search filters into it.
                            filterSiteList.add(new Site_model(site_name,marketing_category,region_name,grid_status,shelter_type,tx_status,cell_type,code_access, id_site,generators_item,cat));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("JSONError",e.getMessage());
                        }
                    }

                } while (data_file.moveToNext());
            }
            // The cursor is closed once every row is read, so nothing else can iterate it
            // afterwards.
            if(!data_file.isClosed()) {
                data_file.close();
            }



        }

        // The adapter also receives this fragment along with the shared result list.
        mAdapter_site = new TafutasiteAdapter(context, siteList,this);
        recyclerView.setAdapter(mAdapter_site);

        // The watcher is attached only while the box has focus, so text set by code while
        // unfocused, as in updateView, runs no search.
        search_tx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    search_tx.addTextChangedListener(TextWatcherFunc);
                } else {
                    search_tx.removeTextChangedListener(TextWatcherFunc);
                }
            }
        });
        search_tx.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only ACTION_DOWN is handled, so one press runs one search. ENTER has no break
                // and falls through to the DPAD_CENTER case.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:

                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            tx = search_tx.getText().toString();
                            // With an empty box no search runs and the result list is made
                            // invisible.
                            if (search_tx.getText().length() > 0) {
                                tm.start();
                                search_parent.setVisibility(View.VISIBLE);
                                load_site.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                                search_tx.clearFocus();
                                if(!config.isNetworkAvailable()){
                                    // No network: filter the locally stored sites by name
                                    ArrayList<Site_model> yourCopyList = new ArrayList<>(filterSiteList);
                                    siteList.clear();
                                    if(tx.length()<1){
                                        for(int i=0;i<filterSiteList.size();i++) {
                                            siteList.add(filterSiteList.get(i));
                                        }
                                    }else {
                                        tx = tx.toLowerCase();
                                        for (int i = 0; i < yourCopyList.size(); i++) {

                                            if (yourCopyList.get(i).name.toLowerCase().contains(tx)) {
                                                siteList.add(yourCopyList.get(i));
                                            }
                                        }
                                    }
                                    mAdapter_site.notifyDataSetChanged();
                                    load_site.setVisibility(View.GONE);
                                }else {

                                    // The request runs off the main thread; results arrive in
                                    // postSearchable's listener, which updates the list.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            postSearchable(tx, user_id);
                                        }
                                    }).start();
                                }

                            }else{
                                recyclerView.setVisibility(View.INVISIBLE);
                            }


                            // The keyboard is hidden and the key reported as handled, so the Enter
                            // press goes no further.
                            config.hideKeyboard(getActivity());
                            handled = true;
                            break;
                        default:
                            break;
                    }
                }
                return handled;
            }
        });



        // Tab "1" opens ServiceActivity with an empty service_id, and tab "2" opens
        // MaintanceActivity with an empty maintain_id. Both send mode "0" and operation "add". The
        // site extras come from updateView and are null if no site has been picked.
        addReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tab !=null) {
                    if (tab.equals("1")) {
                        Intent i = new Intent();
                        i.setClass(context, ServiceActivity.class);
                        i.putExtra("site_id", site_id);
                        i.putExtra("mode", String.valueOf(0));
                        i.putExtra("service_id", "");
                        i.putExtra("site_name", site_name);
                        i.putExtra("grid_status", grid_status);
                        i.putExtra("generator_id", generator_id);
                        i.putExtra("cat", cat);
                        i.putExtra("operation", "add");
                        startActivity(i);
                    } else if (tab.equals("2")) {
                        Intent i = new Intent();
                        i.setClass(context, MaintanceActivity.class);
                        i.putExtra("site_id", site_id);
                        i.putExtra("mode", String.valueOf(0));
                        i.putExtra("maintain_id", "");
                        i.putExtra("site_name", site_name);
                        i.putExtra("grid_status", grid_status);
                        i.putExtra("cat", cat);
                        i.putExtra("generator_id", generator_id);
                        i.putExtra("operation", "add");
                        startActivity(i);
                    }
                }

            }
        });
        // Both tabs open List_site with the same site extras. The tab code is passed along so that
        // screen knows which kind of reading it is for.
        imageReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tab !=null) {
                    if (tab.equals("1")) {
                        Intent i = new Intent();
                        i.setClass(context, List_site.class);
                        i.putExtra("site_id", site_id);
                        i.putExtra("site_name", site_name);
                        i.putExtra("generator_id", generator_id);

                        i.putExtra("tab", tab);
                        startActivity(i);
                    } else if (tab.equals("2")) {
                        Intent i = new Intent();
                        i.setClass(context, List_site.class);
                        i.putExtra("site_id", site_id);
                        i.putExtra("site_name", site_name);

                        i.putExtra("generator_id", generator_id);
                        i.putExtra("tab", tab);
                        startActivity(i);
                    }
                }
            }
        });
    }

    /**
     * Blocks on the Geocoder and must be called off the main thread. It takes the first address
     * and shows its sub-locality, or its locality when that is null or empty. An IOException is
     * printed and leaves the label unchanged.
     */
    public void getLocationName(Double lat, Double longt){
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            // lat and longt are unboxed here, and at most one address is requested.
            addresses = gcd.getFromLocation(lat,
                    longt, 1);
            // No matching address leaves the label as it was.
            if (addresses.size() > 0) {
                final String cityname = addresses.get(0).getLocality();
                final String streetname = addresses.get(0).getSubLocality();

                // Runs on the UI thread because callers invoke this from worker threads and views
                // may only change there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(streetname != null){
                            if(!streetname.equals("")){
                                location_tx.setText(streetname);
                            }else{
                                location_tx.setText(cityname);
                            }
                        }else {
                            location_tx.setText(cityname);
                        }
                    }
                });
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Set in onAttach; the drawer button in onActivityCreated calls openDrawer on it.
     */
    OnFirstFragmentListener mCallback;
    public interface OnFirstFragmentListener {

        public void openDrawer();

    }
    /**
     * Runs on every edit while the box has focus, through one of three branches. Mode 1 filters
     * stored sites whatever the network state. Without a network it filters the same way.
     * Otherwise it sends a server search.
     */
    public TextWatcher TextWatcherFunc = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // tx is a field shared with the search thread, so the thread may read it after a later
            // keystroke has replaced it.
            tx = search_tx.getText().toString();
            // Offline mode always filters the stored list. An empty box copies every stored site,
            // for example all 40 if 40 were loaded.
            if (mode_post == 1) {
                search_parent.setVisibility(View.VISIBLE);
                load_site.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                ArrayList<Site_model> yourCopyList = new ArrayList<>(filterSiteList);
                siteList.clear();
                if(tx.length()<1){
                    for(int y=0;y<filterSiteList.size();y++) {
                        siteList.add(filterSiteList.get(y));
                    }
                }else {
                    tx = tx.toLowerCase();
                    for (int z = 0; z < yourCopyList.size(); z++) {

                        if (yourCopyList.get(z).name.toLowerCase().contains(tx)) {
                            siteList.add(yourCopyList.get(z));
                        }
                    }
                }
                mAdapter_site.notifyDataSetChanged();
                search_parent.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                mAdapter_site.notifyDataSetChanged();
                load_site.setVisibility(View.GONE);
            } else if(!config.isNetworkAvailable()){
                // No network: filter the locally stored sites by name
                search_parent.setVisibility(View.VISIBLE);
                load_site.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                ArrayList<Site_model> yourCopyList = new ArrayList<>(filterSiteList);
                siteList.clear();
                if(tx.length()<1){
                    for(int y=0;y<filterSiteList.size();y++) {
                        siteList.add(filterSiteList.get(y));
                    }
                }else {
                    tx = tx.toLowerCase();
                    for (int z = 0; z < yourCopyList.size(); z++) {

                        if (yourCopyList.get(z).name.toLowerCase().contains(tx)) {
                            siteList.add(yourCopyList.get(z));
                        }
                    }
                }
                mAdapter_site.notifyDataSetChanged();
                search_parent.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                mAdapter_site.notifyDataSetChanged();
                load_site.setVisibility(View.GONE);
            }else {
                // Online path: a non-empty query cancels any request tagged TAG before sending a
                // new one. After typing "a" then "ab", the "a" request is cancelled if still
                // running, so it can't overwrite the newer results.
                if (tx.length() > 0) {
                    AndroidNetworking.cancel(TAG);
                    tm.start();
                    search_parent.setVisibility(View.VISIBLE);
                    load_site.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            postSearchable(tx, user_id);
                        }
                    }).start();
                } else {
                    // An empty box online hides the search area and results and sends no request.
                    search_parent.setVisibility(View.GONE);
                    load_site.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.INVISIBLE);



                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }


    };
    /**
     * POSTs name and user_id to BASE_URL plus "test/search/sites". The request is tagged TAG so
     * the TextWatcher can cancel it. The answer replaces siteList: code "1" parses the data array
     * into sites, and any other code or a parse error hides the results.
     */
    private void postSearchable(String name, String user_id) {

        String url = config.BASE_URL + "test/search/sites";
        AndroidNetworking.post(url)
                .setTag(TAG)
                .addBodyParameter("name", name)
                .addBodyParameter("user_id",user_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(@NonNull JSONObject response) {
                        // Old results and categories are dropped first, so a failed parse leaves
                        // only the sites parsed before the error, with the results hidden.
                        siteList.clear();
                        cat = null;
                        try {
                            String code = response.getString("code");
                            // Only the string "1" counts as success; any other code hides the
                            // search area.
                            if(code.equals("1")){

                                JSONArray data = response.getJSONArray("data");
                                // Each site is parsed with the same keys as the stored records, so
                                // either path builds the same Site_model for a given JSON object.
                                for(int i=0;i<data.length();i++){

                                    JSONObject item = data.getJSONObject(i);
                                    String site_name = item.getString("name");
                                    String tx_status = item.getString("tx_status");
                                    ArrayList<Generator> generators_item = new ArrayList<Generator>();
                                    JSONArray generators = item.getJSONArray("generators");
                                    for(int z=0;z<generators.length();z++){
                                        JSONObject item_g = generators.getJSONObject(z);
                                        generators_item.add(new Generator( item_g.getString("name"), item_g.getString("id")));
                                    }
                                    JSONObject region = item.getJSONObject("region");
                                    String zone = region.getString("zone_id");
                                    String region_name = region.getString("name");
                                    JSONArray categories = item.getJSONArray("categories");
                                    cat = new String[categories.length()];
                                    Log.d("categ",categories.toString());
                                    for(int j=0;j<categories.length();j++){
                                        JSONObject name_cat = categories.getJSONObject(j);
                                        String category_name =  name_cat.getString("name");
                                        cat[j] =category_name;
                                    }

                                    String marketing_category = item.getString("marketing_category");
                                    String code_access = item.getString("code");
                                    String shelter_type = item.getString("shelter_type");
                                    String id_site = item.getString("id");
                                    String grid_status = item.getString("grid_status");
                                    String cell_type = item.getString("cell_type");
                                    String mtsa_passive_category = item.getString("mtsa_passive_category");

                                    siteList.add(new Site_model(site_name,marketing_category,region_name,grid_status,shelter_type,tx_status,cell_type,code_access, id_site,generators_item,cat));

                                }



                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        search_parent.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        mAdapter_site.notifyDataSetChanged();
                                        load_site.setVisibility(View.GONE);
                                    }
                                });
                            }else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        search_parent.setVisibility(View.GONE);
                                        load_site.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.INVISIBLE);
                                        mAdapter_site.notifyDataSetChanged();
                                    }
                                });
                            }


                        } catch (JSONException e) {
                            Log.d("JSONERR",e.getMessage());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    search_parent.setVisibility(View.GONE);
                                    load_site.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    mAdapter_site.notifyDataSetChanged();
                                }
                            });
                        }

                        // The timer is cancelled after every response, whichever branch ran.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // stuff that updates ui
                                tm.cancel();
                            }
                        });

                    }

                    @Override
                    public void onError(@NonNull ANError anError) {

                        // A non-zero code comes with a response body, so both code and body are
                        // logged; with zero only the detail is logged.
                        if (anError.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + anError.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + anError.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + anError.getErrorDetail());

                        } else {
                            Log.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                        }

                        // On failure the search area and results are hidden and the timer stopped,
                        // but siteList keeps its previous contents.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // stuff that updates ui

                                search_parent.setVisibility(View.GONE);
                                load_site.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.INVISIBLE);
                                tm.cancel();

                            }
                        });

                    }


                });
    }

    /**
     * Fills the detail panel and remembers the site for the buttons. The title joins code and
     * name, so "DAR" and "Kariakoo" give "DAR-Kariakoo". series becomes site_id, and generator_id1
     * = 7 becomes the string "7". zone_name fills both the location line and the zone field.
     */
    public void updateView(String name, String zone_name,String grid_status,String shelter_type,String tx_status,String cell_type, String series, String code_access, int generator_id1,String[] cat){
        title_name.setText(code_access + "-" +name);
        title_location.setText(zone_name);
        zone.setText(zone_name);
        gridstatus.setText(grid_status);
        sheltertype.setText(shelter_type);
        txstatus.setText(tx_status);
        celltype.setText(cell_type);
        site_id = series;
        site_name = name;
        // grid_status and cat are written through self because the parameters share their names.
        self.grid_status = grid_status;
        generator_id = String .valueOf(generator_id1);
        self.cat = cat;
        // Picking a site swaps the error panel for the detail panel.
        layout_content.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        // Clearing the box fires the watcher only if the box still has focus. Offline, the watcher
        // then shows every stored site, so the list is hidden after it.
        search_tx.setText("");
        recyclerView.setVisibility(View.GONE);
        hideKeyboard(getActivity());
    }
    /**
     * Static, so it needs only the activity. It hides the soft keyboard for the window of the
     * focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 hides the keyboard regardless of how it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
