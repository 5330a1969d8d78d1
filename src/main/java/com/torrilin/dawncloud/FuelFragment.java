/*
 * Shows a list of fuel requests for the NOC operator in the stored user record, plus a form for
 * three jobs: creating a request (mode 0), recording a refuel against an approved request (mode 1)
 * and attaching up to four photos (mode 2). onActivityCreated reads the user record, wires every
 * view listener and starts the background loads getSites, getItem and getPreviousRequest. Their
 * AndroidNetworking callbacks fill shared lists and push view changes through
 * activity.runOnUiThread. The Save button reads mode, gen_count, status and request_id to decide
 * what postFuel or postImages sends, and getBackId and checkInput set those fields and the form's
 * enabled state when an existing request is opened. fuelList is the shown list and filterfuelList
 * keeps every loaded row for the search filter, while the CountDownTimer tm hides the progress bar
 * if it runs out before a callback cancels it.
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
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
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
import android.widget.ScrollView;
import android.widget.Spinner;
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

public class FuelFragment extends Fragment {
    /**
     * Replaced in onCreate by the "tab" argument whenever arguments exist; Bundle.getString gives
     * null if that key is absent.
     */
    String tab = "";
    //data
    RecyclerView.LayoutManager mLayoutManager;
    int pos = 0;
    //contents
    ProgressBar progress,load_more;
    EditText search_text,
            site,
            date,//date
            login_time,//time
            logout_time,//time
            previous_request_date,//date
            previous_request_quantity,
            current_request_date,//date
            request_date,
            current_request_quantity,
            remarks_grid,
            remarks_hybrid,
            delivery_date,//date
            refuel_date,//date
            luku_units,
            receipt_number,
            reference_number,
            comment,
            generator,
            run_hrs,
            pre_balance,
            refuel_quantity,
            generator_2,
            run_hrs_2,
            pre_balance_2,
            refuel_quantity_2,
            search_tx;
    Spinner station,station_2;
    CheckBox emergence_checkbox;
    TextView tab_title;
    LinearLayout head_layout,round_top,switch_layout;
    RelativeLayout list_content,form_content;
    ScrollView gen_layout_one,gen_layout_two;
    FrameLayout ContainerView,parent;
    RecyclerView recyclerview_fuel,recyclerView;
    Button btnSave,request_details,noc_refence,images_details,delivery_details,switch_one,switch_two;
    ExpandableLayout layout_image,layout_noc_refence,layout_request_details,layout_delivery;
    ImageButton add_item,search_btn,back,back_search;
    LinearLayout search_layout,error_layout;
    ImageView error_img;
    TextView error_msg;
    SwipeRefreshLayout mySwipeRefreshLayout;
    SearchableSpinner site_spinner ,noc_spinner;
    /**
     * Shared 20-second watchdog for the progress bar. Loaders start it before a call and their
     * callbacks cancel it, so its onFinish only runs when a call outlasts the window.
     */
    CountDownTimer tm;
    //utils
    Config config;
    Context context;
    /**
     * Built in onActivityCreated over fuelList. Every change to fuelList has to be followed by
     * notifyDataSetChanged before the list shows it.
     */
    FuelAdapter fuel_adapter;
    Activity activity;
    userInfo user;
    String noc_id;
    /**
     * Points at this fragment. It is set by newInstance or, for a fragment the system recreated,
     * by onAttach, which checks for null to tell the two cases apart. Listeners use it to reach
     * fields whose names are shadowed by locals, as in the Save handler.
     */
    FuelFragment self;
    DataPostFuel datafuel;
    SpareFuelData fileData;
    Toolbar toolbar;
    Drawer drawer;
    SendData sendData;
    Cursor data_file;
    private List<Site_model> siteList = new ArrayList<>();
    private TafutasiteAdapter mAdapter_site;
    /**
     * fuelList is what the adapter shows. filterfuelList holds every row loaded so far: the search
     * filter copies from it, and its size is the offset for the next page.
     */
    ArrayList<Request_fuel_model> fuelList,filterfuelList;
    ImageView imgv_1,imgv_2,imgv_3,imgv_4;
    ArrayList<Item_model> item_list ;
    ArrayList<Site> SiteList;
    ArrayAdapter<Site> adapter_site;
    Double longt,lat;
    ArrayList<AccessCode> CodeList;
    ArrayAdapter<AccessCode> adapter_code;
    ArrayList<Noc> NocList;
    ArrayAdapter<Noc> adapter_noc;
    /**
     * site_id, code_id, station_id and noc_id follow the current spinner selections and are read
     * by the Save button. station_id becomes "0" when the station spinner has nothing selected.
     */
    String site_id,noc_name,email,code_id,file_name,img,station_id,station_id_2;
    SearchableSpinner access_code;
    String TAG = "site";
    /**
     * siteIds holds site ids in SiteList order without the placeholder. accessCodeTexts holds
     * access code texts in CodeList order.
     */
    ArrayList<String> siteIds = new ArrayList<String>();
    ArrayList<String> accessCodeTexts = new ArrayList<String>();
    /**
     * position is the list row last opened through getBackId, and the back button scrolls back to
     * it. mode is the form's purpose: 0 for a new request, 1 for refuel details, 2 for image
     * upload.
     */
    int position = 0,mode = 0;
    /**
     * Id of the request being worked on. getBackId sets it from the opened row, a new-request save
     * clears it, and a successful mode 0 post replaces it with the server's id. Modes 1 and 2 send
     * it to the server.
     */
    String request_id = "";
    /**
     * imageSlot is the 1-based preview box last tapped (1 to 4), and onActivityResult puts a
     * single picked image into that box.
     */
    int imageSlot = 0,img_num = 0;
    String CHANNEL_ID = "one";
    Drawable img_down,img_up;
    /**
     * Used for the upload notification built in onActivityCreated, whose progress starts at
     * PROGRESS_CURRENT 0 out of PROGRESS_MAX 100.
     */
    int notificationId = 100,PROGRESS_MAX = 100,PROGRESS_CURRENT = 0;
    NotificationCompat.Builder mBuilder;
    NotificationManagerCompat notificationManager;
    /**
     * Picked photos waiting for upload, each with its path and 0-based slot. Saving in mode 2
     * sends the last entry first. postImages removes an entry after each successful upload and
     * then sends the new last one, until the list is empty.
     */
    ArrayList<Images> images = new ArrayList<>();
    File mediaStorageDir;
    /**
     * Request code for the system gallery chooser. onActivityResult compares against it to tell
     * that result apart from the ImagePicker result.
     */
    static int SELECT_IMAGE = 1200;
    private IntentFilter mIntentFilter;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    ArrayList<Image> images_ = new ArrayList<>();
    /**
     * mode_post comes from the user record: 0 posts online, 1 saves new requests locally.
     */
    int mode_post=0;
    /**
     * Fuel stations for the current site. getPreviousRequest refills it, adapter_station shows it,
     * and getBackId looks up a request's station in it.
     */
    ArrayList<Station> stationList = new ArrayList<>();
    ArrayAdapter<Station> adapter_station;
    /**
     * Status text of the opened request, set by getBackId. checkInput and the mode 1 save path
     * compare it with "APPROVED" and "COMPLETE", and checkInput needs it non-null when mode is 1.
     */
    String status = "";
    /**
     * changed_status becomes 1 after a successful post and makes the back button reload the list.
     * gen_count is the number of generators in the last getPreviousRequest response and chooses
     * the mode 1 save branch. generator_id and generator_id_2 hold the ids of the first two
     * generators.
     */
    int changed_status = 0,gen_count =0,generator_id,generator_id_2;
    /**
     * generator_name holds the name of the generator most recently read from a response. emergence
     * follows the checkbox as "1" or "0" and is sent under that key.
     */
    String generator_name,emergence = "0";


    //GPS lookup
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Runs for broadcasts whose action is config.mBroadcastStringAction. Bundle.getDouble
        // returns 0.0 for a missing key, so extras without "Latitude" or "Longitude" store 0.0 for
        // that coordinate before both are passed as text to upDateUserInfoLocation.
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                lat = bundle.getDouble("Latitude");
                longt = bundle.getDouble("Longitude");
                user.upDateUserInfoLocation(String.valueOf(lat),String.valueOf(longt));
            }
        }
    };
    /**
     * The framework calls this empty constructor when it recreates the fragment. A fragment made
     * this way has none of the helpers newInstance sets, so onAttach builds them.
     */
    public FuelFragment() {

    }
    /**
     * Fields set here are not stored in the arguments. A fragment recreated by the system through
     * the empty constructor takes config, context, user and helpers from its host in onAttach and
     * the toolbar in onCreateView.
     */
    public static Fragment newInstance(int option, Context mContext, Toolbar toolbar){
        FuelFragment fragment = new FuelFragment();
        fragment.toolbar = toolbar;
        fragment.context = mContext;
        fragment.config = new Config(mContext);
        fragment.user = new userInfo(mContext);
        fragment.datafuel = new DataPostFuel(mContext);
        fragment.fileData = new SpareFuelData(mContext);
        fragment.sendData = new SendData(mContext);
        // A non-null self tells onAttach that the helpers above are already in place and must not
        // be rebuilt.
        fragment.self = fragment;
        return fragment;
    }
    /**
     * Runs before onCreate, so activity is set by the time onCreate registers the location
     * receiver.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // self is null only when the fragment did not come from newInstance. The helpers are then
        // built from the host activity, which also becomes context.
        if (self == null) {
            self = this;
            context = activity;
            config = new Config(activity);
            user = new userInfo(activity);
            datafuel = new DataPostFuel(activity);
            fileData = new SpareFuelData(activity);
            sendData = new SendData(activity);
        }
    }
    /**
     * Registering the receiver here needs activity and config, which onAttach or newInstance
     * supply first.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle =this.getArguments();
        if(bundle!=null){
            tab = bundle.getString("tab");
        }
        // The filter matches only the action named by config.mBroadcastStringAction, the one
        // broadcast mReceiver handles.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(config.mBroadcastStringAction);

        activity.registerReceiver(mReceiver, mIntentFilter);

    }
    /**
     * If the receiver is not registered, for example because onPause already removed it,
     * unregisterReceiver throws IllegalArgumentException. The catch only prints it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(mReceiver!=null){
                activity.unregisterReceiver(mReceiver);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops location updates while the fragment is in the background, and onResume registers the
     * receiver again. The same IllegalArgumentException guard covers a receiver that is already
     * gone.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if(mReceiver!=null){
                activity.unregisterReceiver(mReceiver);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Uses the mIntentFilter built in onCreate, so onCreate must have run first, which the
        // fragment lifecycle ensures.
        activity.registerReceiver(mReceiver, mIntentFilter);
    }
    /**
     * Inflates fragment_fuel and binds every view field. The listeners are attached later in
     * onActivityCreated, which depends on these fields already being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // toolbar is passed in through newInstance, or taken from the host by a recreated fragment.
        // It is shown for this screen.
        if (toolbar == null) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        }
        toolbar.setVisibility(View.VISIBLE);
        // attachToRoot is false because the framework attaches the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_fuel, container, false);
        round_top = (LinearLayout) view.findViewById(R.id.round_top);
        switch_layout = (LinearLayout) view.findViewById(R.id.switch_gen);
        switch_one = (Button) view.findViewById(R.id.switch_one);
        switch_two = (Button) view.findViewById(R.id.switch_two);
        gen_layout_one = (ScrollView) view.findViewById(R.id.gen_layout_1);
        gen_layout_two = (ScrollView) view.findViewById(R.id.gen_layout_2);
        emergence_checkbox = (CheckBox) view.findViewById(R.id.emergence);

        // The generator panels, their switch row and the card around them stay hidden until
        // getPreviousRequest reports how many generators the site has.
        gen_layout_two.setVisibility(View.GONE);
        gen_layout_one.setVisibility(View.GONE);
        switch_layout.setVisibility(View.GONE);
        switch_one.setVisibility(View.GONE);
        switch_two.setVisibility(View.GONE);
        round_top.setVisibility(View.GONE);

        list_content = (RelativeLayout) view.findViewById(R.id.list_content);
        form_content = (RelativeLayout) view.findViewById(R.id.layout_post);
        parent = (FrameLayout) view.findViewById(R.id.parent);
        // The list shows first. The form container stays hidden until add_item or an opened row
        // slides it in.
        list_content.setVisibility(View.VISIBLE);
        form_content.setVisibility(View.GONE);


        layout_noc_refence = (ExpandableLayout)view.findViewById(R.id.expandable_layout_noc_reference);
        layout_request_details = (ExpandableLayout)view.findViewById(R.id.expandable_layout_request_details);
        layout_image = (ExpandableLayout)view.findViewById(R.id.expandable_layout_images);
        layout_delivery = (ExpandableLayout)view.findViewById(R.id.expandable_layout_delivery_details);

        noc_refence = (Button)view.findViewById(R.id.noc_refference);
        request_details = (Button)view.findViewById(R.id.request_details);
        images_details = (Button)view.findViewById(R.id.image_details);
        delivery_details = (Button)view.findViewById(R.id.delivery_details);

        site_spinner  = (SearchableSpinner) view.findViewById(R.id.site);
        noc_spinner  = (SearchableSpinner) view.findViewById(R.id.noc_operator);
        access_code  = (SearchableSpinner) view.findViewById(R.id.access_code);
        date  = (EditText) view.findViewById(R.id.date);
        login_time  = (EditText) view.findViewById(R.id.login_time);
        logout_time  = (EditText) view.findViewById(R.id.logout_time);
        previous_request_date  = (EditText) view.findViewById(R.id.previous_request_date);
        previous_request_quantity  = (EditText) view.findViewById(R.id.previous_request_quantity);
        current_request_date  = (EditText) view.findViewById(R.id.request_date);
        current_request_quantity = (EditText)view.findViewById(R.id.current_request_quantity);
        remarks_grid  = (EditText) view.findViewById(R.id.remarks_grid);
        remarks_hybrid  = (EditText) view.findViewById(R.id.remarks_hybrid);
        btnSave  = (Button) view.findViewById(R.id.save);
        back  = (ImageButton) view.findViewById(R.id.back);
        add_item  = (ImageButton) view.findViewById(R.id.new_item);
        search_btn  = (ImageButton) view.findViewById(R.id.filter_item);
        back_search  = (ImageButton) view.findViewById(R.id.back_search);
        recyclerview_fuel = (RecyclerView) view.findViewById(R.id.recycler);
        search_layout = (LinearLayout)view.findViewById(R.id.search_lay);
        head_layout = (LinearLayout)view.findViewById(R.id.head_lay);
        ContainerView = (FrameLayout) view.findViewById(R.id.head);
        search_text = (EditText) view.findViewById(R.id.search_tx);
        error_layout =(LinearLayout) view.findViewById(R.id.error);
        error_img = (ImageView) view.findViewById(R.id.error_icon);
        error_msg =(TextView) view.findViewById(R.id.error_msg);

        imgv_1 = (ImageView) view.findViewById(R.id.image_preview_1);
        imgv_2 = (ImageView) view.findViewById(R.id.image_preview_2);
        imgv_3 = (ImageView) view.findViewById(R.id.image_preview_3);
        imgv_4 = (ImageView) view.findViewById(R.id.image_preview_4);

        delivery_date  = (EditText) view.findViewById(R.id.delivery_date);
        refuel_date  = (EditText) view.findViewById(R.id.date_refuel);
        luku_units  = (EditText) view.findViewById(R.id.luku_unit);
        receipt_number  = (EditText) view.findViewById(R.id.receipt_number);
        reference_number  = (EditText) view.findViewById(R.id.order_reference_number);
        comment  = (EditText) view.findViewById(R.id.comments);
        station  = (Spinner) view.findViewById(R.id.station);

        generator  = (EditText) view.findViewById(R.id.generator);
        run_hrs  = (EditText) view.findViewById(R.id.run_hours);
        pre_balance  = (EditText) view.findViewById(R.id.pre_refuel_balance);
        refuel_quantity  = (EditText) view.findViewById(R.id.quantity_refuel);

        generator_2  = (EditText) view.findViewById(R.id.generator_2);
        run_hrs_2  = (EditText) view.findViewById(R.id.run_hours_2);
        pre_balance_2 = (EditText)view.findViewById(R.id.pre_refuel_balance_2);
        refuel_quantity_2  = (EditText) view.findViewById(R.id.quantity_refuel_2);

        progress = (ProgressBar) view.findViewById(R.id.progress);
        load_more = (ProgressBar) view.findViewById(R.id.load_more);

        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        return view;
    }
    /**
     * Reads the stored user, then wires every listener and starts the first loads. It must run
     * after onCreateView because it uses the bound views. The order inside matters because noc_id
     * and mode_post, taken from the record first, decide which loads start.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every row of the user record is read and the last row wins: column 0 is the NOC name, 1
        // its id, 3 the email and 8 mode_post. With no rows, noc_name, noc_id and email stay null
        // and mode_post stays 0.
        final Cursor user_info = user.getRecord();
        if (user_info.moveToFirst()){
            do{
                noc_name= user_info.getString(0);
                noc_id = user_info.getString(1);
                email = user_info.getString(3);
                mode_post = user_info.getInt(8);
            }while(user_info.moveToNext());
        }if (!user_info.isClosed()) {
            user_info.close();
        }
        // Only onFinish does anything. After 20,000 ms, unless cancel ran first, it hides the
        // progress bar and cancels requests tagged TAG ("site"). postFuel and postImages use that
        // tag; getItem, getSites and getPreviousRequest use the tag "test".
        tm = new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                progress.setVisibility(View.GONE);
                AndroidNetworking.cancel(TAG);
            }

        };

        // The upload notification builder gets a channel id, a small icon, low priority and an
        // empty determinate bar of PROGRESS_MAX steps.
        notificationManager = NotificationManagerCompat.from(activity);
        mBuilder = new NotificationCompat.Builder(activity, CHANNEL_ID);
        mBuilder.setContentTitle("Image uploading")
                .setContentText("Upload in progress")
                .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        mBuilder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);
        site_spinner.setTitle("Select Site");
        site_spinner.setPositiveButton("OK");
        // Both lists start empty and getItem fills them in step, adding one Request_fuel_model to
        // each per server row.
        fuelList= new ArrayList<>();
        filterfuelList = new ArrayList<>();
        // The adapter is given fuelList. fuelList is only ever cleared and refilled in this class,
        // never reassigned, so the list the adapter holds stays the one being changed.
        fuel_adapter = new FuelAdapter(context,fuelList,list_content,form_content,this);
        mLayoutManager = new LinearLayoutManager(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        this.recyclerview_fuel.setLayoutManager(layoutManager);
        // The next page begins at the number of rows loaded into filterfuelList, for example start
        // 20 after 20 rows. A page is requested only when online.
        this.recyclerview_fuel.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (config.isNetworkAvailable()){
                    // Later pages show load_more instead of the main progress bar. getItem hides
                    // it when a non-empty page arrives or a call fails.
                    load_more.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    error_layout.setVisibility(View.GONE);
                    tm.start();
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            getItem(filterfuelList.size());
                        }
                    }).start();
                }
            }
        });
        this.recyclerview_fuel.setAdapter(fuel_adapter);
        //load sites
        if (mode_post == 0) {
            // Sites load here only in online mode (mode_post 0) with a connection; without one,
            // the error panel asks for a connection or offline mode. In mode_post 1, sites come
            // from the stored rows further down, and only when offline.
            if (config.isNetworkAvailable()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getSites();
                    }
                }).start();
            }else{
                error_layout.setVisibility(View.VISIBLE);
                error_msg.setText("No internet connection, please check and try again or turn on offline mode");
            }
        }
        //get requests
        if(config.isNetworkAvailable()) {
            // The first page starts at offset 0, which makes getItem clear both lists before
            // adding rows.
            progress.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            tm.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getItem(0);
                }
            }).start();
        }else{
            // No request is made without a connection, so the timer is stopped and the error panel
            // is shown at once.
            tm.cancel();
            progress.setVisibility(View.GONE);
            mySwipeRefreshLayout.setRefreshing(false);
            error_layout.setVisibility(View.VISIBLE);
            error_msg.setText("Error occured while loading requests, please contact system adminstrator");
        }

        // A pull to refresh first triggers back_search, which closes the search bar and restores
        // the full list. It then reloads from offset 0, and getItem's callbacks stop the refresh
        // spinner.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        back_search.performClick();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getItem(0);
                            }
                        }).start();
                    }
                }
        );
        // emergence keeps the checkbox state as the text "1" or "0", the form postFuel sends under
        // the "emergence" key.
        emergence_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();

                switch(v.getId()) {
                    case R.id.emergence:
                        if (checked) {
                            emergence = "1";
                        } else {
                            emergence = "0";
                        }
                        break;
                    default:
                        emergence = "0";
                        break;
                }
            }
        });
        // setCompoundDrawables draws a drawable only inside its bounds, so both arrow drawables
        // get 36 by 36 bounds before the section buttons use them.
        img_down = this.getContext().getResources().getDrawable( R.drawable.ic_arrow_drop_down_black_24dp );
        img_down.setBounds( 0, 0, 36, 36 );
        img_up = this.getContext().getResources().getDrawable( R.drawable.ic_arrow_drop_up_black_24dp);
        img_up.setBounds( 0, 0, 36, 36 );

        // SiteList and CodeList back the two spinners. Once loaded, index 0 of each holds a blank
        // placeholder, and siteIds and accessCodeTexts are kept one place behind them.
        SiteList = new ArrayList<>();
        adapter_site = new ArrayAdapter<Site>(context, R.layout.spinner_item, SiteList);
        adapter_site.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        site_spinner.setAdapter(adapter_site);
        // Choosing a site stores its id and moves the access code spinner to the same position
        // when that position exists. When online, it also hides the generator panels and asks
        // getPreviousRequest for that site's last request, generators and stations. Choosing the
        // blank placeholder at position 0 stores an empty site_id and still sends a lookup for it.
        site_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                site_id = SiteList.get(position).getId();
                // The size check keeps setSelection in range when fewer access codes than sites
                // were loaded. For example, site position 5 with 3 codes leaves the access code
                // where it was. Sites and access codes are paired by position alone.
                if(CodeList.size()>position) {
                    access_code.setSelection(position);
                }
                if(config.isNetworkAvailable()) {
                    progress.setVisibility(View.VISIBLE);
                    tm.start();
                    switch_layout.setVisibility(View.GONE);
                    switch_one.setVisibility(View.GONE);
                    switch_two.setVisibility(View.GONE);

                    gen_layout_one.setVisibility(View.GONE);
                    gen_layout_two.setVisibility(View.GONE);
                    round_top.setVisibility(View.GONE);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getPreviousRequest(site_id);
                        }
                    }).start();
                }
                ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // An empty site_id makes the Save button report that a site is required.
                site_id ="";
            }

        });
        //access spinner
        access_code.setTitle("Select Access Code");
        access_code.setPositiveButton("OK");
        CodeList = new ArrayList<AccessCode>();
        adapter_code = new ArrayAdapter<AccessCode>(context, R.layout.spinner_item, CodeList);
        adapter_code.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        access_code.setAdapter(adapter_code);
        // code_id follows the chosen access code. The blank placeholder gives an empty id, which
        // the Save check treats as missing.
        access_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                code_id = CodeList.get(position).getId();

                ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                code_id ="";
            }

        });
        // Offline mode without a connection: sites and access codes are rebuilt from the stored
        // "spare" rows on a worker thread, and the adapters are refreshed on the UI thread
        // afterwards.
        if ((mode_post == 1) && (config.isNetworkAvailable() == false)) {
            progress.setVisibility(View.VISIBLE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Column 1 of each row is JSON text. A non-null "name" makes it a site and a
                    // non-null "access_code" makes it an access code. Null or empty text is
                    // skipped, and a parse error is logged and skips the row. A missing key in the
                    // site part throws, so that row's access code is skipped as well.
                    data_file = fileData.getSpecific("spare");
                    // With no stored rows, no placeholder is added and nothing hides the progress
                    // bar shown above. tm was not started on this path, so it does not hide the
                    // bar either.
                    if (data_file.moveToFirst()) {
                        // siteList, the separate lower-case list, is the one cleared. SiteList
                        // keeps whatever it held and gains a placeholder, while CodeList is
                        // cleared and then gets its placeholder.
                        siteList.clear();
                        SiteList.add(new Site("","","","",""));
                        CodeList.clear();
                        CodeList.add(new AccessCode("",""));
                        do {
                            String response = data_file.getString(1);
                            if ((response != null) && (!response.equals(""))) {
                                JSONObject json_body = null;
                                try {
                                    json_body = new JSONObject(response);
                                    if ((json_body.has("name")) && (!json_body.isNull("name"))) {
                                        String name = json_body.getString("name");
                                        String tx_status = json_body.getString("tx_status");
                                        String region= json_body.getString("region_id");
                                        String marketing_category = json_body.getString("marketing_category");
                                        String code = json_body.getString("code");
                                        String shelter_type = json_body.getString("shelter_type");

                                        String id = json_body.getString("id");
                                        String grid_status = json_body.getString("grid_status");
                                        String cell_type = json_body.getString("cell_type");
                                        String mtsa_passive_category = json_body.getString("mtsa_passive_category");

                                        // siteIds gets the id in SiteList order, one place behind
                                        // the spinner position because of the placeholder, the
                                        // same layout getSites builds and getBackId relies on.
                                        SiteList.add(new Site(name,region,grid_status,id,code));
                                        siteIds.add(id);
                                    }
                                    if ((json_body.has("access_code")) && (!json_body.isNull("access_code"))) {
                                        String id = json_body.getString("id");
                                        String noc_login_id= json_body.getString("noc_login_id");
                                        String access_code = json_body.getString("access_code");
                                        String type = json_body.getString("type");
                                        String remarks = json_body.getString("remarks");

                                        CodeList.add(new AccessCode(access_code,id));
                                        accessCodeTexts.add(access_code);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.d("JSONError", e.getMessage());
                                }
                            }
                        } while (data_file.moveToNext());
                        // The adapters and the progress bar are touched through runOnUiThread
                        // because this loop runs on a worker thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                adapter_site.notifyDataSetChanged();
                                adapter_code.notifyDataSetChanged();

                                progress.setVisibility(View.GONE);
                            }
                        });
                    }

                    // The cursor is closed whether or not it had rows.
                    if (!data_file.isClosed()) {
                        data_file.close();
                    }
                }
            }).start();
        }

        //noc
        noc_spinner.setTitle("Select NOC Operator");
        noc_spinner.setPositiveButton("OK");
        // The NOC spinner offers only the operator from the user record, so noc_id stays that
        // operator's id unless nothing is selected.
        NocList = new ArrayList<>();
        NocList.add(new Noc(noc_name,noc_id));
        adapter_noc = new ArrayAdapter<Noc>(context, R.layout.spinner_item, NocList);
        adapter_noc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        noc_spinner.setAdapter(adapter_noc);
        noc_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                noc_id = NocList.get(position).getId();
                ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                noc_id = "";
            }
        });
        // Gaining focus shows a date picker bound to date under the tag "dialog".
        // getFragmentManager returns null once the fragment is detached, and then nothing is
        // shown.
        date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(context,date);
                if(newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b == true)
                {
                    if(getFragmentManager()!=null){
                        newFragment.show(getFragmentManager(),"dialog");
                    }
                }
                else {
                    if (getFragmentManager() != null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });
        // Same focus handling as date, writing into previous_request_date.
        previous_request_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(context,previous_request_date);
                if(newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b == true)
                {
                    if(getFragmentManager()!=null){
                        newFragment.show(getFragmentManager(),"dialog");
                    }
                }
                else {
                    if (getFragmentManager() != null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });
        // Same focus handling as date, writing into current_request_date, which the Save button
        // requires in mode 0.
        current_request_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(context,current_request_date);
                if(newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b == true)
                {
                    if(getFragmentManager()!=null){
                        newFragment.show(getFragmentManager(),"dialog");
                    }
                }
                else {
                    if (getFragmentManager() != null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });
        // Same focus handling with a TimePickerFragment, writing into login_time.
        login_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = TimePickerFragment.newInstance(context,login_time);
                if(newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b == true)
                {
                    if(getFragmentManager()!=null){
                        newFragment.show(getFragmentManager(),"dialog");
                    }
                }
                else {
                    if (getFragmentManager() != null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });
        // Same focus handling with a TimePickerFragment, writing into logout_time.
        logout_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = TimePickerFragment.newInstance(context,logout_time);
                if(newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b == true)
                {
                    if(getFragmentManager()!=null){
                        newFragment.show(getFragmentManager(),"dialog");
                    }
                }
                else {
                    if (getFragmentManager() != null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });
        // Same focus handling as date, writing into delivery_date, which the mode 1 save requires.
        delivery_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(context,delivery_date);
                if(newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b == true)
                {
                    if(getFragmentManager()!=null){
                        newFragment.show(getFragmentManager(),"dialog");
                    }
                }
                else {
                    if (getFragmentManager() != null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });
        // Same focus handling as date, writing into refuel_date, which the mode 1 save requires.
        refuel_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(context,refuel_date);
                if(newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b == true)
                {
                    if(getFragmentManager()!=null){
                        newFragment.show(getFragmentManager(),"dialog");
                    }
                }
                else {
                    if (getFragmentManager() != null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });

        // adapter_station shows stationList, which getPreviousRequest refills before calling
        // notifyDataSetChanged.
        adapter_station = new ArrayAdapter<Station>(context, R.layout.spinner_item, stationList);
        adapter_station.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        station.setAdapter(adapter_station);
        station.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                // station_id is the chosen station's id as text. The mode 1 save parses it with
                // Integer.valueOf, so station ids must be integer text.
                station_id = stationList.get(position).id;
                ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // "0" is the value the mode 1 save treats as "station is required".
                station_id = "0";
            }

        });
        // Opening the NOC section collapses the other three and turns its own arrow up. Tapping it
        // while open collapses it together with the image and delivery sections and turns every
        // arrow down.
        noc_refence.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!layout_noc_refence.isExpanded()) {
                    layout_image.collapse();
                    layout_noc_refence.expand();
                    layout_request_details.collapse();
                    layout_delivery.collapse();

                    delivery_details.setCompoundDrawables( null, null, img_down, null );
                    noc_refence.setCompoundDrawables( null, null, img_up, null );
                    request_details.setCompoundDrawables( null, null, img_down, null );
                    images_details.setCompoundDrawables( null, null, img_down, null );
                } else {
                    layout_image.collapse();
                    layout_noc_refence.collapse();
                    layout_noc_refence.collapse();
                    layout_delivery.collapse();

                    delivery_details.setCompoundDrawables( null, null, img_down, null );
                    noc_refence.setCompoundDrawables( null, null, img_down, null );
                    request_details.setCompoundDrawables( null, null, img_down, null );
                    images_details.setCompoundDrawables( null, null, img_down, null );
                }
            }
        });
        // Opening request details collapses the other three sections, puts the up arrow on
        // noc_refence and the rest down. Tapping it while open collapses it with the image and
        // delivery sections and turns every arrow down.
        request_details.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!layout_request_details.isExpanded()) {
                    layout_request_details.expand();
                    layout_noc_refence.collapse();
                    layout_image.collapse();
                    layout_delivery.collapse();

                    delivery_details.setCompoundDrawables( null, null, img_down, null );
                    noc_refence.setCompoundDrawables( null, null, img_up, null );
                    request_details.setCompoundDrawables( null, null, img_down, null );
                    images_details.setCompoundDrawables( null, null, img_down, null );
                } else {
                    layout_request_details.collapse();
                    layout_request_details.collapse();
                    layout_image.collapse();
                    layout_delivery.collapse();

                    delivery_details.setCompoundDrawables( null, null, img_down, null );
                    noc_refence.setCompoundDrawables( null, null, img_down, null );
                    request_details.setCompoundDrawables( null, null, img_down, null );
                    images_details.setCompoundDrawables( null, null, img_down, null );
                }
            }
        });
        // Opening the image section collapses the other three and turns its own arrow up. Tapping
        // it while open collapses it with the request and delivery sections and turns every arrow
        // down.
        images_details.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!layout_image.isExpanded()) {
                    layout_image.expand();
                    layout_request_details.collapse();
                    layout_noc_refence.collapse();
                    layout_delivery.collapse();

                    delivery_details.setCompoundDrawables( null, null, img_down, null );
                    images_details.setCompoundDrawables( null, null, img_up, null );
                    request_details.setCompoundDrawables( null, null, img_down, null );
                    noc_refence.setCompoundDrawables( null, null, img_down, null );
                } else {
                    layout_request_details.collapse();
                    layout_request_details.collapse();
                    layout_image.collapse();
                    layout_delivery.collapse();

                    delivery_details.setCompoundDrawables( null, null, img_down, null );
                    noc_refence.setCompoundDrawables( null, null, img_down, null );
                    request_details.setCompoundDrawables( null, null, img_down, null );
                    images_details.setCompoundDrawables( null, null, img_down, null );
                }
            }
        });
        // Opening the delivery section collapses the other three and turns its own arrow up.
        // Tapping it while open collapses it with the request and image sections and turns every
        // arrow down.
        delivery_details.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!layout_delivery.isExpanded()) {
                    layout_image.collapse();
                    layout_request_details.collapse();
                    layout_noc_refence.collapse();
                    layout_delivery.expand();

                    delivery_details.setCompoundDrawables( null, null, img_up, null );
                    images_details.setCompoundDrawables( null, null, img_down, null );
                    request_details.setCompoundDrawables( null, null, img_down, null );
                    noc_refence.setCompoundDrawables( null, null, img_down, null );
                } else {
                    layout_request_details.collapse();
                    layout_request_details.collapse();
                    layout_image.collapse();
                    layout_delivery.collapse();

                    delivery_details.setCompoundDrawables( null, null, img_down, null );
                    noc_refence.setCompoundDrawables( null, null, img_down, null );
                    request_details.setCompoundDrawables( null, null, img_down, null );
                    images_details.setCompoundDrawables( null, null, img_down, null );
                }
            }
        });
        // Leaves the form: hides it, slides the list back in, clears the form fields, scrolls to
        // the last opened row and resets mode and the photo slots. If a post has succeeded, it
        // also reloads the list from offset 0.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                form_content.setVisibility(View.GONE);
                // The list starts one parent width to the right and is animated by minus that
                // width back to 0 over 700 ms. For example, a 1080 px parent moves it from 1080 to
                // 0.
                list_content.setTranslationX(parent.getWidth());
                list_content.setVisibility(View.VISIBLE);
                list_content.animate()
                        .translationXBy(-parent.getWidth())
                        .setDuration(700)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Set the view to visible at start of animation
                                list_content.setVisibility(View.VISIBLE);
                            }
                        });
                date.setText("");
                login_time.setText("");
                logout_time.setText("");
                previous_request_date.setText("");
                previous_request_quantity.setText("");
                remarks_grid.setText("");
                remarks_hybrid.setText("");
                delivery_date.setText("");
                station.setSelection(0);
                refuel_date.setText("");
                luku_units.setText("");
                receipt_number.setText("");
                reference_number.setText("");
                comment.setText("");
                generator.setText("");
                run_hrs.setText("");
                pre_balance.setText("");
                refuel_quantity.setText("");
                // position was set by getBackId. After add_item it still holds the row opened
                // last.
                recyclerview_fuel.scrollToPosition(position);

                mode = 0;
                // A successful postFuel sets changed_status to 1, and nothing in this class sets
                // it back to 0, so later back presses reload too when online.
                if (changed_status == 1) {
                    if (config.isNetworkAvailable())
                    {
                        progress.setVisibility(View.VISIBLE);
                        tm.start();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getItem(0);
                            }
                        }).start();
                    }
                }
                // Clearing images drops photos that were not uploaded. Slot 1 stays visible as the
                // entry point and slots 2 to 4 are hidden again.
                images.clear();
                imgv_1.setImageResource(R.drawable.empty);
                imgv_2.setImageResource(R.drawable.empty);
                imgv_3.setImageResource(R.drawable.empty);
                imgv_4.setImageResource(R.drawable.empty);
                imgv_2.setVisibility(View.GONE);
                imgv_3.setVisibility(View.GONE);
                imgv_4.setVisibility(View.GONE);
                // checkInput(0) re-enables the request fields, clears the current request values
                // and reopens the NOC section, undoing the locks getBackId applied.
                checkInput(mode);
            }
        });
        // Opens a blank form for a new request: mode 0, with fields enabled and cleared by
        // checkInput. When online in mode_post 0, it also loads sites if there are none yet and
        // fetches previous-request data for the current site_id.
        add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list_content.setVisibility(View.GONE);
                // Same slide as the back button, this time for the form: it starts one parent
                // width to the right and ends at 0.
                form_content.setTranslationX(parent.getWidth());
                form_content.animate()
                        .translationXBy(-parent.getWidth())
                        .setDuration(700)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Set the view to visible at start of animation
                                form_content.setVisibility(View.VISIBLE);
                            }
                        });
                mode =0;
                checkInput(mode);
                if(config.isNetworkAvailable()) {
                    progress.setVisibility(View.VISIBLE);
                    tm.start();
                    switch_layout.setVisibility(View.GONE);
                    switch_one.setVisibility(View.GONE);
                    switch_two.setVisibility(View.GONE);

                    gen_layout_one.setVisibility(View.GONE);
                    gen_layout_two.setVisibility(View.GONE);
                    round_top.setVisibility(View.GONE);

                    if (mode_post == 0) {
                        if (config.isNetworkAvailable()) {
                            progress.setVisibility(View.VISIBLE);
                            error_layout.setVisibility(View.GONE);
                            tm.start();
                            // Sites are fetched only while SiteList is empty, so the placeholder
                            // and the sites are not appended a second time.
                            if(SiteList.size() < 1) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSites();
                                    }
                                }).start();
                            }
                            // site_id is whatever the site spinner last stored, and it is null
                            // before any selection.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getPreviousRequest(site_id); //pass site
                                }
                            }).start();
                        }else{
                            error_layout.setVisibility(View.VISIBLE);
                            error_msg.setText("No internet connection, please check and try again or turn on offline mode");
                        }
                    }
                }
                // mode was set to 0 above, so the checkbox is always shown here. getBackId hides
                // it for modes 1 and 2.
                if(mode ==0){
                    emergence_checkbox.setVisibility(View.VISIBLE);
                }else{
                    emergence_checkbox.setVisibility(View.GONE);
                }

            }
        });
        // Slides the search bar in over the header, the same way the form slides in, using the
        // header container's width.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                head_layout.setVisibility(View.GONE);
                search_layout.setTranslationX(ContainerView.getWidth());
                search_layout.animate()
                        .translationXBy(-ContainerView.getWidth())
                        .setDuration(700)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Set the view to visible at start of animation
                                search_layout.setVisibility(View.VISIBLE);
                            }
                        });

            }
        });

        back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                head_layout.setVisibility(View.VISIBLE);
                // Slides the bar back out by one container width. Only when the animation ends is
                // it hidden and its text cleared, and clearing the text fires the search watcher,
                // which refills fuelList from filterfuelList.
                search_layout.animate()
                        .translationXBy(ContainerView.getWidth())
                        .setDuration(700)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Hide the search bar and clear it once the animation ends
                                search_layout.setVisibility(View.GONE);
                                search_text.setText("");
                            }
                        });
                // fuelList is refilled right away so the full list is visible while the animation
                // runs.
                fuelList.clear();
                for(int i=0;i<filterfuelList.size();i++) {
                    fuelList.add(filterfuelList.get(i));
                }
                fuel_adapter.notifyDataSetChanged();
            }
        });
        //listeners
        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every text change. An empty box restores every loaded row; otherwise
                // only rows whose site_name contains the text, ignoring case, are kept. For
                // example, "tow" keeps a row with site_name "Main Tower".
                String text = search_text.getText().toString();
                // The copy is taken before fuelList is cleared and is walked instead of
                // filterfuelList, which stays the unchanged source of all loaded rows.
                ArrayList<Request_fuel_model> yourCopyList = new ArrayList<Request_fuel_model>(filterfuelList);
                fuelList.clear();
                if(text.length()<1) {
                    for(int i=0;i<filterfuelList.size();i++) {
                        fuelList.add(filterfuelList.get(i));
                    }
                }else {
                    text = text.toLowerCase();
                    for(int i=0;i<yourCopyList.size();i++) {
                        if(yourCopyList.get(i).site_name.toLowerCase().contains(text)) {
                            fuelList.add(yourCopyList.get(i));
                        }
                    }
                }
                fuel_adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Save acts on mode. 0 validates and sends or stores a new request, 1 validates and posts
        // refuel details for an approved request, and 2 starts uploading the queued photos one by
        // one.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mode==0) {
                    // self.* reads the fields because the locals declared here use the same names.
                    String site_id = self.site_id;
                    String nocOpId = self.noc_id;
                    String created_date = self.date.getText().toString();
                    String login_time =self.login_time.getText().toString();
                    String logout_time = self.logout_time.getText().toString();
                    // staff_id is sent with the same value as noc_operator_id. access_code carries
                    // code_id, the chosen access code's id rather than its text.
                    String staffId = self.noc_id;
                    String access_code = self.code_id;
                    String current_date = self.current_request_date.getText().toString();
                    String current_quantity = self.current_request_quantity.getText().toString();
                    String remark_grid = self.remarks_grid.getText().toString();
                    String remark_hybrid  = self.remarks_hybrid.getText().toString();
                    String status = "PENDING";
                    // The id is cleared for a new request, and postFuel replaces it with the
                    // server's id when the post succeeds.
                    request_id = "";
                    String user_emai = email;

                    // Checks run in this order and only the first missing value is reported.
                    // site_id, noc_id and code_id must be non-null, which the spinner listeners
                    // ensure once they have run. Login and logout times and both remarks are
                    // optional.
                    if (site_id.length() < 1) {
                        Toast.makeText(context, "Site is required", Toast.LENGTH_SHORT).show();
                    } else if (nocOpId.length() < 1) {
                        Toast.makeText(context, "Noc operator is required", Toast.LENGTH_SHORT).show();
                    } else if (code_id.length() < 1) {
                        Toast.makeText(context, "Access code is required", Toast.LENGTH_SHORT).show();
                    } else if (created_date.length() < 1) {
                        Toast.makeText(context, "Date is required", Toast.LENGTH_SHORT).show();
                    }
                    else if (current_date.length() < 1) {
                        Toast.makeText(context, "Current date is required", Toast.LENGTH_SHORT).show();
                    } else if (current_quantity.length() < 1) {
                        Toast.makeText(context, "Current quantity is required", Toast.LENGTH_SHORT).show();
                    } else if (mode_post == 1) {
                        // With mode_post 1, postFuel is called on the UI thread and takes its
                        // local-save branch, because mode is 0 here.
                        progress.setVisibility(View.VISIBLE);
                        tm.start();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("site_id", site_id);
                            json.put("noc_operator_id", nocOpId);

                            json.put("date", created_date);
                            json.put("login_time", login_time);
                            json.put("logout_time", logout_time);
                            json.put("staff_id", staffId);

                            json.put("access_code", access_code);
                            json.put("current_date", current_date);
                            json.put("current_quantity",current_quantity);
                            json.put("grid_remarks", remark_grid);
                            json.put("hybrid_remarks", remark_hybrid);

                            json.put("status", status);
                            json.put("request_id", request_id);
                            json.put("emergence",emergence);
                            json.put("email", user_emai);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        postFuel(json);

                    } else {

                        // mode is 0 whenever this branch runs, so the switch has only that case.
                        switch (mode) {
                            case 0:
                                // The JSON has the same keys as the offline one. The post runs on
                                // a worker thread, and postFuel's callbacks update the views
                                // through runOnUiThread.
                                if (config.isNetworkAvailable()) {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("site_id", site_id);
                                        json.put("noc_operator_id", nocOpId);

                                        json.put("date", created_date);
                                        json.put("login_time", login_time);
                                        json.put("logout_time", logout_time);
                                        json.put("staff_id", staffId);

                                        json.put("access_code", access_code);
                                        json.put("current_date", current_date);
                                        json.put("current_quantity",current_quantity);
                                        json.put("grid_remarks", remark_grid);
                                        json.put("hybrid_remarks", remark_hybrid);

                                        json.put("status", status);
                                        json.put("request_id", request_id);
                                        json.put("emergence",emergence);
                                        json.put("email", user_emai);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    final JSONObject jsonObject = json;
                                    progress.setVisibility(View.VISIBLE);
                                    tm.start();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            postFuel(jsonObject);
                                        }
                                    }).start();
                                }else{
                                    Toast.makeText(context,"can't save, No internet connection",Toast.LENGTH_SHORT).show();
                                }
                                break;

                        }
                    }
                }else if (mode==1){
                    // json and generators are filled by the branch that matches gen_count, then
                    // sent below only when the request is approved and the device is online.
                    JSONObject json = new JSONObject();
                    JSONArray generators = new JSONArray();

                    // Single generator: delivery date, refuel date, quantity, receipt number with
                    // luku units balance, and a station are required, checked in that order. Each
                    // failure returns before anything is sent.
                    if (gen_count==1){
                        String delivery_dates = self.delivery_date.getText().toString();
                        String refueling_date = self.refuel_date.getText().toString();
                        String luku_unit = self.luku_units.getText().toString();
                        String receipt_number= self.receipt_number.getText().toString();
                        String references_numbers = self.reference_number.getText().toString();
                        String comments = self.comment.getText().toString();
                        String generator_text = self.generator.getText().toString();
                        String run_hrs = self.run_hrs.getText().toString();
                        String balance = self.pre_balance.getText().toString();
                        String quantity = self.refuel_quantity.getText().toString();

                        if (delivery_dates.length() < 1) {
                            Toast.makeText(context, "Delivery date is required", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (refueling_date.length() < 1) {
                            Toast.makeText(context, "Refuel date is required", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        else if (quantity.length() < 1) {
                            Toast.makeText(context, "Refuel quantity  are required", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if (receipt_number.length() < 1 || luku_unit.length() < 1) {
                            Toast.makeText(context, "All fields * are required", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (station_id.equals("0")) {
                            Toast.makeText(context, "station is required", Toast.LENGTH_SHORT).show();
                            return;
                        }else{

                            // Quantity, station id, receipt number, units balance and request_id
                            // go through Integer.valueOf, so each must be plain integer text.
                            try {
                                json.put("delivery_date",delivery_dates);
                                json.put("refueling_date",refueling_date);
                                json.put("refueling_quantity", Integer.valueOf(quantity));
                                json.put("fuel_station_id", Integer.valueOf(station_id));
                                json.put("receipt_number", Integer.valueOf(receipt_number));
                                json.put("comment", comments);
                                json.put("units_balance", Integer.valueOf(luku_unit));
                                json.put("id", Integer.valueOf(request_id));

                                JSONObject generator_station = new JSONObject();
                                generator_station.put("fuel_request_id", Integer.valueOf(request_id));
                                generator_station.put("generator_id", generator_id);
                                // Blank generator values are sent as 0. For example, empty run
                                // hours gives "run_hours": 0.
                                generator_station.put("run_hours",run_hrs.length()>0?Integer.valueOf(run_hrs):0);
                                generator_station.put("balance_before_refuel", balance.length()>0?Integer.valueOf(balance):0);
                                generator_station.put("refueling_quantity", quantity.length()>0?Integer.valueOf(quantity):0);
                                generators.put(generator_station);
                                json.put("generators",generators);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }else if(gen_count > 1){
                        // With two or more generators, only the shared delivery fields and the
                        // first panel's quantity are required. A single toast names the first
                        // generator, and blank values on the second panel go out as 0.
                        String delivery_dates = self.delivery_date.getText().toString();
                        String refueling_date = self.refuel_date.getText().toString();
                        String luku_unit = self.luku_units.getText().toString();
                        String receipt_number= self.receipt_number.getText().toString();
                        String references_numbers = self.reference_number.getText().toString();
                        String comments = self.comment.getText().toString();
                        String generator_text = self.generator.getText().toString();
                        String run_hrs = self.run_hrs.getText().toString();
                        String balance = self.pre_balance.getText().toString();
                        String quantity = self.refuel_quantity.getText().toString();

                        String generators_2 = self.generator_2.getText().toString();
                        String run_hrs_2 = self.run_hrs_2.getText().toString();
                        String balance_2 = self.pre_balance_2.getText().toString();
                        String quantity_2 = self.refuel_quantity_2.getText().toString();

                        if (delivery_dates.length() < 1 || refueling_date.length() < 1
                                || quantity.length() < 1

                                || station_id.equals("0")
                                || receipt_number.length() < 1 || luku_unit.length() < 1) {
                            Toast.makeText(context, "All fields * for "+ generator_text +"  are required", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else{

                            try {
                                json.put("delivery_date",delivery_dates);
                                json.put("refueling_date",refueling_date);

                                json.put("refueling_quantity", Integer.valueOf(quantity));

                                json.put("fuel_station_id", Integer.valueOf(station_id));
                                // This branch sends the receipt number as a Double, so "125" goes
                                // out as 125.0, while the single-generator branch sends an
                                // Integer.
                                json.put("receipt_number", Double.valueOf(receipt_number));
                                json.put("comment", comments);
                                json.put("units_balance", Integer.valueOf(luku_unit));
                                json.put("id", Integer.valueOf(request_id));

                                JSONObject generator_station = new JSONObject();
                                generator_station.put("fuel_request_id", Integer.valueOf(request_id));
                                generator_station.put("generator_id", generator_id);
                                generator_station.put("run_hours", run_hrs.length()>0?Integer.valueOf(run_hrs):0);
                                generator_station.put("balance_before_refuel", balance.length()>0?Integer.valueOf(balance):0);
                                generator_station.put("refueling_quantity", quantity.length()>0?Integer.valueOf(quantity):0);
                                generators.put(generator_station);

                                // generator_id_2 comes from the second generator in the
                                // getPreviousRequest response. A third or later generator is not
                                // sent.
                                JSONObject generator_station_2 = new JSONObject();
                                generator_station_2.put("fuel_request_id", Integer.valueOf(request_id));
                                generator_station_2.put("generator_id", generator_id_2);
                                generator_station_2.put("run_hours", run_hrs_2.length()>0?Integer.valueOf(run_hrs_2):0);
                                generator_station_2.put("balance_before_refuel", balance_2.length()>0?Integer.valueOf(balance_2):0);
                                generator_station_2.put("refueling_quantity", quantity_2.length()>0?Integer.valueOf(quantity_2):0);
                                generators.put(generator_station_2);
                                json.put("generators",generators);
                                // Only the two-generator branch adds emergence to the refuel JSON.
                                json.put("emergence",emergence);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }else{
                        // gen_count 0 means the last lookup found no generators, so the save stops
                        // here.
                        Toast.makeText(context,"You can't change request, no generator available",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only an "APPROVED" request is posted. "COMPLETE" and any other status only
                    // show a message, and a null status does nothing.
                    if (config.isNetworkAvailable()==true) {
                        if(status!=null) {
                            if (status.equals("APPROVED")) {
                                progress.setVisibility(View.VISIBLE);
                                tm.start();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        postFuel(json);
                                    }
                                }).start();
                            } else if (status.equals("COMPLETE")) {
                                Toast.makeText(context, "You can't change completed request", Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(context, "Please wait for Approval", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else{

                        Toast.makeText(context,"can't save, No internet connection",Toast.LENGTH_SHORT).show();
                    }

                }else if (mode==2){
                    // Mode 2 needs a non-empty request_id and at least one queued photo.
                    if (request_id!=null) {
                        if (request_id.equals("")) {
                            Toast.makeText(context, "Error while try to upload image,contact system admin", Toast.LENGTH_SHORT).show();
                        } else if(images.size() < 1 ) {
                            Toast.makeText(context, "No image found, please check and try again", Toast.LENGTH_SHORT).show();
                        }
                        else {

                            if (config.isNetworkAvailable() == true) {

                                if (request_id != null) {
                                    progress.setVisibility(View.VISIBLE);
                                    tm.start();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The last queued photo goes first, with key
                                            // images.size()-1, and postImages sends the next last
                                            // one after each success. For example, with three
                                            // photos the keys 2, 1 and 0 are sent in that order.
                                            File path = new File(images.get(images.size()-1).path);
                                            try {
                                                // Compressor writes a JPEG copy at quality 55, and
                                                // that copy is what gets uploaded. If compression
                                                // fails or memory runs out, nothing is posted and
                                                // the progress bar stays until tm's 20 seconds run
                                                // out.
                                                File compressedImageFile = new Compressor(getActivity())
                                                        .setQuality(55)
                                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                        .compressToFile(path);

                                                postImages(request_id, (images.size()-1),compressedImageFile);
                                                try {
                                                    Thread.sleep(5000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (IOException | OutOfMemoryError | NullPointerException e) {
                                            }
                                        }
                                    }).start();
                                }

                            } else {
                                Toast.makeText(context, "No internet, please check and try again", Toast.LENGTH_SHORT).show();
                            }
                        }


                    }else{
                        Toast.makeText(context, "Error while uknown request", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        // Only the first preview is visible at the start. Putting an image into a box reveals the
        // next one.
        imgv_1.setVisibility(View.VISIBLE);
        imgv_2.setVisibility(View.GONE);
        imgv_3.setVisibility(View.GONE);
        imgv_4.setVisibility(View.GONE);

        // A preview opens the picker only in mode 2, otherwise a toast explains that photos are
        // not allowed yet.
        imgv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode!=2){
                    Toast.makeText(context, "Photo can't added until allowed", Toast.LENGTH_SHORT).show();
                }else {
                    // imageSlot records the tapped box so onActivityResult can put a single picked
                    // image there. Choice 0 opens the system chooser with multiple selection,
                    // answered under SELECT_IMAGE. Any other choice starts ImagePicker, whose list
                    // onActivityResult reads from the "ImagePickerImages" extra.
                    imageSlot=1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.pick_gallery)
                            .setItems(R.array.gallery_array, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The 'which' argument contains the index position of the selected item
                                    if (which==0) {

                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);

                                    }else{
                                        ImagePicker.with(self)
                                                .start();
                                    }
                                }
                            });
                    builder.create();
                    builder.show();
                }
            }
        });
        // Same picker dialog as the first preview, for slot 2.
        imgv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode!=2){
                    Toast.makeText(context, "Photo can't added until allowed", Toast.LENGTH_SHORT).show();
                }else {
                    imageSlot=2;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.pick_gallery)
                            .setItems(R.array.gallery_array, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The 'which' argument contains the index position of the selected item
                                    if (which==0) {

                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);

                                    }else{
                                        ImagePicker.with(self)
                                                .start();
                                    }
                                }
                            });
                    builder.create();
                    builder.show();
                }
            }
        });
        // Same picker dialog as the first preview, for slot 3.
        imgv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode!=2){
                    Toast.makeText(context, "Photo can't added until allowed", Toast.LENGTH_SHORT).show();
                }else {
                    imageSlot=3;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.pick_gallery)
                            .setItems(R.array.gallery_array, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The 'which' argument contains the index position of the selected item
                                    if (which==0) {

                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);

                                    }else{
                                        ImagePicker.with(self)
                                                .start();
                                    }
                                }
                            });
                    builder.create();
                    builder.show();
                }
            }
        });
        // Same picker dialog as the first preview, for slot 4, the last box.
        imgv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode!=2){
                    Toast.makeText(context, "Photo can't added until allowed", Toast.LENGTH_SHORT).show();
                }else {
                    imageSlot=4;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.pick_gallery)
                            .setItems(R.array.gallery_array, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The 'which' argument contains the index position of the selected item
                                    if (which==0) {

                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);

                                    }else{
                                        ImagePicker.with(self)
                                                .start();
                                    }
                                }
                            });
                    builder.create();
                    builder.show();
                }
            }
        });

    }

    public void updateView(ArrayList<Image> images) {
    }

    /**
     * True when id is below the list size. For example, with 3 entries id 2 gives true and id 3
     * gives false. Only the upper bound is checked, so a negative id also gives true.
     */
    public boolean hasIndex(int id,ArrayList<String> array){
        return id < array.size();
    }
    /**
     * Both picker results end the same way. Each path is stored in images with its 0-based slot, a
     * 200 by 200 thumbnail is decoded off the UI thread into that slot's preview, and the next
     * preview is shown. Other request codes, cancelled picks and null data change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // ImagePicker result. A single image goes into the tapped slot. Several images fill
            // slots 1 to 4 from the start whatever the tapped slot, and the loop stops after the
            // fourth.
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
            int pos = 0;
            for (Image imgs : images ){
                // pos is set to the tapped slot only when one image came back. For example,
                // imageSlot 3 gives pos 2, and case 3 fills imgv_3 and shows imgv_4.
                if (images.size() < 2 ){
                    pos = (imageSlot-1);
                }
                // An equal entry is removed before the new one is added. Which entries count as
                // equal is decided by Images.equals.
                self.images.remove(new Images(imgs.getPath(),pos));
                self.images.add(new Images(imgs.getPath(),pos));
                switch (pos+1){
                    case 1:
                        // The decode runs in doInBackground and the bitmap is set in onPostExecute
                        // on the UI thread. A file decodeFile cannot read gives null, which
                        // extractThumbnail passes on, leaving the box without a picture.
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_1.setImageBitmap(result);
                            }
                        }.execute(imgs.getPath());
                        // Revealing the next box lets the user fill the slots in order.
                        imgv_2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return ThumbImage;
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
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return ThumbImage;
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
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_4.setImageBitmap(result);
                            }
                        }.execute(imgs.getPath());
                        // Slot 4 is the last box, so no further preview is revealed.
                        break;
                    default:
                        break;
                }
                // With several images, for example three, the loop fills cases 1, 2 and 3 and pos
                // ends at 3. After a fourth image pos becomes 4 and the loop breaks, so any later
                // images are ignored.
                pos++;
                if (pos > 3 ){
                    break;
                }
            }
        }
        else if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null ) {
            //images picked from the gallery
            ArrayList<String> images = new ArrayList<String>();
            // Gallery result: several picks arrive as ClipData and a single pick as getData.
            if(data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                // At most four picks are taken, one per box, starting at slot 1 whatever imageSlot
                // was.
                for(int i = 0; i < 4 && i < count; i++)
                {
                    Uri imageUri = data.getClipData().getItemAt(i).getUri();

                    String imageEncoded =getImageFilePath(imageUri);
                    // A file with no MediaStore row has no path to upload. The slots fill in
                    // order, so the pick stops there.
                    if (imageEncoded == null) {
                        break;
                    }
                    // pos always equals i: the local path list is empty only before the first
                    // pick, when i is already 0.
                    int pos = i;
                    if (images.size() < 1 ){
                        pos=0;
                    }
                    // The same remove-then-add pair as the ImagePicker path, keyed by path and
                    // slot.
                    self.images.remove(new Images(imageEncoded,pos));
                    self.images.add(new Images(imageEncoded,pos));
                    switch (pos+1){

                        case 1:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... params) {
                                    String msg = params[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    return ThumbImage;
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
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... params) {
                                    String msg = params[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    return ThumbImage;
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
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... params) {
                                    String msg = params[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    return ThumbImage;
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
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... params) {
                                    String msg = params[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    return ThumbImage;
                                }

                                @Override
                                protected void onPostExecute(Bitmap result) {
                                    super.onPostExecute(result);
                                    imgv_4.setImageBitmap(result);
                                }
                            }.execute(imageEncoded);
                            break;
                        default:
                            break;
                    }
                    // images here is the local path list, not the field, and it grows by one for
                    // each pick placed.
                    images.add(imageEncoded);
                }
            } else if(data.getData() != null) {
                // A single pick goes into the tapped slot. For example, imageSlot 2 stores slot
                // index 1, shows the thumbnail in imgv_2 and reveals imgv_3.
                Uri imgUri = data.getData();
                String imageEncoded = getImageFilePath(imgUri);
                // A file with no MediaStore row has no path to upload, so the slot stays as it was.
                if (imageEncoded == null) {
                    return;
                }
                self.images.remove(new Images(imageEncoded,imageSlot-1));
                self.images.add(new Images(imageEncoded,imageSlot-1));
                switch (imageSlot){
                    case 1:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return ThumbImage;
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
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return ThumbImage;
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
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return ThumbImage;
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
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String msg = params[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                imgv_4.setImageBitmap(result);
                            }
                        }.execute(imageEncoded);
                        break;
                    default:
                        break;
                }
                images.add(imageEncoded);
            }
        }
    }
    /**
     * Loads one page of requests starting at offset start and appends it to both fuelList and
     * filterfuelList; start 0 clears both first, so a reload replaces the list. Callers run it on
     * a worker thread, and the result is handled in the listener below.
     */
    private void getItem(int start) {
        String url = config.BASE_URL+"test/fuel/requests/{id}/{start}";
        // noc_id and the offset fill the {id} and {start} parts of the path. For example, id 7 and
        // start 20 ask for .../requests/7/20.
        AndroidNetworking.get(url)
                .addPathParameter("id", noc_id)
                .addPathParameter("start", String.valueOf(start))
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response",response.toString());
                        try {
                            // Clearing happens inside the response, not before the call, so the
                            // old rows stay on screen until the new ones arrive.
                            if (start == 0) {
                                fuelList.clear();
                                filterfuelList.clear();
                            }

                            // A missing "raw" array throws before anything is added. A missing
                            // field on a row throws JSONException part way through, and the rows
                            // parsed before it stay in the lists.
                            JSONArray obj = response.getJSONArray("raw");
                            if (obj.length() > 0) {
                                for (int i = 0; i < obj.length(); i++) {
                                    JSONObject item = obj.getJSONObject(i);
                                    String request_id = item.getString("id");
                                    String noc_login_id = item.getString("noc_login_id");
                                    String power_reading_id = item.getString("power_reading_id");
                                    String date = item.getString("date");
                                    String quantity = item.getString("quantity");
                                    String id = item.getString("id");
                                    String status = item.getString("status");

                                    //creating object of noc login
                                    String grid_remarks = item.getString("grid_remarks");
                                    String hybrid_remarks = item.getString("hybrid_remarks");
                                    // Each row must carry noc_login with a site object inside it,
                                    // plus a power_reading object. These are required, while
                                    // approval and delivery data are optional.
                                    JSONObject noc_login = item.getJSONObject("noc_login");
                                    String noc_date = noc_login.getString("date");
                                    String login_time = noc_login.getString("login_time");
                                    String logout_time = noc_login.getString("logout_time");

                                    String noc_operator_id = noc_login.getString("noc_operator_id");

                                    //creating object of site
                                    JSONObject site = noc_login.getJSONObject("site");
                                    String site_id = site.getString("id");

                                    String code = site.getString("code");
                                    String site_name = site.getString("name");
                                    String region_id = site.getString("region_id");

                                    String grid_status = site.getString("grid_status");
                                    //creating array power_reading
                                    JSONObject power_reading = item.getJSONObject("power_reading");
                                    String access_code = power_reading.getString("access_code");
                                    //records based on time stamp approval
                                    String date_app="",quantity_app="",order_reference="",remarks="";
                                    // Approval values are read only when fuel_request_approval is
                                    // present, not null and has more than one key. Otherwise they
                                    // stay empty strings, which getBackId skips.
                                    if ((item.has("fuel_request_approval")) && (!item.isNull("fuel_request_approval"))) {
                                        JSONObject request_approval = item.getJSONObject("fuel_request_approval");
                                        if(request_approval.length() > 1) {
                                            date_app = request_approval.getString("date");
                                            quantity_app = request_approval.getString("quantity");
                                            order_reference = request_approval.getString("order_reference");
                                            remarks = request_approval.getString("remarks");
                                        }
                                    }
                                    if ((item.has("fuel_request_approval")) && (!item.isNull("fuel_request_approval"))) {
                                        JSONObject request_approval = item.getJSONObject("fuel_request_approval");
                                        if(request_approval.length() > 1) {
                                            date_app = request_approval.getString("date");
                                            quantity_app = request_approval.getString("quantity");
                                            order_reference = request_approval.getString("order_reference");
                                            remarks = request_approval.getString("remarks");
                                        }
                                    }
                                    // Delivery values follow the same rule: present, not null and
                                    // more than one key, else empty strings.
                                    String delivery_id="",delivery_date="",refueling_date="",receipt_number="",comment="",fuel_station_id="";
                                    if ((item.has("fuel_delivery")) && (!item.isNull("fuel_delivery"))) {
                                        JSONObject fuel_delivery = item.getJSONObject("fuel_delivery");
                                        if(fuel_delivery.length() > 1) {
                                            delivery_id = fuel_delivery.getString("id");
                                            delivery_date = fuel_delivery.getString("delivery_date");
                                            refueling_date = fuel_delivery.getString("refueling_date");
                                            receipt_number = fuel_delivery.getString("receipt_number");
                                            comment = fuel_delivery.getString("comment");
                                            fuel_station_id = fuel_delivery.getString("fuel_station_id");
                                        }
                                    }
                                    // Two separate model objects are built from the same values,
                                    // one for the shown list and one for the full list the search
                                    // filter uses.
                                    fuelList.add(new Request_fuel_model(noc_login_id,power_reading_id,date,quantity,id,status,noc_date,login_time,logout_time,noc_operator_id,
                                            site_id,code,site_name,region_id,grid_status,access_code,grid_remarks,hybrid_remarks,request_id,date_app,quantity_app,order_reference,remarks,
                                            delivery_id,delivery_date,refueling_date,receipt_number,comment,fuel_station_id));
                                    filterfuelList.add(new Request_fuel_model(noc_login_id,power_reading_id,date,quantity,id,status,noc_date,login_time,logout_time,noc_operator_id,
                                            site_id,code,site_name,region_id,grid_status,access_code,grid_remarks,hybrid_remarks,request_id,date_app,quantity_app,order_reference,remarks,
                                            delivery_id,delivery_date,refueling_date,receipt_number,comment,fuel_station_id));

                                    fuel_adapter.notifyDataSetChanged();
                                }
                                // A non-empty page stops the timer, the refresh spinner and both
                                // progress bars, and hides any earlier error panel.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        tm.cancel();
                                        mySwipeRefreshLayout.setRefreshing(false);
                                        progress.setVisibility(View.GONE);
                                        load_more.setVisibility(View.GONE);
                                        error_layout.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                // An empty later page (start above 0) leaves the list and every
                                // view unchanged. An empty first page shows a message that no
                                // requests have been sent.
                                if (start == 0) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            tm.cancel();
                                            progress.setVisibility(View.GONE);
                                            load_more.setVisibility(View.GONE);
                                            mySwipeRefreshLayout.setRefreshing(false);
                                            error_layout.setVisibility(View.VISIBLE);
                                            error_msg.setText("No Request you have sent, try to sent again");
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            // On a parse error the spinners stop, and for a first page the error
                            // panel is shown with the administrator message.
                            e.printStackTrace();
                            Log.d("JSONError", e.getMessage());
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    tm.cancel();

                                    progress.setVisibility(View.GONE);
                                    load_more.setVisibility(View.GONE);
                                    mySwipeRefreshLayout.setRefreshing(false);
                                }
                            });
                            if (start == 0) {
                                activity.runOnUiThread(new Runnable() {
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

                    // A non-zero error code comes with the server's body, which is logged. With
                    // code 0, only the detail text is logged and used to pick the message.
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (error.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    tm.cancel();
                                    progress.setVisibility(View.GONE);
                                    load_more.setVisibility(View.GONE);
                                    mySwipeRefreshLayout.setRefreshing(false);

                                }
                            });
                            // For a first page the error panel and message replace the list. Later
                            // pages only stop the spinners.
                            if (start == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        error_layout.setVisibility(View.VISIBLE);
                                        if (recyclerView != null) {
                                            recyclerView.setVisibility(View.GONE);
                                        }
                                        error_msg.setText("Error occured while loading requests, please contact system adminstrator");
                                    }
                                });
                            }
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    tm.cancel();
                                    error_layout.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    mySwipeRefreshLayout.setRefreshing(false);

                                }
                            });
                            if (start == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        tm.cancel();
                                        // "connectionError" and "requestCancelledError" ask the
                                        // user to close and reopen the screen, and any other
                                        // detail asks them to contact an administrator. A null
                                        // detail leaves the message text as it was.
                                        if (error.getErrorDetail() != null){
                                            if(error.getErrorDetail().equals("connectionError") || error.getErrorDetail().equals("requestCancelledError")){
                                                error_msg.setText("Error occured while loading requests, please close and open agian");
                                            }else{
                                                error_msg.setText("Error occured while loading requests, please contact system adminstrator");
                                            }
                                        }
                                    }
                                });
                            }
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });

    }
    /**
     * Sends a request JSON for mode 0 or 1, or stores it locally, then resets the form or returns
     * to the list. mode and mode_post are read when it runs, so they must still match the json the
     * caller built.
     */
    private void postFuel(final JSONObject json) {
        // url stays empty for any mode other than 0 or 1.
        String url = "";
        Log.d("mode", "" + mode);
        // The endpoint depends on mode at send time: 0 stores a new request and 1 records a
        // refuel. Any other mode leaves url empty. A new request with mode_post 1 does not use the
        // url at all; a refuel, which Sync has no endpoint for, is always posted.
        if (self.mode == 0) {
            url = config.BASE_URL + "fuel/store";
        }
        else if (self.mode == 1) {
            url = config.BASE_URL + "refueling/request";
        }
        if (mode_post == 0 || self.mode == 1) {
            // The request carries the TAG tag, so tm's onFinish cancels it if it is still running
            // after 20 seconds.
            AndroidNetworking.post(url)
                    .setTag(TAG)
                    .addJSONObjectBody(json)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            Log.v("response", response.toString());
                            try {

                                //handle data
                                if (response.getString("code").equals("1")) {
                                    // mode is read again when the response arrives. On a mode 0
                                    // success the returned "id" replaces request_id, and the form
                                    // stays open with its current request fields, times and
                                    // remarks cleared and the emergence box unchecked. Site,
                                    // access code and date keep their values.
                                    if(mode ==0 ){
                                        String id = response.getString("id");
                                        request_id = id;
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(context, "successfull saved", Toast.LENGTH_SHORT).show();
                                                changed_status=1;
                                                current_request_date.setText("");
                                                current_request_quantity.setText("");
                                                remarks_hybrid.setText("");
                                                remarks_grid.setText("");
                                                current_request_date.setText("");
                                                self.login_time.setText("");
                                                self.logout_time.setText("");
                                                emergence_checkbox.setChecked(false);
                                                emergence = "0";
                                            }
                                        });
                                    }else{
                                        // changed_status is set before back.performClick runs on
                                        // the UI thread, so the back handler also reloads the list
                                        // when online.
                                        changed_status=1;
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                progress.setVisibility(View.VISIBLE);
                                                error_layout.setVisibility(View.GONE);
                                                tm.start();
                                                back.performClick();
                                                Toast.makeText(context, "successfull saved", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        getItem(0);
                                    }
                                } else {
                                    // Any code other than "1" is reported as a failed save, and
                                    // the form keeps its values.
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(context, "failed to be saved", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A response without "code", or a mode 0 success without "id",
                                // ends up here.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, "system error, contact system admin", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // The timer and progress bar are cleared after every response,
                            // whatever its code.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    tm.cancel();
                                    progress.setVisibility(View.GONE);
                                }
                            });

                        }

                        @Override
                        public void onError(@NonNull ANError error) {
                            // handle error
                            if (error.getErrorCode() != 0) {
                                Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                                Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                                Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                            } else {
                                Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                            }
                            // Both kinds of error end the same way for the user: timer stopped,
                            // progress hidden and a generic message.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    tm.cancel();
                                    progress.setVisibility(View.GONE);
                                    Toast.makeText(context, "system error, contact system admin", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    });
        } else {
            // Offline mode keeps a new request's JSON text locally under "fuel" instead of posting
            // it. This branch touches views directly, so it has to run on the UI thread, which is
            // why the offline save calls postFuel without a worker thread.
            String datas = json.toString();
            //save data locally
            boolean checkdata = sendData.saveUserInfo("fuel", datas);
            // The form is cleared only when the local save reports success. On failure no message
            // is shown, and progress stays until tm finishes, since the caller started it.
            if (checkdata == true) {
                progress.setVisibility(View.GONE);
                tm.cancel();
                current_request_date.setText("");
                current_request_quantity.setText("");
                remarks_hybrid.setText("");
                remarks_grid.setText("");
                current_request_date.setText("");
                self.login_time.setText("");
                self.logout_time.setText("");
                Toast.makeText(context, "successfull saved", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Uploads one photo as the multipart fields image, id and key. On code "1" it frees the slot
     * named by the response's key and sends the next queued photo, so one Save in mode 2 works
     * through all of images. Inside the listener, the key from the response shadows the parameter.
     */
    private void postImages(String id,final int key,File path) {
        Log.d("Request_id",id);
        String url = config.BASE_URL+"upload/fuel/images";
        AndroidNetworking.upload(url)
                .addMultipartFile("image",path)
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
                            int key = response.getInt("key");
                            if (code.equals("1")) {
                                // key is 0-based and the cases are 1-based, so key 1 selects case
                                // 2 and clears imgv_2. A key outside 0 to 3 clears nothing, but
                                // the chain below still continues.
                                switch (key+1){
                                    case 1:
                                        try {
                                            imgv_1.setImageResource(R.drawable.empty);
                                            // remove(key) removes by position because key is an
                                            // int. When the server echoes the key it was sent,
                                            // that index is the last entry, the one just uploaded.
                                            // A single remaining entry is cleared outright.
                                            if (images.size() == 1){
                                                images.clear();
                                            }else{
                                                images.remove(key);
                                            }
                                            // Once nothing is queued, every preview after the
                                            // first is blanked and hidden.
                                            if (images.size() < 1){
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_4.setImageResource(R.drawable.empty);
                                                imgv_2.setVisibility(View.GONE);
                                                imgv_3.setVisibility(View.GONE);
                                                imgv_4.setVisibility(View.GONE);
                                            }


                                            // Only case 1 shows the success toast and hides
                                            // progress. In the other cases progress stays until
                                            // the chain reaches key 0 or tm runs out.
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(context, "successfull uploaded", Toast.LENGTH_SHORT).show();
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
                                            if (images.size() == 1){
                                                images.clear();
                                            }else{
                                                images.remove(key);
                                            }
                                            if (images.size() < 1){
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_4.setImageResource(R.drawable.empty);
                                                imgv_2.setVisibility(View.GONE);
                                                imgv_3.setVisibility(View.GONE);
                                                imgv_4.setVisibility(View.GONE);
                                                imgv_1.setVisibility(View.VISIBLE);
                                            }
                                            // imgv_2 is blanked and hidden after the list check,
                                            // so it ends hidden in either case.
                                            imgv_2.setImageResource(R.drawable.empty);
                                            imgv_2.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 3:
                                        try {
                                            if (images.size() == 1){
                                                images.clear();
                                            }else{
                                                images.remove(key);
                                            }
                                            if (images.size() < 1){
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_4.setImageResource(R.drawable.empty);
                                                imgv_2.setVisibility(View.GONE);
                                                imgv_3.setVisibility(View.GONE);
                                                imgv_4.setVisibility(View.GONE);
                                                imgv_1.setVisibility(View.VISIBLE);
                                            }
                                            imgv_3.setImageResource(R.drawable.empty);
                                            imgv_3.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 4:
                                        try {
                                            if (images.size() == 1){
                                                images.clear();
                                            }else{
                                                images.remove(key);
                                            }
                                            if (images.size() < 1){
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_4.setImageResource(R.drawable.empty);
                                                imgv_2.setVisibility(View.GONE);
                                                imgv_3.setVisibility(View.GONE);
                                                imgv_4.setVisibility(View.GONE);
                                                imgv_1.setVisibility(View.VISIBLE);
                                            }
                                            imgv_4.setImageResource(R.drawable.empty);
                                            imgv_4.setVisibility(View.GONE);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // upload the next queued image, if any
                                if (images.size() > 0) {
                                    // The next upload again takes the last entry. For example,
                                    // after key 2 succeeds with three photos queued, key 1 goes
                                    // next on a new worker thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File path = new File(images.get(images.size() - 1).path);

                                            try {
                                                File compressedImageFile = new Compressor(getActivity())
                                                        .setQuality(55)
                                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                        .compressToFile(path);
                                                // request_id is read from the field here, so it must
                                                // not change while the chain is running.
                                                postImages(request_id, images.size() - 1, compressedImageFile);
                                                try {
                                                    Thread.sleep(5000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (IOException | OutOfMemoryError | NullPointerException e) {
                                            }
                                        }
                                    }).start();
                                }
                            } else {
                                // A code other than "1" stops the chain, and the remaining photos
                                // stay in images for another Save.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, "failed to be uploaded", Toast.LENGTH_SHORT).show();
                                        progress.setVisibility(View.GONE);
                                        tm.cancel();
                                    }
                                });

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "system error while uploading file", Toast.LENGTH_SHORT).show();
                                    progress.setVisibility(View.GONE);
                                    tm.cancel();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (error.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());

                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        // A failed upload also stops the chain and keeps the unsent photos in
                        // images.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "system error while uploading file", Toast.LENGTH_SHORT).show();
                                progress.setVisibility(View.GONE);
                                tm.cancel();
                            }
                        });

                    }
                });

    }

    /**
     * Fetches the sites and access codes for noc_id. A blank placeholder Site and AccessCode are
     * added first so the spinners start with nothing chosen. Access codes are read only when at
     * least one site came back.
     */
    private void getSites() {
        // The {id} part of the path is filled with noc_id, as in getItem.
        String url = config.BASE_URL+"test/fuel/sites/list/{id}";
        AndroidNetworking.get(url)
                .addPathParameter("id", noc_id)
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {


                            // A response without "sites" throws before any placeholder is added.
                            JSONArray obj = response.getJSONArray("sites");
                            // siteList, the lower-case list, is cleared. SiteList is not, and
                            // add_item calls getSites only while SiteList is empty.
                            siteList.clear();
                            // The placeholders are added whether or not any site came back, so an
                            // empty "sites" array still leaves one blank entry in each list.
                            SiteList.add(new Site("","","","",""));
                            CodeList.add(new AccessCode("",""));
                            if (obj.length() > 0) {
                                for (int i = 0; i < obj.length(); i++) {
                                    JSONObject item = obj.getJSONObject(i);
                                    String name = item.getString("name");
                                    String tx_status = item.getString("tx_status");
                                    String region= item.getString("region_id");

                                    String marketing_category = item.getString("marketing_category");
                                    String code = item.getString("code");
                                    String shelter_type = item.getString("shelter_type");

                                    String id = item.getString("id");
                                    String grid_status = item.getString("grid_status");
                                    String cell_type = item.getString("cell_type");
                                    String mtsa_passive_category = item.getString("mtsa_passive_category");

                                    SiteList.add(new Site(name,region,grid_status,id,code));
                                    // Each site id is added to siteIds in SiteList order, one
                                    // place behind its spinner position because of the
                                    // placeholder. getBackId relies on that offset.
                                    siteIds.add(id);
                                }
                                adapter_site.notifyDataSetChanged();
                                // A missing "accesscodes" array throws after the sites are in, so
                                // CodeList keeps only its placeholder.
                                JSONArray obj2 = response.getJSONArray("accesscodes");
                                for (int j = 0; j < obj2.length(); j++) {
                                    JSONObject itemi = obj2.getJSONObject(j);
                                    String id = itemi.getString("id");
                                    String noc_login_id= itemi.getString("noc_login_id");
                                    String access_code = itemi.getString("access_code");
                                    String type = itemi.getString("type");
                                    String remarks = itemi.getString("remarks");

                                    // Access codes follow the placeholder in server order. The
                                    // site listener pairs them with sites by position.
                                    CodeList.add(new AccessCode(access_code,id));
                                    accessCodeTexts.add(access_code);
                                }
                                adapter_code.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The timer and progress bar are cleared after every response, including
                        // one that failed to parse.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                tm.cancel();
                                progress.setVisibility(View.GONE);
                            }
                        });

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (error.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());

                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        // A network failure stops the timer, hides progress and shows a short
                        // message. SiteList and CodeList stay as they were.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                tm.cancel();
                                Toast.makeText(context,"error while load data",Toast.LENGTH_SHORT).show();
                                progress.setVisibility(View.GONE);
                            }
                        });

                    }
                });

    }
    /**
     * Posts site_id. When the code is "1", it fills in the previous date and quantity, sets up one
     * or two generator panels and refills stationList with the fuel stations.
     */
    private void getPreviousRequest(final String id) {
        String url = config.BASE_URL+"fuel/search/previousdate";
        // site_id is sent as a form body field, not in the path.
        AndroidNetworking.post(url)
                .addBodyParameter("site_id", id)
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        try {
                            // Any code other than "1" leaves the previous-request fields,
                            // generators and stations as they were and only hides progress.
                            String code = response.getString("code");
                            if (code.equals("1")) {
                                JSONObject item = response.getJSONObject("previous_request_date");
                                final String request_id = item.getString("id");
                                String noc_login_id = item.getString("noc_login_id");
                                String power_reading_id = item.getString("power_reading_id");
                                // The previous date comes from the top-level
                                // "previous_request_data" field, while the quantity comes from the
                                // nested previous_request_date object.
                                final String date = response.getString("previous_request_data");
                                final String quantity = item.getString("quantity");
                                JSONObject gen = response.getJSONObject("gen");
                                final JSONArray generator = gen.getJSONArray("generators");
                                // gen_count is kept for the Save button, which picks its mode 1
                                // branch from it.
                                gen_count = generator.length();
                                // With no generators every panel and switch stays hidden, and a
                                // mode 1 save refuses to send.
                                if (gen_count < 1){
                                    gen_layout_two.setVisibility(View.GONE);
                                    gen_layout_one.setVisibility(View.GONE);
                                    switch_layout.setVisibility(View.GONE);
                                    switch_one.setVisibility(View.GONE);
                                    switch_two.setVisibility(View.GONE);
                                    round_top.setVisibility(View.GONE);

                                }
                                for (int i =0; i<generator.length();i++){
                                    final JSONObject generator_item = generator.getJSONObject(i);
                                    if (generator.length() > 0){
                                        final int generator_id = generator_item.getInt("id");
                                        generator_name = generator_item.getString("name");
                                        final int finalI = i;
                                        // With two or more generators, the switch buttons and a
                                        // bordered card are shown. finalI 0 fills the first panel
                                        // and 1 the second, so a third generator only overwrites
                                        // generator_name.
                                        if (generator.length() > 1){
                                            // The panel setup runs on the UI thread once per
                                            // generator. Each run redraws the same visible state
                                            // and binds the two switch buttons to the same
                                            // listeners again, while finalI decides which panel's
                                            // fields it fills.
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    round_top.setVisibility(View.VISIBLE);
                                                    gen_layout_two.setVisibility(View.GONE);
                                                    gen_layout_one.setVisibility(View.VISIBLE);

                                                    switch_layout.setVisibility(View.VISIBLE);
                                                    switch_one.setVisibility(View.VISIBLE);
                                                    switch_two.setVisibility(View.VISIBLE);
                                                    // setBackground exists only from API 16
                                                    // (JELLY_BEAN), so older devices use
                                                    // setBackgroundDrawable.
                                                    if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN) {
                                                        switch_one.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_style));
                                                        switch_one.setTextColor(Color.parseColor("#000000"));
                                                        switch_two.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_style_5));
                                                        switch_two.setTextColor(Color.parseColor("#ffffff"));
                                                        gen_layout_one.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.border_2));
                                                        gen_layout_two.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.border_2));
                                                        round_top.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.border_2));

                                                    }else {
                                                        switch_one.setBackground(ContextCompat.getDrawable(context, R.drawable.button_style));
                                                        switch_one.setTextColor(Color.parseColor("#000000"));
                                                        switch_two.setBackground(ContextCompat.getDrawable(context, R.drawable.button_style_5));
                                                        switch_two.setTextColor(Color.parseColor("#ffffff"));
                                                        round_top.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.border_2));
                                                        gen_layout_one.setBackground(ContextCompat.getDrawable(context, R.drawable.border_2));
                                                        gen_layout_two.setBackground(ContextCompat.getDrawable(context, R.drawable.border_2));
                                                    }

                                                    if (finalI == 0) {
                                                        self.generator_id =  generator_id;
                                                        self.generator.setText(generator_name);
                                                        switch_one.setText(generator_name);
                                                    } else if (finalI == 1) {
                                                        self.generator_id_2 =  generator_id;
                                                        self.generator_2.setText(generator_name);
                                                        switch_two.setText(generator_name);
                                                    }
                                                    // switch_one shows the first panel and swaps the
                                                    // button styles, so the active button gets
                                                    // button_style with black text and the other
                                                    // button_style_5 with white text.
                                                    switch_one.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            gen_layout_one.setVisibility(View.VISIBLE);
                                                            gen_layout_two.setVisibility(View.GONE);
                                                            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN) {
                                                                switch_one.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_style));
                                                                switch_one.setTextColor(Color.parseColor("#000000"));
                                                                switch_two.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_style_5));
                                                                switch_two.setTextColor(Color.parseColor("#ffffff"));

                                                            }else {
                                                                switch_one.setBackground(ContextCompat.getDrawable(context, R.drawable.button_style));
                                                                switch_one.setTextColor(Color.parseColor("#000000"));
                                                                switch_two.setBackground(ContextCompat.getDrawable(context, R.drawable.button_style_5));
                                                                switch_two.setTextColor(Color.parseColor("#ffffff"));
                                                            }

                                                        }
                                                    });
                                                    // switch_two does the reverse: it shows the second
                                                    // panel and gives itself the active style.
                                                    switch_two.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            gen_layout_one.setVisibility(View.GONE);
                                                            gen_layout_two.setVisibility(View.VISIBLE);

                                                            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN) {
                                                                switch_two.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_style));
                                                                switch_two.setTextColor(Color.parseColor("#000000"));
                                                                switch_one.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_style_5));
                                                                switch_one.setTextColor(Color.parseColor("#ffffff"));
                                                            }else {
                                                                switch_two.setBackground(ContextCompat.getDrawable(context, R.drawable.button_style));
                                                                switch_two.setTextColor(Color.parseColor("#000000"));
                                                                switch_one.setBackground(ContextCompat.getDrawable(context, R.drawable.button_style_5));
                                                                switch_one.setTextColor(Color.parseColor("#ffffff"));
                                                            }

                                                        }
                                                    });
                                                }
                                            });
                                        }else{
                                            // A single generator shows the first panel with no
                                            // borders and hides switch_layout. Its id and name go
                                            // to the first generator fields.
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    round_top.setVisibility(View.VISIBLE);
                                                    gen_layout_two.setVisibility(View.GONE);
                                                    gen_layout_one.setVisibility(View.VISIBLE);
                                                    gen_layout_one.setBackground(null);
                                                    gen_layout_two.setBackground(null);
                                                    round_top.setBackground(null);
                                                    switch_layout.setVisibility(View.GONE);
                                                    switch_one.setVisibility(View.VISIBLE);
                                                    switch_two.setVisibility(View.VISIBLE);
                                                    self.generator_id = generator_id;
                                                    self.generator.setText(generator_name);
                                                }
                                            });
                                        }
                                    }else{
                                        round_top.setVisibility(View.GONE);
                                        gen_layout_two.setVisibility(View.GONE);
                                        gen_layout_one.setVisibility(View.GONE);
                                        switch_layout.setVisibility(View.GONE);
                                    }
                                }
                                // A missing "fuel_stations" array throws after the generator
                                // panels are set up, leaving stationList and the previous-request
                                // fields unchanged.
                                JSONArray station = response.getJSONArray("fuel_stations");
                                // stationList is cleared and refilled in response order. The
                                // adapter is told afterwards, together with the previous-request
                                // fields, on the UI thread.
                                stationList.clear();
                                for(int i = 0;i <station.length();i++){
                                    JSONObject station_item = station.getJSONObject(i);
                                    String id_station = station_item.getString("id");
                                    String name_station = station_item.getString("name");

                                    stationList.add(new Station(name_station,id_station));
                                }
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        previous_request_quantity.setText(quantity);
                                        previous_request_date.setText(date);
                                        adapter_station.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Progress is hidden after every response. tm is not cancelled here, so
                        // its onFinish can still run later.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (error.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        // A failed lookup only hides progress, and the form keeps its earlier
                        // previous-request values and panels.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });

                    }
                });

    }

    /**
     * Opens an existing request in the form. It stores position, mode, request id and status, then
     * selects the matching site and access code and copies the request's stored values into the
     * fields. Finally it locks the request fields, reloads generators and stations for the site,
     * and lets checkInput set the final enabled state for mode_edit.
     */
    public void getBackId(Request_fuel_model data,int listPosition,int mode_edit){
        position = listPosition;
        mode = mode_edit;
        this.request_id = data.fuel_request_id;
        this.status = data.status;

        // siteIds holds site ids in SiteList order without the blank placeholder, so a match at
        // index 0 is spinner position 1. accessCodeTexts holds the access codes the same way.
        int pos = siteIds.indexOf(data.site_id);
        // A site id not found in siteIds leaves the site spinner where it was. If the selection
        // does change, the spinner's own listener also starts a getPreviousRequest for that site.
        if(pos > -1) {
            int real_pos = pos+1;
            site_spinner.setSelection(real_pos);
        }
        // The access code is matched by its text, and the first match wins when two codes share a
        // text.
        int pos2 = accessCodeTexts.indexOf(data.access_code);
        if (pos2 > -1){
            access_code.setSelection(pos2 + 1);
        }
        // A value is copied only when it is longer than one character and is not the text "null",
        // which org.json's getString returns for a JSON null. A one-character value such as a
        // quantity of "5" is skipped as well, and the field keeps its text.
        if (data.date_app.length() > 1 && !data.date_app.equals("null")){
            current_request_date.setText(data.date_app);
        }
        if (data.quantity_app.length() > 1 && !data.quantity_app.equals("null")){
            current_request_quantity.setText(data.quantity_app);
        }
        // A known order reference also locks reference_number, although checkInput below decides
        // its final enabled state.
        if (data.order_reference.length() > 1 && !data.order_reference.equals("null")){
            reference_number.setEnabled(false);
            reference_number.setText(data.order_reference);
        }

        // noc_date is checked only for length, so the text "null" would be copied into date.
        if (data.noc_date.length() > 1){
            date.setText(data.noc_date);
        }

        if(data.login_time.length() > 1 && !data.login_time.equals("null")){
            login_time.setText(data.login_time);
        }

        if(data.logout_time.length() > 1 && !data.logout_time.equals("null")){
            logout_time.setText(data.logout_time);
        }

        if( data.date.length() > 1 && !data.date.equals("null")){
            previous_request_date.setText(data.date);
        }
        if(data.quantity.length() > 1 && !data.quantity.equals("null")){
            previous_request_quantity.setText(data.quantity);
        }

        if(data.grid_remark.length() > 1 && !data.grid_remark.equals("null")){
            remarks_grid.setText(data.grid_remark);
        }

        if(data.hybrid_remark.length() > 1 && !data.hybrid_remark.equals("null")){
            remarks_hybrid.setText(data.hybrid_remark);
        }
        //delivery
        if(data.delivery_date.length() > 1 && !data.delivery_date.equals("null")){
            delivery_date.setText(data.delivery_date);
        }
        if(data.refueling_date.length() > 1 && !data.refueling_date.equals("null")){
            refuel_date.setText(data.refueling_date);
        }
        if(data.receipt_number.length() > 1 && !data.receipt_number.equals("null")){
            receipt_number.setText(data.receipt_number);
        }
        if(data.comment.length() > 1 && !data.comment.equals("null")){
            comment.setText(data.comment);
        }
        // The station is matched by id, the last match wins, and no match selects position 0.
        // stationList holds what the previous getPreviousRequest response put there, because the
        // reload for this site only starts below.
        if (data.fuel_station_id != null && !data.fuel_station_id.equals("null")){
            if (data.fuel_station_id.length() > 0){
                int sta_pos= 0;
                for (int i =0; i< stationList.size();i++){
                    if (data.fuel_station_id.equals(stationList.get(i).id)){
                        sta_pos = i;
                    }
                }
                station.setSelection(sta_pos);
            }
        }
        // These locks are applied before checkInput, which re-enables the request fields when mode
        // is 0.
        previous_request_quantity.setEnabled(false);
        remarks_grid.setEnabled(false);
        remarks_hybrid.setEnabled(false);
        current_request_date.setEnabled(false);
        current_request_quantity.setEnabled(false);
        site_spinner.setEnabled(false);
        access_code.setEnabled(false);
        date.setEnabled(false);
        login_time.setEnabled(false);
        previous_request_date.setEnabled(false);
        logout_time.setEnabled(false);
        // The generator panels stay hidden until getPreviousRequest for this row's site reports
        // its generators.
        if (config.isNetworkAvailable()) {
            progress.setVisibility(View.VISIBLE);
            tm.start();
            switch_layout.setVisibility(View.GONE);
            switch_one.setVisibility(View.GONE);
            switch_two.setVisibility(View.GONE);

            gen_layout_one.setVisibility(View.GONE);
            gen_layout_two.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getPreviousRequest(data.site_id);
                }
            }).start();
        }
        // The emergence checkbox only applies to new requests, so it is hidden for modes 1 and 2.
        if(mode ==0){
            emergence_checkbox.setVisibility(View.VISIBLE);
        }else{
            emergence_checkbox.setVisibility(View.GONE);
        }
        // checkInput runs last, so its enabled states override what was set above, and in mode 0
        // so does its clearing of the current request and remark fields.
        checkInput(mode);
    }
    /**
     * Sets which fields can be edited and which section is open for the given mode. Any mode other
     * than 0, 1 or 2 changes nothing.
     */
    public void checkInput(int mode){
        // Mode 0 is a new request: request fields are enabled and the current request values
        // cleared, delivery fields are locked, and the NOC section is opened.
        if (mode == 0){
            previous_request_date.setEnabled(true);
            previous_request_quantity.setEnabled(true);
            current_request_date.setEnabled(true);
            current_request_quantity.setText("");
            current_request_quantity.setEnabled(true);
            current_request_date.setText("");
            remarks_grid.setEnabled(true);
            remarks_grid. setText("");
            remarks_hybrid.setEnabled(true);
            remarks_hybrid.setText("");
            site_spinner.setEnabled(true);
            noc_spinner.setEnabled(true);
            access_code.setEnabled(true);
            date.setEnabled(true);
            login_time.setEnabled(true);
            logout_time.setEnabled(true);
            //delivery
            delivery_date.setEnabled(false);
            station.setEnabled(false);
            refuel_date.setEnabled(false);
            luku_units.setEnabled(false);
            receipt_number.setEnabled(false);
            reference_number.setEnabled(false);
            comment.setEnabled(false);
            generator.setEnabled(false);
            run_hrs.setEnabled(false);

            pre_balance.setEnabled(false);
            refuel_quantity.setEnabled(false);



            layout_image.collapse();
            layout_noc_refence.expand();
            layout_request_details.collapse();
            layout_delivery.collapse();

            noc_refence.setCompoundDrawables( null, null, img_down, null );
            // This second call replaces the first, so noc_refence ends with the up arrow.
            noc_refence.setCompoundDrawables( null, null, img_up, null );
            request_details.setCompoundDrawables( null, null, img_down, null );
            images_details.setCompoundDrawables( null, null, img_down, null );

        }else if (mode==1){
            // Mode 1 locks the request fields. The delivery fields open only for an "APPROVED"
            // status, and status must be non-null here.
            previous_request_date.setEnabled(false);
            previous_request_quantity.setEnabled(false);
            current_request_date.setEnabled(false);
            current_request_quantity.setEnabled(false);
            remarks_grid.setEnabled(false);
            remarks_hybrid.setEnabled(false);

            site_spinner.setEnabled(false);
            noc_spinner.setEnabled(false);
            access_code.setEnabled(false);
            date.setEnabled(false);
            login_time.setEnabled(false);
            logout_time.setEnabled(false);

            // The second generator's fields are enabled in no branch here; they are only locked in
            // the else branch.
            if (status.equals("APPROVED")){
                delivery_date.setEnabled(true);
                station.setEnabled(true);
                refuel_date.setEnabled(true);
                luku_units.setEnabled(true);
                receipt_number.setEnabled(true);
                reference_number.setEnabled(true);
                comment.setEnabled(true);
                generator.setEnabled(true);
                run_hrs.setEnabled(true);
                pre_balance.setEnabled(true);
                refuel_quantity.setEnabled(true);
            }else{
                delivery_date.setEnabled(false);
                station.setEnabled(false);
                refuel_date.setEnabled(false);
                luku_units.setEnabled(false);
                receipt_number.setEnabled(false);
                reference_number.setEnabled(false);
                comment.setEnabled(false);
                generator.setEnabled(false);
                run_hrs.setEnabled(false);
                pre_balance.setEnabled(false);
                refuel_quantity.setEnabled(false);
                //gen2
                generator_2.setEnabled(false);
                run_hrs_2.setEnabled(false);
                pre_balance_2.setEnabled(false);
                refuel_quantity_2.setEnabled(false);
            }



            // The delivery section is opened. Of the two calls on noc_refence, the second wins, so
            // its arrow ends down.
            layout_image.collapse();
            layout_noc_refence.collapse();
            layout_request_details.collapse();
            layout_delivery.expand();

            noc_refence.setCompoundDrawables( null, null, img_up, null );
            noc_refence.setCompoundDrawables( null, null, img_down, null );
            request_details.setCompoundDrawables( null, null, img_down, null );
            images_details.setCompoundDrawables( null, null, img_down, null );
        }else if (mode==2){
            // Mode 2 locks every field and opens the image section. The delivery section is left
            // as it was.
            previous_request_date.setEnabled(false);
            previous_request_quantity.setEnabled(false);
            current_request_date.setEnabled(false);
            current_request_quantity.setEnabled(false);
            remarks_grid.setEnabled(false);
            remarks_hybrid.setEnabled(false);

            site_spinner.setEnabled(false);
            noc_spinner.setEnabled(false);
            access_code.setEnabled(false);
            date.setEnabled(false);
            login_time.setEnabled(false);
            logout_time.setEnabled(false);
            delivery_date.setEnabled(false);
            station.setEnabled(false);
            refuel_date.setEnabled(false);
            luku_units.setEnabled(false);
            receipt_number.setEnabled(false);
            reference_number.setEnabled(false);
            comment.setEnabled(false);
            generator.setEnabled(false);
            run_hrs.setEnabled(false);
            pre_balance.setEnabled(false);
            refuel_quantity.setEnabled(false);

            layout_image.expand();
            layout_noc_refence.collapse();
            layout_request_details.collapse();

            noc_refence.setCompoundDrawables( null, null, img_up, null );
            request_details.setCompoundDrawables( null, null, img_down, null );
            images_details.setCompoundDrawables( null, null, img_down, null );
        }
    }
    /**
     * Resolves a picker URI to a file path. The text after the last ':' in the URI path is treated
     * as a MediaStore image id, for example "/document/image:1234" gives id "1234", and the DATA
     * column for that id is read. It returns null when the query gives no cursor or no row.
     */
    public String getImageFilePath(Uri uri) {
        String imagePath = null;

        ArrayList<String> images = new ArrayList<String>();
        // Only the URI path is used, not its authority. A path without ':' becomes the id whole,
        // so "/external/images/media/57" queries for that full text.
        File file = new File(uri.getPath());
        String[] filePath = file.getPath().split(":");
        String image_id = filePath[filePath.length - 1];

        // Only the external images table is queried, so a picked file without a row there gives no
        // path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null);
        // A null cursor and an empty cursor both give null, and a non-null cursor is closed either
        // way.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }

        return imagePath;
    }
    /**
     * Great-circle distance in kilometres between two points given in degrees, by the haversine
     * formula. lat1 and lon1 are boxed, so passing null throws NullPointerException when they are
     * unboxed.
     */
    public double distance(final Double lat1, final Double lon1,
                           final double lat2, final double lon2) {
        double R = 6367.0f; // Earth radius in km
        // Both float literals are exact, so the factor is π/180 in double precision.
        double deg_to_rad = Math.PI / 180.0f;

        // Only the differences are converted here. The cosines below convert each latitude
        // themselves.
        double dLat = (lat1 - lat2) * deg_to_rad;
        double dLon = (lon1 - lon2) * deg_to_rad;

        // a is the haversine of the central angle. For example, two points on the equator one
        // degree of longitude apart give dLon 0.017453 and a of about 7.615e-5.
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(lat2 * deg_to_rad) * Math.cos(lat1 * deg_to_rad) * Math.pow(Math.sin(dLon / 2), 2);

        // c is the central angle in radians. For the example, 2·atan2(0.0087265, 0.99996) is about
        // 0.017453.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Multiplying by R gives the distance: about 6367 × 0.017453 ≈ 111.1 km for the one-degree
        // example.
        return R * c;
    }
}
