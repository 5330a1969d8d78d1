/*
 * Shows the user's LUKU requests in a paged, searchable list, and switches to a form to create a
 * request, record a top-up against a chosen request, or upload up to four images for it. onAttach
 * and newInstance build the helpers, onCreate registers a location receiver, onCreateView binds
 * the views, and onActivityCreated reads the stored user, starts the site and request downloads
 * and wires the listeners. getBackId loads a request into the form and sets mode, which save reads
 * to choose between postLukuRequest and the postImages chain. Network calls share TAG and the
 * 60-second timer tm, whose expiry hides the spinners and cancels them.
 */
package com.torrilin.dawncloud;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mikepenz.materialdrawer.Drawer;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LukuFragment extends Fragment{
    /**
     * Filled from the "tab" argument in onCreate; when the fragment has no arguments bundle it
     * keeps the empty default.
     */
    String tab="";
    /**
     * Rows the adapter draws. The search box and back_search rebuild it from filterlukulist, so it
     * holds either all loaded rows or only those whose site name matches the search text.
     */
    ArrayList<Request_luku_model> lukuList;
    LukuAdapter luku_adapter;
    ImageButton back,add_item,search_btn,back_search;
    MyInterface mCallback;
    RelativeLayout list_content;
    RelativeLayout form_content;
    DataPostLuku dataluku;
    Drawer drawer;
    FileData fileData;
    /**
     * Cursor over the cached "luku" rows from fileData. It is opened only in the offline start-up
     * path of onActivityCreated and closed there once read.
     */
    Cursor data_file;
    SendData sendData;
    /**
     * Points at this same instance. newInstance assigns it, or onAttach does when it is still
     * null, and the listeners and callbacks read fields through it.
     */
    LukuFragment self;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Activity activity;
    FrameLayout parent;
    Toolbar toolbar;
    Button save;
    ImageView error_img;
    EditText search_tx;
    /**
     * Watchdog started before network work. If 60 seconds pass before a response handler cancels
     * it, onFinish hides the spinners and cancels every request tagged with TAG, so a stalled call
     * does not leave the progress bar showing.
     */
    CountDownTimer tm;
    TextView error_msg;
    TextView tab_title;
    ImageView imgv_1,imgv_2,imgv_3,imgv_4;
    ProgressBar progress,load_more;
    LinearLayout search_layout,head_layout;
    LinearLayout error_layout;
    EditText search_text;
    EditText current_date,previous_date,balance,balance_date,purchase_date,unit,cost,token,receipt_num,remark,topup_date,new_balance;
    SwipeRefreshLayout mySwipeRefreshLayout;
    SearchableSpinner site_spinner;
    ArrayAdapter<Site> adapter_site;
    Button request_details,images_details,purchase_details,topup_details;
    ExpandableLayout layout_request,layout_topup,layout_purchase,layout_image;
    CheckBox emergence_checkbox;
    FrameLayout ContainerView;
    RecyclerView recyclerView;
    private TafutasiteAdapter mAdapter_site;
    /**
     * Slot index, 0 to 3, used while placing ImagePicker results; it starts at the tapped slot and
     * moves on by one per image.
     */
    int pos=0;
    private List<Site_model> siteList=new ArrayList<>();
    ArrayList<Item_model> item_list;
    String user_id,user_name;
    Context context;
    /**
     * Request code for the system chooser, matched in onActivityResult; it differs from the 100
     * that the ImagePicker branch checks, so the two result paths can't be confused.
     */
    static int SELECT_IMAGE = 1200;
    String TAG="site";
    /**
     * Id of the site chosen in the spinner, or empty when nothing is selected; save refuses modes
     * 0 and 1 while it is empty.
     */
    String site_id="";
    Config config;
    ArrayList<Site> SiteList;
    userInfo user;
    Drawable img_down,img_up;
    /**
     * Site ids kept in the same order as SiteList, so index i of both lists names the same site;
     * getBackId relies on this to turn a request's site_id into a spinner position.
     */
    ArrayList<String> siteIds = new ArrayList<>();
    /**
     * List position of the request opened by getBackId; back scrolls the list to it so the user
     * returns to the row they left.
     */
    int position=0;
    /**
     * getBackId sets it, back and add_item reset it to 0, and postLukuRequest switches to the
     * update endpoint when it is 1.
     */
    int mode=0;//0 for post, 1 for update, 2 for images
    /**
     * Images waiting for upload, each with its file path and 0-based slot. Uploads take the last
     * entry, and a successful upload removes it.
     */
    ArrayList<Images> images=new ArrayList<>();
    ArrayList<Image> images_=new ArrayList<>();
    /**
     * 1-based number of the preview slot last tapped. It is set before the picker opens so
     * onActivityResult knows where the first chosen image goes.
     */
    int image_index=0;
    /**
     * Request the form refers to. getBackId sets it from the list row, or a successful save sets
     * it from the response "id". Saves send it as "id", or 0 when null, and every image upload
     * sends it.
     */
    String request_id;
    /**
     * Read from column 8 of the user record in onActivityCreated; when 1, postLukuRequest stores
     * the JSON locally through sendData instead of posting it.
     */
    int mode_post=0;//check for offline and online
    /**
     * Last position delivered by mReceiver; the same pair is also written to the user record.
     */
    Double lat,longt;
    File mediaStorageDir;
    String file_name;
    /**
     * Becomes 1 after a successful server save, and back and add_item then reload the first page.
     * Nothing here sets it back, so once set, every later back or add click reloads.
     */
    int changed_status=0;
    String img;
    /**
     * String flag, "1" or "0", copied into the saved payload. The checkbox listener sets it, and a
     * successful new-request save puts it back to "0".
     */
    String emergence="0";
    /**
     * The framework needs a public no-argument constructor to re-create a fragment; fields set by
     * newInstance are not carried into such a re-created instance.
     */
    public LukuFragment() {
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // self is null only on a fragment not made by newInstance, such as one re-created by the
        // framework, so the helpers are built here once for that case. A fragment from newInstance
        // keeps the helpers it already has.
        if (self == null) {
            self = this;
            context = activity;
            config = new Config(activity);
            dataluku = new DataPostLuku(activity);
            fileData = new FileData(activity);
            sendData = new SendData(activity);
            user = new userInfo(activity);
        }
        // The activity reference is refreshed on every attach, because receivers, runOnUiThread
        // calls and dialogs go through it and it must be the current host.
        self.activity=activity;
        // Verify that the host activity implements the callback interface
        try {

            // Keep the host activity as callback
            mCallback = (MyInterface) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
    /**
     * Builds a fragment with the toolbar, context and helpers put straight into fields rather than
     * into an arguments bundle. self is set here, so onAttach skips its own setup for this
     * instance.
     */
    public static Fragment newInstance(int num, Context context,Toolbar toolbar) {
        LukuFragment fragm = new LukuFragment();
        fragm.toolbar=toolbar;
        fragm.context = context;
        fragm.config=new Config(context);
        fragm.dataluku = new DataPostLuku(context);
        fragm.fileData = new FileData(context);
        fragm.sendData = new SendData(context);
        fragm.self=fragm;
        fragm.user=new userInfo(context);
        return fragm;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them tab stays empty.
        Bundle bundle=this.getArguments();
        if (bundle != null) {
            tab=bundle.getString("tab");
        }
        // The filter is kept in a field so onResume can register the same action again.
        // registerReceiver goes through activity, which onAttach has already set because attach
        // comes before onCreate.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(config.mBroadcastStringAction);
        activity.registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause also unregisters the receiver, so it may already be unregistered when this runs.
        // Android throws IllegalArgumentException in that case, and the catch only prints it.
        try {

            if (mReceiver != null) {
                activity.unregisterReceiver(mReceiver);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused stops location broadcasts from writing to the user record
        // when the screen is not in front; onResume registers the receiver again.
        try {
            if (mReceiver != null) {
                activity.unregisterReceiver(mReceiver);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, using the filter built in onCreate.
        activity.registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list and the form share one layout. The list starts visible and the form hidden, and
        // the back, add and row-open paths swap them.
        View v = inflater.inflate(R.layout.luku_fragment, container, false);
        list_content=(RelativeLayout) v.findViewById(R.id.list_content);
        form_content=(RelativeLayout) v.findViewById(R.id.layout_post);
        error_layout=(LinearLayout)v.findViewById(R.id.error);
        list_content.setVisibility(View.VISIBLE);
        form_content.setVisibility(View.GONE);
        emergence_checkbox=(CheckBox)v.findViewById(R.id.emergence);
        layout_request=(ExpandableLayout)v.findViewById(R.id.expandable_layout_request_details);
        layout_purchase=(ExpandableLayout)v.findViewById(R.id.expandable_layout_purchase_details);
        layout_topup=(ExpandableLayout)v.findViewById(R.id.expandable_layout_topup_details);
        layout_image=(ExpandableLayout)v.findViewById(R.id.expandable_layout_images);
        request_details=(Button)v.findViewById(R.id.request_details);
        purchase_details=(Button)v.findViewById(R.id.purchase_details);
        topup_details=(Button)v.findViewById(R.id.topup_details);
        images_details=(Button)v.findViewById(R.id.image_details);
        site_spinner=(SearchableSpinner) v.findViewById(R.id.site);
        current_date=(EditText)v.findViewById(R.id.current_date);
        previous_date=(EditText)v.findViewById(R.id.previous_date);
        balance=(EditText)v.findViewById(R.id.balance);
        balance_date=(EditText)v.findViewById(R.id.balance_date);
        purchase_date=(EditText)v.findViewById(R.id.purchased_date);
        // The purchase fields only show values that getBackId fills from the server, so they are
        // disabled; only the mode 1 check reads them, and there they must already hold those
        // values.
        purchase_date.setEnabled(false);
        unit=(EditText)v.findViewById(R.id.unit);
        unit.setEnabled(false);
        cost=(EditText)v.findViewById(R.id.cost);
        cost.setEnabled(false);
        token=(EditText)v.findViewById(R.id.token);
        // The token stays enabled, so its text remains readable and selectable, but TYPE_NULL and
        // the null key listener block any typing into it.
        token.setInputType(InputType.TYPE_NULL);
        token.setKeyListener(null);
        receipt_num=(EditText)v.findViewById(R.id.receipt_number);
        receipt_num.setEnabled(false);
        remark=(EditText)v.findViewById(R.id.remark);
        remark.setEnabled(false);
        topup_date=(EditText)v.findViewById(R.id.topup_date);
        new_balance=(EditText)v.findViewById(R.id.new_balance);
        save=(Button)v.findViewById(R.id.save);
        back=(ImageButton)v.findViewById(R.id.back);
        add_item=(ImageButton)v.findViewById(R.id.new_item);
        search_btn=(ImageButton)v.findViewById(R.id.filter_item);
        back_search=(ImageButton)v.findViewById(R.id.back_search);
        recyclerview_luku=(RecyclerView)v.findViewById(R.id.recycler);
        search_layout=(LinearLayout)v.findViewById(R.id.search_lay);
        head_layout=(LinearLayout)v.findViewById(R.id.head_lay);
        ContainerView=(FrameLayout)v.findViewById(R.id.head);
        search_text=(EditText)v.findViewById(R.id.search_tx);
        //images
        imgv_1=(ImageView)v.findViewById(R.id.image_preview_1);
        imgv_2=(ImageView)v.findViewById(R.id.image_preview_2);
        imgv_3=(ImageView)v.findViewById(R.id.image_preview_3);
        imgv_4=(ImageView)v.findViewById(R.id.image_preview_4);
        //end images
        error_img=(ImageView)v.findViewById(R.id.error_icon);
        error_msg=(TextView)v.findViewById(R.id.error_msg);
        progress=(ProgressBar)v.findViewById(R.id.progress);
        load_more=(ProgressBar)v.findViewById(R.id.load_more);
        mySwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swiperefresh);
        parent=(FrameLayout) v.findViewById(R.id.parent);
        // Retaining the instance keeps the lists, mode, request_id and images across configuration
        // changes, while the views are bound again each time this method runs.
        setRetainInstance(true);
        return v;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loops over all user rows, and each pass overwrites the values, so the last row's name
        // (column 0), id (column 1) and post mode (column 8) win. With no rows, user_id and
        // user_name stay null and mode_post stays 0.
        Cursor users=user.getRecord();
        if (users.moveToFirst()){
            do{
                user_name=users.getString(0);
                user_id=users.getString(1);
                mode_post=users.getInt(8);
            }while (users.moveToNext());
        }
        if (!users.isClosed()){
            users.close();
        }
        // If the fragment is not yet added to its activity, context and config are rebuilt from
        // getActivity.
        if (!self.isAdded()) {
            context = getActivity();
            config=new Config(context);
        }
        // A toolbar passed to newInstance is reused; otherwise it is looked up in the host
        // activity, and it is made visible only if one is found.
        if (toolbar == null) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        }
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        // onTick does nothing; only expiry matters. Because onFinish cancels by TAG, it stops
        // every pending call of this fragment at once, not just the one that started the timer.
        tm = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                progress.setVisibility(View.GONE);
                mySwipeRefreshLayout.setRefreshing(false);
                AndroidNetworking.cancel(TAG);
            }

        };
        site_spinner.setTitle("Select Site");
        site_spinner.setPositiveButton("OK");
        // getSites only queues an asynchronous request, so the thread just starts the call; the
        // site response or error handler hides the progress bar again.
        if (config.isNetworkAvailable()){
            progress.setVisibility(View.VISIBLE);
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    getSites();
                }
            };
            Thread thr = new Thread(run);
            thr.start();
        }else{
            Toast.makeText(context,"can't load data",Toast.LENGTH_SHORT).show();
        }

        //recycle view
        lukuList=new ArrayList<>();
        filterlukulist=new ArrayList<>();
        luku_adapter=new LukuAdapter(context,lukuList,list_content,form_content,this);
        LinearLayoutManager mLayoutManager =  new LinearLayoutManager(self.context);
        recyclerview_luku.setLayoutManager(mLayoutManager);
        // The next page offset is the number of rows already loaded. For example, with 20 rows
        // loaded the request asks for requests/{user_id}/20. Without network, scrolling to the end
        // does nothing and shows no message.
        recyclerview_luku.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (config.isNetworkAvailable()){
                    load_more.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    error_layout.setVisibility(View.GONE);
                    tm.start();
                    final Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            getItem(filterlukulist.size());
                        }
                    };
                    Thread thr = new Thread(run);
                    thr.start();
                }

            }
        });
        recyclerview_luku.setAdapter(luku_adapter);
        // Loads the first page at offset 0. getItem clears both lists when start is 0, so the same
        // call also serves as a full reload. Without network, the error panel is shown instead.
        if (config.isNetworkAvailable()){
            progress.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            tm.start();
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    getItem(0);
                }
            };
            Thread thr = new Thread(run);
            thr.start();

        }else{
            tm.cancel();
            progress.setVisibility(View.GONE);
            mySwipeRefreshLayout.setRefreshing(false);
            error_layout.setVisibility(View.VISIBLE);
            error_msg.setText("Error occured while loading requests, please contact system adminstrator");
        }
        emergence_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read after the click has toggled the box, so emergence becomes "1"
                // when the box is now ticked and "0" when it is cleared.
                boolean checked = ((CheckBox) v).isChecked();
                switch(v.getId()) {
                    case R.id.emergence:
                        if (checked){
                            emergence="1";
                        }else{
                            emergence="0";
                        }
                        break;
                    default:
                        emergence="0";
                }
            }
        });
        // getSites and the offline loader fill SiteList in place and call notifyDataSetChanged
        // instead of replacing the list, so the spinner adapter keeps seeing the same object
        // created here.
        self.SiteList=new ArrayList<Site>();
        adapter_site = new ArrayAdapter<Site>(activity, R.layout.spinner_item,self.SiteList);
        adapter_site.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        site_spinner.setAdapter(adapter_site);
        site_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterX, View view, int i, long id) {
                // The adapter position i indexes SiteList directly, so the two must stay in the
                // same order. Each selection fetches that site's previous request date and hides
                // the soft keyboard.
                self.site_id=self.SiteList.get(i).getId();
                if (config.isNetworkAvailable()){
                    progress.setVisibility(View.VISIBLE);
                    tm.start();
                    final Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            getPreviousRequest(self.site_id);
                        }
                    };
                    Thread thr = new Thread(run);
                    thr.start();
                }
                ((Activity) self.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clearing site_id makes the save checks for modes 0 and 1 fail until a site is
                // chosen again.
                self.site_id="";
            }
        });
        //data form file
        if (mode_post==1){
            if (!config.isNetworkAvailable()){
                progress.setVisibility(View.VISIBLE);
                final Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        data_file=fileData.getSpecific("luku");
                        if (data_file.moveToFirst()){
                            do{
                                // Column 1 of each cached row holds a site as JSON text. Null or
                                // empty values are skipped. A row missing any of the keys read
                                // throws JSONException and is skipped too, and rows read before it
                                // stay in place.
                                String site=data_file.getString(1);
                                if (site != null){
                                    if (!site.equals("")){
                                        try {
                                            JSONObject obj = new JSONObject(site);
                                            String name = obj.getString("name");
                                            String tx_status = obj.getString("tx_status");
                                            String region_id = obj.getString("region_id");
                                            String marketing_category = obj.getString("marketing_category");
                                            String code = obj.getString("code");
                                            String shelter_type = obj.getString("shelter_type");
                                            String id = obj.getString("id");
                                            String grid_status = obj.getString("grid_status");
                                            String cell_type = obj.getString("cell_type");
                                            String mtsa_passive_category = obj.getString("mtsa_passive_category");
                                            siteIds.add(id);
                                            self.SiteList.add(new Site(name,region_id,grid_status,id,code));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.d("JSONError", e.getMessage());
                                        }
                                    }
                                }
                            }while (data_file.moveToNext());
                            // The adapter is refreshed on the UI thread once all rows are read,
                            // and only when the cursor had at least one row.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter_site.notifyDataSetChanged();
                                    progress.setVisibility(View.GONE);
                                }
                            });
                        }
                        if (!data_file.isClosed()){
                            data_file.close();
                        }
                    }
                };
                Thread thr = new Thread(run);
                thr.start();
            }

        }
        //end file data
        //date picker events
        current_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // A new picker fragment bound to this field is created on each focus change. It is
                // shown under the tag "dialog" when the field gains focus, and only if a fragment
                // manager exists. The other four date fields repeat the same pattern with their
                // own field.
                DialogFragment newFragment = DatePickerFragment.newInstance(self.context,self.current_date);
                if (newFragment.isAdded()){
                    newFragment.dismiss();
                }
                if (b == true) {
                    if (getFragmentManager() != null)
                        newFragment.show(getFragmentManager(), "dialog");
                } else {
                    if (getFragmentManager()!=null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });
        previous_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(self.context,self.previous_date);
                if (newFragment.isAdded()){
                    newFragment.dismiss();
                }
                if (b == true) {
                    if (getFragmentManager()!=null)
                        newFragment.show(getFragmentManager(), "dialog");
                } else {
                    if (getFragmentManager()!=null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }

                }
            }
        });
        balance_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(self.context,self.balance_date);
                if (newFragment.isAdded()){
                    newFragment.dismiss();
                }
                if (b == true) {
                    if (getFragmentManager()!=null)
                        newFragment.show(getFragmentManager(), "dialog");
                } else {
                    if (getFragmentManager()!=null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }

                }
            }
        });
        purchase_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(self.context,self.purchase_date);
                if (newFragment.isAdded()){
                    newFragment.dismiss();
                }
                if (b == true) {
                    if (getFragmentManager()!=null)
                        newFragment.show(getFragmentManager(), "dialog");
                } else {
                    if (getFragmentManager()!=null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });
        topup_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(self.context,self.topup_date);
                if (newFragment.isAdded()){
                    newFragment.dismiss();
                }
                if (b == true) {
                    if (getFragmentManager()!=null)
                        newFragment.show(getFragmentManager(), "dialog");
                } else {
                    if (getFragmentManager()!=null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });
        //end date picker
        img_down = getContext().getResources().getDrawable( R.drawable.ic_arrow_drop_down_black_24dp );
        img_down.setBounds(0, 0, 36, 36);
        img_up = getContext().getResources().getDrawable( R.drawable.ic_arrow_drop_up_black_24dp );
        img_up.setBounds(0, 0, 36, 36);
        //button events
        request_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four section buttons act as an accordion. Opening one collapses the other
                // three and gives it alone the up arrow; clicking an open section collapses all
                // four and sets every arrow back to down.
                if (!layout_request.isExpanded()){
                    layout_request.expand();
                    layout_purchase.collapse();
                    layout_topup.collapse();
                    layout_image.collapse();
                    request_details.setCompoundDrawables(null, null, img_up, null);
                    images_details.setCompoundDrawables(null, null, img_down, null);
                    purchase_details.setCompoundDrawables(null, null, img_down, null);
                    topup_details.setCompoundDrawables(null, null, img_down, null);
                }else{
                    layout_request.collapse();
                    layout_purchase.collapse();
                    layout_topup.collapse();
                    layout_image.collapse();
                    request_details.setCompoundDrawables(null, null, img_down, null);
                    images_details.setCompoundDrawables(null, null, img_down, null);
                    purchase_details.setCompoundDrawables(null, null, img_down, null);
                    topup_details.setCompoundDrawables(null, null, img_down, null);
                }
            }
        });
        images_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layout_image.isExpanded()){
                    layout_image.expand();
                    layout_request.collapse();
                    layout_purchase.collapse();
                    layout_topup.collapse();
                    images_details.setCompoundDrawables(null, null, img_up, null);
                    request_details.setCompoundDrawables(null, null, img_down, null);
                    purchase_details.setCompoundDrawables(null, null, img_down, null);
                    topup_details.setCompoundDrawables(null, null, img_down, null);
                }else{
                    layout_image.collapse();
                    layout_request.collapse();
                    layout_purchase.collapse();
                    layout_topup.collapse();
                    images_details.setCompoundDrawables(null, null, img_down, null);
                    request_details.setCompoundDrawables(null, null, img_down, null);
                    purchase_details.setCompoundDrawables(null, null, img_down, null);
                    topup_details.setCompoundDrawables(null, null, img_down, null);
                }
            }
        });
        purchase_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layout_purchase.isExpanded()){
                    layout_request.collapse();
                    layout_purchase.expand();
                    layout_topup.collapse();
                    layout_image.collapse();
                    purchase_details.setCompoundDrawables(null, null, img_up, null);
                    images_details.setCompoundDrawables(null, null, img_down, null);
                    request_details.setCompoundDrawables(null, null, img_down, null);
                    topup_details.setCompoundDrawables(null, null, img_down, null);
                }else{
                    layout_request.collapse();
                    layout_purchase.collapse();
                    layout_topup.collapse();
                    layout_image.collapse();
                    request_details.setCompoundDrawables(null, null, img_down, null);
                    images_details.setCompoundDrawables(null, null, img_down, null);
                    purchase_details.setCompoundDrawables(null, null, img_down, null);
                    topup_details.setCompoundDrawables(null, null, img_down, null);
                }
            }
        });
        topup_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layout_topup.isExpanded()){
                    layout_request.collapse();
                    layout_purchase.collapse();
                    layout_topup.expand();
                    layout_image.collapse();
                    topup_details.setCompoundDrawables(null, null, img_up, null);
                    images_details.setCompoundDrawables(null, null, img_down, null);
                    request_details.setCompoundDrawables(null, null, img_down, null);
                    purchase_details.setCompoundDrawables(null, null, img_down, null);
                }else{
                    layout_request.collapse();
                    layout_purchase.collapse();
                    layout_topup.collapse();
                    layout_image.collapse();
                    request_details.setCompoundDrawables(null, null, img_down, null);
                    images_details.setCompoundDrawables(null, null, img_down, null);
                    purchase_details.setCompoundDrawables(null, null, img_down, null);
                    topup_details.setCompoundDrawables(null, null, img_down, null);
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All field values are read first; mode then decides which ones are required and
                // which endpoint or upload path is used.
                String c_d=current_date.getText().toString();
                String p_d=previous_date.getText().toString();
                String bal=balance.getText().toString();
                String bal_d=balance_date.getText().toString();
                String purc_date=purchase_date.getText().toString();
                String units=unit.getText().toString();
                String cost_=cost.getText().toString();
                String receipt=receipt_num.getText().toString();
                String remark_=remark.getText().toString();
                String  top=topup_date.getText().toString();
                String n_bal=new_balance.getText().toString();
                String tkn=token.getText().toString();
                if (mode==0){
                    // A new request needs a site, a request date, a balance and a balance date; if
                    // any one is empty, the "required" toast appears and nothing is sent.
                    if (site_id.length()>=1 && c_d.length()>=1 && bal.length() >= 1 && bal_d.length() >=1){
                        // In offline post mode, postLukuRequest only stores the JSON, so it is
                        // called right here on the UI thread with no network check; the payload
                        // matches the online branch below.
                        if (mode_post==1){
                            progress.setVisibility(View.VISIBLE);
                            tm.start();
                            JSONObject jsonObject = new JSONObject();
                            JSONObject object = new JSONObject();
                            try {
                                object.put("site_id",site_id);
                                object.put("request_date",c_d);
                                object.put("balance",bal);
                                object.put("reading_date",bal_d);
                                object.put("topup_date",top);
                                object.put("user_id",user_id);
                                // request_id is null on a fresh form, so "id" is 0; after a
                                // successful save in the same form it carries the returned id.
                                object.put("id",(request_id != null ? request_id : 0));
                                object.put("emergence",emergence);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postLukuRequest(object);
                        }else {
                            // Online posting starts on a worker thread; postLukuRequest queues the
                            // request, and its callbacks update the views through runOnUiThread.
                            if (config.isNetworkAvailable()){
                                progress.setVisibility(View.VISIBLE);
                                tm.start();
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("site_id",site_id);
                                    object.put("request_date",c_d);
                                    object.put("balance",bal);
                                    object.put("reading_date",bal_d);
                                    object.put("topup_date",top);
                                    object.put("user_id",user_id);
                                    object.put("id",(request_id != null ? request_id : 0));
                                    object.put("emergence",emergence);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final JSONObject finalObject = object;
                                final Runnable run = new Runnable() {
                                    @Override
                                    public void run() {
                                        postLukuRequest(finalObject);
                                    }
                                };
                                Thread thr = new Thread(run);
                                thr.start();
                            }else{
                                Toast.makeText(context,"can't save, No internet connection",Toast.LENGTH_SHORT).show();
                            }

                        }
                    }else{
                        Toast.makeText(context,"All field with * required",Toast.LENGTH_SHORT).show();
                    }
                }else if(mode==1){//Topup
                    // A top-up needs the request fields plus purchase date, units, top-up date and
                    // new balance. Of these, the purchase date and units are filled only by
                    // getBackId.
                    if (site_id.length()>=1 && c_d.length()>=1 && bal.length() >= 1 && bal_d.length() >=1 &&
                            purc_date.length() >= 1 && units.length()>= 1 && top.length() >= 1 && n_bal.length() >= 1 ){

                        if (config.isNetworkAvailable()){
                            progress.setVisibility(View.VISIBLE);
                            tm.start();
                            JSONObject jsonObject = new JSONObject();
                            JSONObject object = new JSONObject();
                            try {
                                object.put("site_id",site_id);
                                object.put("request_date",c_d);
                                // In top-up mode the entered new balance is sent as "balance",
                                // while reading_date still comes from the locked balance date.
                                object.put("balance",n_bal);
                                object.put("reading_date",bal_d);
                                object.put("topup_date",top);
                                object.put("user_id",user_id);
                                object.put("id",(request_id != null ? request_id : 0));
                                object.put("emergence",emergence);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            final JSONObject finalObject = object;
                            final Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    postLukuRequest(finalObject);
                                }
                            };
                            Thread thr = new Thread(run);
                            thr.start();
                        }else{
                            Toast.makeText(context,"can't save, No internet connection",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context,"All field with * required",Toast.LENGTH_SHORT).show();
                    }
                }else if (mode==2){//Images
                    // Image mode needs a request id, from getBackId or from a save in this form; a
                    // null id and an empty id each get their own toast.
                    if (request_id != null){
                        if (request_id.equals("")){
                            Toast.makeText(context,"Uknown request,contact system admin",Toast.LENGTH_SHORT).show();
                        }else {
                            if (images.size()<1){
                                Toast.makeText(context,"No image found, please check and try again",Toast.LENGTH_SHORT).show();
                            }else{
                                if (config.isNetworkAvailable()){
                                    if (request_id != null){
                                        progress.setVisibility(View.VISIBLE);
                                        tm.start();
                                        final Runnable run = new Runnable() {
                                            @Override
                                            public void run() throws NullPointerException,OutOfMemoryError{
                                                // The chain starts with the last image in the list,
                                                // so with 3 images the first upload has key 2. Each
                                                // file is compressed to JPEG at quality 55 first,
                                                // and postImages carries on with the rest after each
                                                // success.
                                                File path=new File(images.get(images.size()-1).path);
                                                File compressedImageFile = null;
                                                try {
                                                    compressedImageFile = new Compressor(activity)
                                                            .setQuality(55)
                                                            .setCompressFormat(android.graphics.Bitmap.CompressFormat.JPEG)
                                                            .compressToFile(path);
                                                    postImages(request_id,(images.size()-1),compressedImageFile);
                                                    try
                                                    {
                                                        // The sleep only holds this worker thread for 5
                                                        // seconds after the upload is queued; the upload
                                                        // itself runs asynchronously.
                                                        Thread.sleep(5000);
                                                    }
                                                    catch(InterruptedException ex)
                                                    {
                                                        ex.printStackTrace();
                                                    }

                                                } catch (IOException e) {
                                                }
                                            }
                                        };
                                        Thread thr = new Thread(run);
                                        thr.start();
                                    }

                                }else{
                                    Toast.makeText(context,"Failed, please check and try again",Toast.LENGTH_SHORT).show();
                                }

                            }

                        }
                    }else{
                        Toast.makeText(context,"Error while try to upload image",Toast.LENGTH_SHORT).show();
                    }
                 }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                form_content.setVisibility(View.GONE);
                // The list is placed one parent width to the right and slid back by the same
                // amount over 700 ms, so it enters from the right while the form is hidden at
                // once.
                list_content.setTranslationX(parent.getWidth());
                list_content.setVisibility(View.VISIBLE);
                list_content.animate().translationXBy(-parent.getWidth())
                        .setDuration(700).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                list_content.setVisibility(View.VISIBLE);
                            }
                        });
                // Clearing the fields and re-enabling the ones getBackId locked puts the form back
                // in new-request state, and mode returns to 0 for the next open.
                current_date.setText("");
                balance.setText("");
                balance_date.setText("");
                purchase_date.setText("");
                unit.setText("");
                cost.setText("");
                token.setText("");
                receipt_num.setText("");
                remark.setText("");
                topup_date.setText("");
                new_balance.setText("");
                site_spinner.setEnabled(true);
                current_date.setEnabled(true);
                balance_date.setEnabled(true);
                balance.setEnabled(true);
                previous_date.setEnabled(true);
                mode=0;
                // changed_status is 1 after a server save, so the list reloads from offset 0 to
                // show the change; without a network the old list stays.
                if (changed_status==1){//if any data changed in the form
                    if (config.isNetworkAvailable()){
                        progress.setVisibility(View.VISIBLE);
                        tm.start();
                        final Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                getItem(0);
                            }
                        };
                        Thread thr = new Thread(run);
                        thr.start();
                    }

                }
                // Pending images are dropped and the previews reset, leaving only the first empty
                // slot visible, as at start-up.
                images.clear();
                imgv_1.setImageResource(R.drawable.empty);
                imgv_2.setImageResource(R.drawable.empty);
                imgv_3.setImageResource(R.drawable.empty);
                imgv_4.setImageResource(R.drawable.empty);
                imgv_2.setVisibility(View.GONE);
                imgv_3.setVisibility(View.GONE);
                imgv_4.setVisibility(View.GONE);
                // Scrolls to the row last opened through getBackId, or to row 0 if none was
                // opened.
                recyclerview_luku.scrollToPosition(position);
                // With no network and no sites loaded, the error panel points the user to offline
                // mode.
                if (!config.isNetworkAvailable()){
                    if (SiteList.size()<1){
                        error_layout.setVisibility(View.VISIBLE);
                        error_msg.setText("No internet connection, please check and try again or turn on offline mode");
                    }
                }
            }
        });
        //changes requested
        if (mode == 1){//topup

            layout_request.collapse();
            layout_purchase.collapse();
            layout_topup.expand();
            layout_image.collapse();
            topup_details.setCompoundDrawables(null, null, img_up, null);
            images_details.setCompoundDrawables(null, null, img_down, null);
            request_details.setCompoundDrawables(null, null, img_down, null);
            purchase_details.setCompoundDrawables(null, null, img_down, null);
        }else if(mode==2){//images

            layout_image.expand();
            layout_request.collapse();
            layout_purchase.collapse();
            layout_topup.collapse();
            images_details.setCompoundDrawables(null, null, img_up, null);
            request_details.setCompoundDrawables(null, null, img_down, null);
            purchase_details.setCompoundDrawables(null, null, img_down, null);
            topup_details.setCompoundDrawables(null, null, img_down, null);
        }
        //Add new item
        add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The form is shifted right by its own width and slid back into place over 700 ms;
                // it becomes visible as the animation starts.
                list_content.setVisibility(View.GONE);
                form_content.setTranslationX(form_content.getWidth());
                form_content.animate().translationXBy(-form_content.getWidth())
                        .setDuration(700).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                form_content.setVisibility(View.VISIBLE);
                            }
                        });
                error_layout.setVisibility(View.GONE);
                tm.start();
                // Sites are fetched again only when none are loaded, and this path starts the call
                // without checking the network.
                if (SiteList.size()<1){
                    final Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            getSites();
                        }
                    };
                    Thread thr = new Thread(run);
                    thr.start();
                }
                // Setting mode to 0 here means the check further down always shows the emergence
                // checkbox on a new form.
                mode=0;
                if (changed_status==1){//if any data changed in the form
                    if (config.isNetworkAvailable()){
                        progress.setVisibility(View.VISIBLE);
                        tm.start();
                        final Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                getItem(0);
                            }
                        };
                        Thread thr = new Thread(run);
                        thr.start();
                    }
                }
                images.clear();
                imgv_1.setImageResource(R.drawable.empty);
                imgv_2.setImageResource(R.drawable.empty);
                imgv_3.setImageResource(R.drawable.empty);
                imgv_4.setImageResource(R.drawable.empty);
                imgv_2.setVisibility(View.GONE);
                imgv_3.setVisibility(View.GONE);
                imgv_4.setVisibility(View.GONE);

                // Selecting position 0 fires the spinner listener when the selection changes,
                // which sets site_id and fetches the previous date for that site.
                site_spinner.setSelection(0);
                layout_request.expand();
                layout_purchase.collapse();
                layout_topup.collapse();
                layout_image.collapse();
                request_details.setCompoundDrawables(null, null, img_up, null);
                images_details.setCompoundDrawables(null, null, img_down, null);
                purchase_details.setCompoundDrawables(null, null, img_down, null);
                topup_details.setCompoundDrawables(null, null, img_down, null);
                if (mode==0){
                    emergence_checkbox.setVisibility(View.VISIBLE);
                }else{
                    emergence_checkbox.setVisibility(View.GONE);
                }
            }
        });
        //end add new items
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header is hidden at once and the search bar slides in from the right over
                // 700 ms.
                head_layout.setVisibility(View.GONE);
                search_layout.setTranslationX(ContainerView.getWidth());
                search_layout.animate().translationXBy(-ContainerView.getWidth())
                        .setDuration(700).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                search_layout.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });
        back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                head_layout.setVisibility(View.VISIBLE);
                // The search text is cleared only when the slide-out ends. That fires the text
                // watcher, which restores the full list a second time after the copy below.
                search_layout.animate()
                        .translationXBy(ContainerView.getWidth())
                        .setDuration(700).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                search_layout.setVisibility(View.GONE);
                                search_text.setText("");
                            }
                        });
                // Restores every loaded row right away, so the list is complete even while the bar
                // is still sliding out.
                lukuList.clear();
                for (int i=0;i<filterlukulist.size();i++){
                    lukuList.add(filterlukulist.get(i));
                }
                luku_adapter.notifyDataSetChanged();

            }
        });
        search_text.addTextChangedListener(new TextWatcher() {
            // Filters on every change. An empty query copies back all rows; otherwise a row stays
            // when its lowercased site_name contains the lowercased query, so "tow" keeps a row
            // named "North Tower".
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String search_;
                search_=search_text.getText().toString();
                ArrayList<Request_luku_model> yourCopyList = new ArrayList<Request_luku_model>(filterlukulist);
                lukuList.clear();
                if (search_.length()<1){
                    for (int i=0;i<filterlukulist.size();i++){
                        lukuList.add(filterlukulist.get(i));
                    }
                }else{
                    search_=search_.toLowerCase();
                    for (int i=0;i<yourCopyList.size();i++){
                        if (yourCopyList.get(i).site_name.toLowerCase().contains(search_)) {
                            lukuList.add(yourCopyList.get(i));
                        }
                    }
                }
                luku_adapter.notifyDataSetChanged();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {


            }
        });
        //Gallery;
        imgv_1.setVisibility(View.VISIBLE);
        imgv_2.setVisibility(View.GONE);
        imgv_3.setVisibility(View.GONE);
        imgv_4.setVisibility(View.GONE);
        imgv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped slot (1 here) before the chooser opens. Option 0 opens the
                // system picker with multiple selection, answered under SELECT_IMAGE; any other
                // option opens ImagePicker, whose result is read under request code 100. The other
                // three previews differ only in the slot number.
                image_index=1;
                AlertDialog.Builder builder = new AlertDialog.Builder(self.context);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0){
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        imgv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_index=2;
                AlertDialog.Builder builder = new AlertDialog.Builder(self.context);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0){
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        imgv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_index=3;
                AlertDialog.Builder builder = new AlertDialog.Builder(self.context);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0){
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        imgv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_index=4;
                AlertDialog.Builder builder = new AlertDialog.Builder(self.context);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0){
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clicking back_search first resets the search, so the reload fills an
                        // unfiltered list; getItem(0) then clears and reloads from offset 0.
                        // Unlike the start-up and scroll loads, this path neither checks the
                        // network nor starts tm.
                        back_search.performClick();
                        final Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                getItem(0);
                            }
                        };
                        Thread thr = new Thread(run);
                        thr.start();
                    }
                }
        );
    }

    public void updateView(ArrayList<Image> image) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ImagePicker results arrive under request code 100 in the "ImagePickerImages" extra. The
        // first image goes to the tapped slot and each further one to the next slot, and the loop
        // stops after slot index 3. For example, tapping slot 3 and choosing three images fills
        // slots 3 and 4 and drops the third.
        if (requestCode ==100 && resultCode== Activity.RESULT_OK && data!=null) {
            ArrayList<Image> images_=data.getParcelableArrayListExtra("ImagePickerImages");
            for (Image imgs : images_){
                // Compares by reference with the first element, so pos is reset only for the first
                // image of this result; later images use the running pos.
                if (imgs == images_.get(0)){
                    pos=image_index-1;
                }
                // Removing before adding drops any entry that Images equality judges the same as
                // the new one, so a repeated choice is not queued twice.
                self.images.remove(new Images(imgs.getPath(),pos));
                self.images.add(new Images(imgs.getPath(),pos));
                // Each thumbnail is decoded and cropped to 200 by 200 in the AsyncTask background
                // step, then set on the matching preview in onPostExecute on the UI thread; slots
                // 1 to 3 also reveal the next preview.
                switch (pos+1) {
                    case 1:
                        new AsyncTask<String, Void, Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return bmScaled;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_1.setImageBitmap(result);
                            }
                        }.execute(imgs.getPath());
                        imgv_2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        new AsyncTask<String, Void, Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return bmScaled;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_2.setImageBitmap(result);
                            }
                        }.execute(imgs.getPath());
                        imgv_3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        new AsyncTask<String, Void, Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return bmScaled;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_3.setImageBitmap(result);
                            }
                        }.execute(imgs.getPath());
                        imgv_4.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        new AsyncTask<String, Void, Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return bmScaled;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_4.setImageBitmap(result);
                            }
                        }.execute(imgs.getPath());
                        break;
                }
                pos++;
                if (pos>3){
                    break;
                }
            }
        }else if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null) {

            ArrayList<String> images_=new ArrayList<>();

            String imageEncoded="";
            // Multiple picks arrive as ClipData and a single pick as getData. The loop stops at
            // slot 4 or the end of the clip: with image_index 3 and five items, items 0 and 1 fill
            // slots 3 and 4 and the rest are ignored.
            if (data.getClipData()!=null){
                int iCount = data.getClipData().getItemCount();
                for(int i=0; image_index+i<=4 && i<iCount; i++){
                    Uri imageUri = data.getClipData().getItemAt(i).getUri();
                    imageEncoded=getImageFilePath(imageUri);
                    // An item whose file path can't be resolved is skipped, but its slot still
                    // counts, so the next item lands one slot further on.
                    if (imageEncoded==null){
                        continue;
                    }
                    // The slot comes from the loop counter, so items go to consecutive slots
                    // starting at the tapped one.
                    int pos=image_index-1+i;
                    self.images.remove(new Images(imageEncoded,pos));
                    self.images.add(new Images(imageEncoded,pos));

                    switch (pos+1) {
                        case 1:
                            new AsyncTask<String, Void, Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... params) {
                                    String msg = params[0];
                                    Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    return bmScaled;
                                }

                                @Override
                                protected void onPostExecute(Bitmap result) {
                                    super.onPostExecute(result);
                                    imgv_1.setImageBitmap(result);
                                }
                            }.execute(imageEncoded);
                            imgv_2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            new AsyncTask<String, Void, Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... params) {
                                    String msg = params[0];
                                    Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    return bmScaled;
                                }

                                @Override
                                protected void onPostExecute(Bitmap result) {
                                    super.onPostExecute(result);
                                    imgv_2.setImageBitmap(result);
                                }
                            }.execute(imageEncoded);
                            imgv_3.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            new AsyncTask<String, Void, Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... params) {
                                    String msg = params[0];
                                    Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    return bmScaled;
                                }

                                @Override
                                protected void onPostExecute(Bitmap result) {
                                    super.onPostExecute(result);
                                    imgv_3.setImageBitmap(result);
                                }
                            }.execute(imageEncoded);
                            imgv_4.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            new AsyncTask<String, Void, Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... params) {
                                    String msg = params[0];
                                    Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    return bmScaled;
                                }

                                @Override
                                protected void onPostExecute(Bitmap result) {
                                    super.onPostExecute(result);
                                    imgv_4.setImageBitmap(result);
                                }
                            }.execute(imageEncoded);
                            break;
                    }
                    images_.add(imageEncoded);
                }
            }else if(data.getData()!=null){
                // A single picked image replaces the tapped slot; if its path can't be resolved,
                // the method returns without changing anything.
                Uri imgUri = data.getData();
                imageEncoded=getImageFilePath(imgUri);
                if (imageEncoded==null){
                    return;
                }
                self.images.remove(new Images(imageEncoded,image_index-1));
                self.images.add(new Images(imageEncoded,image_index-1));
                switch (image_index) {
                    case 1:
                        new AsyncTask<String, Void, Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return bmScaled;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_1.setImageBitmap(result);
                            }
                        }.execute(imageEncoded);
                        imgv_2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        new AsyncTask<String, Void, Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return bmScaled;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_2.setImageBitmap(result);
                            }
                        }.execute(imageEncoded);
                        imgv_3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        new AsyncTask<String, Void, Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return bmScaled;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_3.setImageBitmap(result);
                            }
                        }.execute(imageEncoded);
                        imgv_4.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        new AsyncTask<String, Void, Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap bmScaled= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return bmScaled;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_4.setImageBitmap(result);
                            }
                        }.execute(imageEncoded);
                        break;
                }
                images_.add(imageEncoded);
            }

        }
    }

    /**
     * Takes the last segment after ':' in the URI path as a MediaStore image _ID and reads that
     * row's DATA column; a path ending in "image:42" queries id "42". A path without ':' is used
     * whole as the id. Returns null when the cursor is null or has no row.
     */
    public String getImageFilePath(Uri uri){
        String imagePath = null;
        ArrayList<String> filePathColumn = new ArrayList<String>();
        File imgFile = new  File(uri.getPath());
        String[] filePath=imgFile.getPath().split(":");
        String image_id =filePath[filePath.length - 1];
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null);
        if (cursor!=null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imagePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return imagePath;
    }
    /**
     * True when i is below the list size, e.g. i of 2 with 3 items. A negative i also gives true,
     * since only the upper bound is compared.
     */
    public boolean hasIndex (int i , ArrayList<String> list){
        boolean hasIndex = i < list.size();
        return hasIndex;
    }
    /**
     * Loads one page of the user's requests starting at offset start: 0 replaces the list and a
     * larger value appends the next page.
     */
    private void getItem(final int start){
        String url=config.BASE_URL+"luku/requests/{id}/{start}";
        Log.d("user_id", user_id);
        Log.d("user_id", String.valueOf(start));
        // The user id and offset go in as path parameters, and the TAG lets tm cancel the call.
        AndroidNetworking.get(url)
                .addPathParameter("id", user_id)
                .addPathParameter("start", String.valueOf(start))
                .setTag(TAG)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        // The lists are cleared only when the answer arrives, so the old rows stay
                        // visible until the first page is back.
                        if (start==0){
                            filterlukulist.clear();
                            lukuList.clear();
                        }
                        try {
                            // Each entry of "raw" becomes one row. The same values go into both
                            // lists as two separate model objects, so filtering lukuList never
                            // changes the full list.
                            JSONArray obj = response.getJSONArray("raw");
                            if (obj.length() > 0){
                                for(int i = 0; i < obj.length(); i++){
                                    JSONObject item = obj.getJSONObject(i);
                                    String reading_date = item.getString("reading_date");
                                    String request_date = item.getString("request_date");
                                    String topup_date = item.getString("topup_date");
                                    String id = item.getString("id");
                                    String date="";
                                    String units="";
                                    String cost="";
                                    String remarks="";
                                    String receipt="";
                                    String token="";
                                    // Purchase fields are read only when luku_purchase is present,
                                    // not JSON null, and has more than one key; otherwise all six
                                    // stay empty strings, which getBackId treats as absent.
                                    if (item.has("luku_purchase") && !item.isNull("luku_purchase")) {
                                        JSONObject luku_purchase = item.getJSONObject("luku_purchase");
                                        if (luku_purchase.length() > 1) {
                                            date = luku_purchase.getString("date");
                                            units = luku_purchase.getString("units");
                                            cost = luku_purchase.getString("cost");
                                            remarks = luku_purchase.getString("remarks");
                                            receipt = luku_purchase.getString("receipt");
                                            token = luku_purchase.getString("token");
                                        }
                                    }
                                    // The reading, device and site objects are required. A missing
                                    // key throws JSONException and ends the page: rows added
                                    // before it are kept, and the catch below stops the spinners.
                                    JSONObject power_reading_item = item.getJSONObject("power_reading_item");
                                    String power_reading_id = power_reading_item.getString("id");
                                    String balance = power_reading_item.getString("balance");
                                    JSONObject device = power_reading_item.getJSONObject("device");
                                    String device_id = device.getString("id");
                                    JSONObject site = device.getJSONObject("site");
                                    String site_id = site.getString("id");
                                    String code = site.getString("code");
                                    String site_name = site.getString("name");
                                    String region_id = site.getString("region_id");
                                    String grid_status = site.getString("grid_status");
                                    lukuList.add(new Request_luku_model(reading_date,request_date,topup_date,power_reading_id,balance,device_id,site_id,site_name,code,region_id,id,grid_status,date,units,cost,token,receipt,remarks));
                                    filterlukulist.add(new Request_luku_model(reading_date,request_date,topup_date,power_reading_id,balance,device_id,site_id,site_name,code,region_id,id,grid_status,date,units,cost,token,receipt,remarks));
                                    luku_adapter.notifyDataSetChanged();
                                }
                                // On a non-empty page every spinner stops and the error panel is
                                // hidden, clearing a message left by an earlier failed load.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        load_more.setVisibility(View.GONE);
                                        mySwipeRefreshLayout.setRefreshing(false);
                                        progress.setVisibility(View.GONE);
                                        error_layout.setVisibility(View.GONE);
                                    }
                                });
                            }else{
                                // An empty page stops the spinners; the "no request" panel is
                                // shown only for offset 0, so reaching the end while scrolling is
                                // silent.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        load_more.setVisibility(View.GONE);
                                        progress.setVisibility(View.GONE);
                                        mySwipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                                if (start==0){
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            error_layout.setVisibility(View.VISIBLE);
                                            error_msg.setText("No Request you have sent, try to sent again");
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("JSONError", e.getMessage());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tm.cancel();
                                    load_more.setVisibility(View.GONE);
                                    progress.setVisibility(View.GONE);
                                    mySwipeRefreshLayout.setRefreshing(false);
                                }

                            });
                            // A parse failure on the first page puts up the error panel; on later
                            // pages only the spinners stop.
                            if (start==0){

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (recyclerView != null) {
                                            recyclerView.setVisibility(View.GONE);
                                        }
                                        error_layout.setVisibility(View.VISIBLE);
                                        error_msg.setText("Error occured while loading requests, please contact system adminstrator");
                                    }

                                });
                            }

                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tm.cancel();
                                load_more.setVisibility(View.GONE);
                                progress.setVisibility(View.GONE);
                                mySwipeRefreshLayout.setRefreshing(false);
                            }

                        });
                        // Network errors follow the same rule: an error panel for offset 0, and
                        // only stopped spinners for later pages.
                        if (start == 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (recyclerView != null) {
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                    error_layout.setVisibility(View.VISIBLE);
                                    error_msg.setText("Error occured while loading requests, please contact system adminstrator");
                                }

                            });
                        }
                        if (error.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });

    }
    /**
     * Downloads the full site list. Both lists are cleared and refilled in the same order, keeping
     * index i of SiteList and siteIds on the same site.
     */
    private void getSites(){
        String url=config.BASE_URL+"luku/sites/list";
        AndroidNetworking.get(url)
                .setTag(TAG)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        self.SiteList.clear();
                        siteIds.clear();
                        try {
                            JSONArray obj = response.getJSONArray("sites");
                            for (int i=0;i<obj.length();i++){
                                JSONObject item=obj.getJSONObject(i);
                                // Ten keys are read but only five go into Site. getString throws
                                // on any missing key, so a site lacking, for example, cell_type
                                // stops the loop, and sites after it are not loaded.
                                String name = item.getString("name");
                                String tx_status = item.getString("tx_status");
                                String region_id = item.getString("region_id");
                                String marketing_category= item.getString("marketing_category");
                                String code=item.getString("code");
                                String shelter_type=item.getString("shelter_type");
                                String id=item.getString("id");
                                String grid_status=item.getString("grid_status");
                                String cell_type=item.getString("cell_type");
                                String mtsa_passive_category=item.getString("mtsa_passive_category");
                                siteIds.add(id);
                                self.SiteList.add(new Site(name,region_id,grid_status,id,code));
                                adapter_site.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The progress bar is hidden after both a good parse and a JSONException;
                        // this call does not cancel tm.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }
                    @Override
                    public void onError(ANError error) {
                        if (error.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        // On failure the spinner keeps whatever sites it already held, because the
                        // lists are cleared only on a response, and a toast reports the error.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"error while load data",Toast.LENGTH_SHORT).show();
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }
                });

    }
    /**
     * Posts the site id as a form field; when the answer's code is "1", previous_date.date is
     * written into the previous date field.
     */
    private void getPreviousRequest(final String site_id){
        String url=config.BASE_URL+"luku/search/previousdate";
        AndroidNetworking.post(url)
                .addBodyParameter("site_id", site_id)
                .setTag(TAG)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        try {
                            // Any other code leaves the field as it was; a missing "code" or
                            // "previous_date" key throws and is only printed.
                            if (response.getString("code").equals("1")){
                                final String previous_date=response.getJSONObject("previous_date").getString("date");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        self.previous_date.setText(previous_date);
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a matching and a non-matching answer, so the progress
                        // bar shown by the site listener or getBackId is hidden here and tm
                        // stopped.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                tm.cancel();
                            }
                        });

                    }
                    @Override
                    public void onError(ANError error) {
                        if (error.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                tm.cancel();

                            }
                        });
                    }
                });

    }

    /**
     * Sends or stores the payload built by save. The endpoint is save, or update when mode is 1.
     */
    private void postLukuRequest(JSONObject object){
        String url=config.BASE_URL+"luku/save";
        if (mode==1){
           url=config.BASE_URL+"luku/update";
        }
        // Post mode 0 sends the JSON to the server; post mode 1 hands it to sendData to store on
        // the device.
        if (mode_post==0){
            AndroidNetworking.post(url)
                    .setTag(TAG)
                    .addJSONObjectBody(object)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            Log.v("response", response.toString());
                            try {
                                // On code "1" the returned id becomes request_id, so the same open
                                // form can go on to upload images for that request without
                                // reopening it from the list.
                                if (response.getString("code").equals("1")){
                                    request_id=response.getString("id");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {//clear all data
                                            Toast.makeText(context,"successfull saved",Toast.LENGTH_SHORT).show();
                                            // changed_status makes back or add reload the list. A
                                            // new request clears its request fields and checkbox;
                                            // a top-up clears only its own two fields and keeps
                                            // the locked request values.
                                            changed_status=1;
                                            if (mode==0){
                                                self.current_date.setText("");
                                                self.previous_date.setText("");
                                                self.balance.setText("");
                                                self.balance_date.setText("");
                                                emergence="0";
                                                emergence_checkbox.setChecked(false);
                                            }else{
                                                self.topup_date.setText("");
                                                self.new_balance.setText("");
                                            }
                                        }
                                    });
                                }else{
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context,"failed to be saved",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }catch (JSONException e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,"system error, please contact system admin",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                    tm.cancel();
                                }
                            });
                        }
                        @Override
                        public void onError(@NonNull ANError error) {
                            // On a send error the form keeps its values, so pressing save again
                            // resends the same payload.
                            if (error.getErrorCode() != 0) {
                                Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                                Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                                Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                            } else {
                                Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"system error, please contact system admin",Toast.LENGTH_SHORT).show();
                                    progress.setVisibility(View.GONE);
                                    tm.cancel();
                                }
                            });
                        }
                    });
        }else{
            String json = object.toString();
            // Stores the JSON under "luku". Save calls this branch on the UI thread in mode 0, so
            // it updates the views directly. If storing fails, nothing changes and the progress
            // bar stays until tm expires.
            boolean state=sendData.saveUserInfo("luku",json);
            if (state){
                progress.setVisibility(View.GONE);
                tm.cancel();
                self.current_date.setText("");
                self.previous_date.setText("");
                self.balance.setText("");
                self.balance_date.setText("");
                self.topup_date.setText("");
                self.new_balance.setText("");
                Toast.makeText(context,"successfull saved",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Uploads one image file as multipart with the request id and its list key, and the server's
     * answer carries the key back.
     */
    private void postImages(String id,final int key,File file){
        String url=config.BASE_URL+"upload/luku/images";
        AndroidNetworking.upload(url)
                .addMultipartFile("image",file)
                .addMultipartParameter("id", id)
                .addMultipartParameter("key", String.valueOf(key))
                .setTag(TAG)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        try {
                            String code = response.getString("code");
                            // The key in the answer, not the one sent, picks which preview to
                            // reset and which list entry to remove.
                            int key = response.getInt("key");
                            if (code.equals("1")) {
                                // With key k, the entry at list index k is removed; uploads take
                                // the last entry, so k is the last index, e.g. with 3 images key 2
                                // removes the third. When one entry is left, clear() empties the
                                // list.
                                switch (key+1) {
                                    case 1:
                                        try {
                                            // Key 0 is the final upload of a chain that starts
                                            // from the end, and this is the case that shows the
                                            // success toast and stops the progress bar.
                                            imgv_1.setImageResource(R.drawable.empty);
                                            if (images.size()==1){
                                                images.clear();
                                            }else{
                                                images.remove(key);
                                            }
                                            // Once the list is empty, all extra previews are
                                            // emptied and hidden, leaving the form as it was
                                            // before images were picked.
                                            if (images.size()<1){
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_4.setImageResource(R.drawable.empty);
                                                imgv_2.setVisibility(View.GONE);
                                                imgv_3.setVisibility(View.GONE);
                                                imgv_4.setVisibility(View.GONE);
                                            }
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context,"successfull uploaded",Toast.LENGTH_SHORT).show();
                                                    progress.setVisibility(View.GONE);
                                                    tm.cancel();
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 2:
                                        try {
                                            if (images.size()==1){
                                                images.clear();
                                            }else{
                                                images.remove(key);
                                            }
                                            if (images.size()<1){
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_4.setImageResource(R.drawable.empty);
                                                imgv_2.setVisibility(View.GONE);
                                                imgv_3.setVisibility(View.GONE);
                                                imgv_4.setVisibility(View.GONE);
                                            }
                                            imgv_2.setImageResource(R.drawable.empty);
                                            imgv_2.setVisibility(View.GONE);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progress.setVisibility(View.GONE);
                                                    tm.cancel();
                                                }
                                            });

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 3:
                                        try {
                                            if (images.size()==1){
                                                images.clear();
                                            }else{
                                                images.remove(key);
                                            }
                                            if (images.size()<1){
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_4.setImageResource(R.drawable.empty);
                                                imgv_2.setVisibility(View.GONE);
                                                imgv_3.setVisibility(View.GONE);
                                                imgv_4.setVisibility(View.GONE);
                                            }
                                            imgv_3.setImageResource(R.drawable.empty);
                                            imgv_3.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 4:
                                        try {
                                            if (images.size()==1){
                                                images.clear();
                                            }else{
                                                images.remove(key);
                                            }
                                            if (images.size()<1){
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_4.setImageResource(R.drawable.empty);
                                                imgv_2.setVisibility(View.GONE);
                                                imgv_3.setVisibility(View.GONE);
                                                imgv_4.setVisibility(View.GONE);
                                            }
                                            imgv_4.setImageResource(R.drawable.empty);
                                            imgv_4.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                                // While images remain, the new last entry is compressed and
                                // uploaded from this response, so 3 images give keys 2, 1 and 0 in
                                // turn.
                                if (images.size()>0){
                                    final Runnable run = new Runnable() {
                                        @Override
                                        public void run() throws NullPointerException,OutOfMemoryError{
                                            File path=new File(images.get(images.size()-1).path);
                                            File compressedImageFile = null;
                                            try {
                                                compressedImageFile = new Compressor(activity)
                                                        .setQuality(55)
                                                        .setCompressFormat(android.graphics.Bitmap.CompressFormat.JPEG)
                                                        .compressToFile(path);
                                                postImages(request_id,(images.size()-1),compressedImageFile);
                                                try
                                                {
                                                    Thread.sleep(5000);
                                                }
                                                catch(InterruptedException ex)
                                                {
                                                    ex.printStackTrace();
                                                }

                                            } catch (IOException e) {
                                            }
                                        }
                                    };
                                    Thread thr = new Thread(run);
                                    thr.start();
                                }


                            }else{

                                // A code other than "1" ends the chain with the remaining images
                                // still queued, so a later save in image mode starts again from
                                // the last of them.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,"failed to be uploaded",Toast.LENGTH_SHORT).show();
                                        progress.setVisibility(View.GONE);
                                        tm.cancel();
                                    }
                                });
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"system error while uploading file",Toast.LENGTH_SHORT).show();
                                    progress.setVisibility(View.GONE);
                                    tm.cancel();
                                }
                            });
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        if (error.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        // An upload error also leaves the remaining images queued and stops the
                        // progress bar, so save can start the chain again.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"system error while uploading file",Toast.LENGTH_SHORT).show();
                                progress.setVisibility(View.GONE);
                                tm.cancel();
                            }
                        });
                    }
                });
    }
    // Fills the form from a request picked in the list; mode 1 opens topup, mode 2 opens images
    public void getBackId(final Request_luku_model data, int posi, int mode){
        // position and mode are kept for back and for save, and request_id ties later saves and
        // uploads to this request.
        position=posi;
        self.mode=mode;
        request_id=data.id;
        // indexOf gives -1 when sites are not loaded yet or the site is absent, and the spinner
        // selection is then left as it was.
        int pos=siteIds.indexOf(data.site_id);
        if (pos>-1){
            site_spinner.setSelection(pos);
        }
        // The values come through JSONObject.getString, which turns JSON null into the text
        // "null", so each field is filled only when its value is non-empty and not "null".
        if (data.request_date.length()>0 && !data.request_date.equals("null")){
            // The request date keeps at most its first 10 characters: a 19-character value is cut
            // to 10, and a shorter one is kept whole.
            current_date.setText(data.request_date.substring(0,Math.min(10,data.request_date.length())));
        }
        if (data.balance.length()>0 && !data.balance.equals("null")){
            balance.setText(data.balance);
        }
        if (data.reading_date.length()>0 && !data.reading_date.equals("null")){
            balance_date.setText(data.reading_date);
        }
        if (data.date.length()>0 && !data.date.equals("null")){
            purchase_date.setText(data.date);
        }
        if (data.units.length()>0 && !data.units.equals("null")){
            unit.setText(data.units);
        }
        if (data.cost.length()>0 && !data.cost.equals("null")){
            cost.setText(data.cost);
        }
        if (data.token.length()>0 && !data.token.equals("null")){
            token.setText(data.token);
        }
        token.setTextSize(13);
        if (data.receipt.length()>0 && !data.receipt.equals("null")){
            receipt_num.setText(data.receipt);
        }
        if (data.remarks.length()>0 && !data.remarks.equals("null")){
            remark.setText(data.remarks);
        }
        if (data.topup_date.length()>0 && !data.topup_date.equals("null")){
            topup_date.setText(data.topup_date);
        }
        // The new balance starts at the current balance, so a top-up edits that value instead of
        // typing it from empty.
        if (data.balance.length()>0 && !data.balance.equals("null")){
            new_balance.setText(data.balance);
        }
        // Locking these fields holds the request values fixed while a top-up or images are added;
        // back unlocks them.
        site_spinner.setEnabled(false);
        current_date.setEnabled(false);
        balance_date.setEnabled(false);
        balance.setEnabled(false);
        previous_date.setEnabled(false);
        // Top-up mode opens its section and enables its two fields; image mode opens the image
        // section and disables them.
        if (mode==1){//topup
            layout_request.collapse();
            layout_purchase.collapse();
            layout_topup.expand();
            layout_image.collapse();
            topup_details.setCompoundDrawables(null, null, img_up, null);
            images_details.setCompoundDrawables(null, null, img_down, null);
            request_details.setCompoundDrawables(null, null, img_down, null);
            purchase_details.setCompoundDrawables(null, null, img_down, null);
            topup_date.setEnabled(true);
            new_balance.setEnabled(true);
        }else if (mode==2){//images
            layout_request.collapse();
            layout_purchase.collapse();
            layout_topup.collapse();
            layout_image.expand();
            request_details.setCompoundDrawables(null, null, img_down, null);
            images_details.setCompoundDrawables(null, null, img_up, null);
            purchase_details.setCompoundDrawables(null, null, img_down, null);
            topup_details.setCompoundDrawables(null, null, img_down, null);
            topup_date.setEnabled(false);
            new_balance.setEnabled(false);
        }
        // The previous date is fetched again for the request's site when a network is available.
        if (config.isNetworkAvailable()){
            progress.setVisibility(View.VISIBLE);
            tm.start();
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    getPreviousRequest(data.site_id);
                }
            };
            Thread thr = new Thread(run);
            thr.start();
        }
        // The emergence checkbox shows only in mode 0, for new requests.
        if (mode==0){
            emergence_checkbox.setVisibility(View.VISIBLE);
        }else{
            emergence_checkbox.setVisibility(View.GONE);
        }
    }
    /**
     * List view of requests; its scroll listener drives paging.
     */
    RecyclerView recyclerview_luku;
    /**
     * Built in onCreate and reused by onResume.
     */
    private IntentFilter mIntentFilter;
    /**
     * Every row loaded so far across pages, in arrival order; paging offsets and search both read
     * from it.
     */
    ArrayList<Request_luku_model> filterlukulist;
    /**
     * Listens on config.mBroadcastStringAction. The extras are read with Bundle.getDouble, which
     * gives 0.0 for a missing key, and the pair is stored as text on the user record.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                lat=bundle.getDouble("Latitude");
                longt=bundle.getDouble("Longitude");
                user.upDateUserInfoLocation(String.valueOf(lat),String.valueOf(longt));
            }
        }
    };
    // Haversine distance in km between (latitude, longitude) and (otherLatitude, otherLongitude)
    public double distance(Double latitude,Double longitude, double otherLatitude, double otherLongitude){
        // p is π/180 and turns degrees into radians.
        double p = 0.017453292519943295;
        double dlong = (longitude - otherLongitude) * p;
        // a is the haversine of the central angle, built from the latitude and longitude
        // differences.
        double a = Math.pow(Math.sin((latitude - otherLatitude) * p / 2), 2) +
                Math.cos(otherLatitude * p) * Math.cos(latitude * p) * Math.pow(Math.sin(dlong / 2), 2);
        // b is the central angle in radians. For two points one degree of latitude apart on the
        // same meridian, a is about 7.615e-5 and b about 0.017453.
        double b=2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Multiplying by 6367 gives about 111.1 for that example. The first two parameters are
        // boxed Double, so passing null throws NullPointerException on unboxing.
        return 6367 * b;
    }
}
