/*
 * Runs a screen with two panes: a list of earlier spare requests, loaded from the server page by
 * page, and a form that builds a new request from a site, a TT code, a date and spare items. The
 * items are held in spareArrayList and mirrored as TableLayout rows. onActivityCreated reads the
 * user record, wires every listener, then starts getSites and getRequest(0) on worker threads.
 * Save hands the form to postSpare, which posts it when mode_post is 0 and stores it locally
 * through sendData when it is 1. After getBackId sets mode 1, save instead uploads picked images
 * one by one through postImages.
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
import android.os.Build;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpareFragment extends Fragment {
    LinearLayout error_layout;
    /**
     * Filter for config.mBroadcastStringAction; built in onCreate and reused by onResume to
     * register mReceiver again.
     */
    private IntentFilter mIntentFilter;
    /**
     * Host activity saved in onAttach; used to register the receiver and to post work to the UI
     * thread from worker threads and network callbacks.
     */
    Activity activity;
    ImageView error_img;
    TextView error_msg;
    ProgressBar progress, load_more;
    TableLayout table;
    ImageButton back, next, delete, search_btn, back_search, previous, add_item;
    /**
     * Last position from mReceiver. They stay null until the first broadcast arrives; distance
     * takes Double parameters, and unboxing a null Double there throws NullPointerException.
     */
    Double lat, longt;
    RecyclerView recyclerView, recyclerview_spare;
    EditText quantity, issue, name, serial, remark, search_tx, search_text, request_date, unit_price;

    /**
     * Created in onActivityCreated before any load starts; loads and uploads start it and their
     * success or error paths cancel it. Listeners that call tm.start() rely on it having been
     * created.
     */
    CountDownTimer tm;
    /**
     * Copy of user_id used as the {id} path parameter of getSites and getRequest.
     */
    String noc_id;

    /**
     * requestList is what spare_adapter displays and may be a filtered subset; filterrequestList
     * keeps every request loaded so far, feeds the search filter and gives the paging offset.
     */
    private List<Request_spare_model> requestList = new ArrayList<>();
    ArrayList<Request_spare_model> filterrequestList = new ArrayList<>();
    /**
     * mode_post comes from column 8 of the user record: 0 sends the form to the server, 1 saves it
     * through sendData and, when offline, loads sites from local records. mode is 0 for a new
     * request and 1 after getBackId picks an existing one, which turns save into image upload.
     * spare_reference indexes spareArrayList; change_update becomes 1 after an online save so that
     * back reloads the list.
     */
    int mode_post, spare_reference, mode, change_update;
    /**
     * TAG tags image uploads and is the tag the timer and the pane switches cancel; emergence is
     * sent as the string "1" or "0".
     */
    String TAG = "site", emergence = "0";
    /**
     * site_id and code_tt_id come from the spinner listeners; request_id is set by a successful
     * online save or by getBackId and is the id sent with each image.
     */
    String site_id, code_tt_id, request_id, user_id;
    File mediaStorageDir;
    LinearLayout search_layout, head_layout;
    FrameLayout ContainerView, parent;

    /**
     * spareArrayList item i is shown by table child i + 1, child 0 being the header row.
     */
    ArrayList<Spare> spareArrayList = new ArrayList<>();
    /**
     * Starts at 1, grows by one per added spare and shrinks by one per delete, so while adds and
     * deletes are the only changes it is one more than the item count; the edit and delete
     * handlers use spare_count - 1 as the next free index.
     */
    int spare_count = 1;
    String tab = "";
    SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Set when a table row is tapped and cleared by a delete; the delete button only opens its
     * dialog while it is true.
     */
    boolean selected_spare;

    /**
     * Request code for the system content chooser, matched in onActivityResult.
     */
    static int SELECT_IMAGE = 1200;

    Context context;
    /**
     * The same object as this; set by newInstance or by onAttach.
     */
    SpareFragment self;
    private TafutasiteAdapter mAdapter_site;
    SearchableSpinner site_spinner, tt_spinner;
    /**
     * siteIds and accessCodeTexts hold the site ids and access-code texts in the order of SiteList
     * and TTCodeList, but without the placeholder entry those lists have at position 0; getBackId
     * maps through them.
     */
    ArrayList<String> siteIds = new ArrayList<>();
    ArrayList<String> accessCodeTexts = new ArrayList<>();
    ArrayList<Site> SiteList;
    String file_name;

    ArrayAdapter<Site> adapter_site;
    ArrayAdapter<TTCode> adapter_tt_code;
    /**
     * Paths of picked images; index i belongs to preview slot i + 1. Upload sends the last path
     * and removes it on success.
     */
    ArrayList<String> images = new ArrayList<>();
    ArrayList<Image> images_ = new ArrayList<>();

    Config config;
    ArrayList<TTCode> TTCodeList;
    userInfo user;
    SpareFuelData fileData;
    SendData sendData;
    Cursor data_file;
    ImageView imgv_1, imgv_2, imgv_3, imgv_4;
    Drawable img_down, img_up;
    /**
     * Preview slot 1 to 4 last tapped; a single picked image goes to index imageSlot - 1.
     */
    int imageSlot = 0;
    Toolbar toolbar;
    RelativeLayout list_content;
    RelativeLayout form_content;
    SpareAdapter spare_adapter;
    /**
     * JSON form of spareArrayList, built by the save handler and sent as the "spare" value.
     */
    JSONArray myspares;
    CheckBox emergence_checkbox;
    ExpandableLayout layout_general_details, layout_spare_details, layout_image;
    Button general_details_btn, spare_btn_details, image_details, btnsave;

    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Stores each location broadcast in lat and longt and in the user record. Bundle.getDouble
     * yields 0.0 when a key is absent, so a broadcast lacking one of the extras records 0.0 for
     * it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                lat = extras.getDouble("Latitude");
                longt = extras.getDouble("Longitude");
                user.upDateUserInfoLocation(String.valueOf(lat), String.valueOf(longt));
            }
        }
    };

    /**
     * The collaborators are set directly on the instance rather than passed as arguments. A
     * fragment the system recreates through the no-argument constructor takes them from its host:
     * onAttach sets context, config and the helpers, and onCreateView the toolbar. self points
     * back to this same object and is used inside inner classes, where this would mean the
     * listener.
     */
    public static Fragment newInstance(int index, Context context, Toolbar toolbar) {
        SpareFragment spareFragment = new SpareFragment();
        spareFragment.toolbar = toolbar;
        spareFragment.context = context;
        spareFragment.config = new Config(context);
        spareFragment.user = new userInfo(context);
        spareFragment.fileData = new SpareFuelData(context);
        spareFragment.sendData = new SendData(context);
        spareFragment.self = spareFragment;
        return spareFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activity is stored on every attach, including when the collaborators came from
        // newInstance, because the receiver registration and the UI-thread posts go through it.
        this.activity = activity;
        // self is null only when the fragment was not made through newInstance.
        if (self == null) {
            self = this;
            context = activity;
            config = new Config(activity);
            user = new userInfo(activity);
            fileData = new SpareFuelData(activity);
            sendData = new SendData(activity);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tab keeps "" when there is no argument bundle; newInstance sets none.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tab = bundle.getString("tab");
        }
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(config.mBroadcastStringAction);
        // Registered here and again in every onResume; onPause and onDestroy unregister it and
        // ignore the IllegalArgumentException raised when it is not registered.
        activity.registerReceiver(mReceiver, mIntentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // toolbar is null when the fragment was not made by newInstance; it is then looked up in
        // the host activity's layout.
        if (toolbar == null) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        }
        toolbar.setVisibility(View.VISIBLE);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.spare_fragment, container, false);
        // Arrow icons for the three section buttons; setCompoundDrawables draws them only once
        // onActivityCreated has set their bounds.
        img_down = getContext().getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
        img_up = getContext().getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_24dp);
        list_content = (RelativeLayout) view.findViewById(R.id.list_content);
        form_content = (RelativeLayout) view.findViewById(R.id.layout_post);
        emergence_checkbox = (CheckBox) view.findViewById(R.id.emergence);

        // The list pane shows first; add_item and back swap the two panes.
        list_content.setVisibility(View.VISIBLE);
        form_content.setVisibility(View.GONE);

        layout_general_details = (ExpandableLayout) view.findViewById(R.id.expandable_layout_general_details);
        layout_spare_details = (ExpandableLayout) view.findViewById(R.id.expandable_spare_details);
        layout_image = (ExpandableLayout) view.findViewById(R.id.expandable_layout_images);

        general_details_btn = (Button) view.findViewById(R.id.general_details_btn);
        spare_btn_details = (Button) view.findViewById(R.id.spare_btn_details);
        image_details = (Button) view.findViewById(R.id.image_details);

        site_spinner = view.findViewById(R.id.site);
        tt_spinner = view.findViewById(R.id.tt);

        request_date = (EditText) view.findViewById(R.id.request_date);
        remark = (EditText) view.findViewById(R.id.remark);

        name = (EditText) view.findViewById(R.id.name);
        serial = (EditText) view.findViewById(R.id.serial);
        quantity = (EditText) view.findViewById(R.id.quantity);
        unit_price = (EditText) view.findViewById(R.id.unit_price);
        // unit_price cannot be typed into, but its text is still read into each Spare and cleared
        // with the other item fields.
        unit_price.setEnabled(false);
        issue = (EditText) view.findViewById(R.id.issue);

        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        delete = (ImageButton) view.findViewById(R.id.delete);

        btnsave = (Button) view.findViewById(R.id.save);

        search_layout = (LinearLayout) view.findViewById(R.id.search_lay);
        head_layout = (LinearLayout) view.findViewById(R.id.head_lay);

        ContainerView = (FrameLayout) view.findViewById(R.id.head);

        search_text = view.findViewById(R.id.search_tx);
        back = view.findViewById(R.id.back);
        add_item = view.findViewById(R.id.new_item);
        search_btn = view.findViewById(R.id.filter_item);
        back_search = view.findViewById(R.id.back_search);

        table = (TableLayout) view.findViewById(R.id.table);
        recyclerview_spare = (RecyclerView) view.findViewById(R.id.recycler);

        imgv_1 = (ImageView) view.findViewById(R.id.image_preview_1);
        imgv_2 = (ImageView) view.findViewById(R.id.image_preview_2);
        imgv_3 = (ImageView) view.findViewById(R.id.image_preview_3);
        imgv_4 = (ImageView) view.findViewById(R.id.image_preview_4);

        error_layout = (LinearLayout) view.findViewById(R.id.error);
        error_img = (ImageView) view.findViewById(R.id.error_icon);
        error_msg = (TextView) view.findViewById(R.id.error_msg);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        load_more = (ProgressBar) view.findViewById(R.id.load_more);
        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        parent = (FrameLayout) view.findViewById(R.id.parent);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the record has several rows the loop keeps the values of the last one; with no rows
        // user_id stays null and mode_post stays 0, so the form posts online.
        Cursor user_ = user.getRecord();
        if (user_.moveToFirst()) {
            do {
                user_id = user_.getString(1);
                mode_post = user_.getInt(8);
            }
            while (user_.moveToNext());
        }

        if (!user_.isClosed()) {
            user_.close();
        }

        noc_id = user_id;

        // spareArrayList is empty on a first creation, so the table is hidden and only the add
        // button shows.
        if (spareArrayList.size() < 1) {
            table.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
            previous.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }

        requestList = new ArrayList<>();
        // Besides requestList, the adapter receives both panes and this fragment.
        spare_adapter = new SpareAdapter(context, requestList, list_content, form_content, this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerview_spare.setLayoutManager(linearLayoutManager);
        // Loads the next page when the list is scrolled near its end. The offset sent is the
        // number of requests loaded into filterrequestList, so start = 20 once 20 have been loaded.
        recyclerview_spare.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // More is loaded only with a network; without one the scroll is ignored.
                if (config.isNetworkAvailable()) {
                    load_more.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    error_layout.setVisibility(View.GONE);
                    // tm is created further down in this method; scroll events reach this listener
                    // only after the method has returned, so it exists by then.
                    tm.start();

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getRequest(filterrequestList.size());
                        }
                    });

                    thread.start();

                }

            }
        });

        recyclerview_spare.setAdapter(spare_adapter);

        // Without bounds setCompoundDrawables draws nothing; the arrows are set to 36 by 36
        // pixels.
        img_down.setBounds(0, 0, 36, 36);
        img_up.setBounds(0, 0, 36, 36);

//        spinner site method
        site_spinner.setTitle("Select Site");
        site_spinner.setPositiveButton("OK");

        TTCodeList = new ArrayList<>();
        SiteList = new ArrayList<>();

        // The spinner lists start empty and are filled by getSites or the offline loader below,
        // which notify the adapters; ArrayAdapter shows each element through its toString().
        adapter_site = new ArrayAdapter<>(context, R.layout.spinner_item, SiteList);
        adapter_site.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        site_spinner.setAdapter(adapter_site);

        // Choosing a site stores its id and, when TTCodeList is long enough, moves the TT spinner
        // to the same position, so sites and TT codes are paired by index: site position 3 selects
        // TT position 3 when TTCodeList has at least four entries.
        site_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //set data to sent from sp
                site_id = SiteList.get(position).getId();

                if (TTCodeList.size() > position) {
                    tt_spinner.setSelection(position);
                }

                ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the id becomes "0", which passes the non-empty check at
                // save.
                site_id = "0";
            }
        });

        tt_spinner.setTitle("Select TT");
        tt_spinner.setPositiveButton("OK");

        adapter_tt_code = new ArrayAdapter<>(context, R.layout.spinner_item, TTCodeList);
        adapter_tt_code.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tt_spinner.setAdapter(adapter_tt_code);

        emergence_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // emergence holds "1" while the box is checked and "0" otherwise; postSpare resets
                // both the box and the value after an online save.
                boolean checked = ((CheckBox) view).isChecked();

                // Check which checkbox was clicked
                switch (view.getId()) {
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

        // TT code ids come from TTCodeList by position, placeholder included: position 0 gives the
        // empty id that save rejects.
        tt_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //set data to sent from sp
                code_tt_id = TTCodeList.get(position).getId();
                ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                code_tt_id = "0";
            }
        });

        // Offline fill of the spinners when the user saves locally. Each locally stored "spare"
        // record holds one JSON object in column 1. An object with a non-null "name" becomes a
        // Site and one with a non-null "access_code" becomes a TTCode; one object can yield both.
        // Unlike getSites, no placeholder entry is added first.
        if (mode_post == 1 && !config.isNetworkAvailable()) {

            progress.setVisibility(View.VISIBLE);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Read from the local store on this worker thread; the adapters are only
                    // notified afterwards, on the UI thread.
                    data_file = fileData.getSpecific("spare");
                    if (data_file.moveToFirst()) {
                        do {
                            String grid_status = "";
                            String parse = data_file.getString(1);
                            // Rows with a null or empty column 1 are skipped.
                            if (parse != null && !parse.equals("")) {

                                try {
                                    JSONObject obj = new JSONObject(parse);

                                    // getString throws JSONException when a listed key is missing.
                                    // That ends the handling of this row at the catch below, so
                                    // the row's access-code part is skipped too.
                                    if (obj.has("name") && !obj.isNull("name")) {
                                        String site_name = obj.getString("name");
                                        String tx_status = obj.getString("tx_status");
                                        String region_id = obj.getString("region_id");
                                        String marketing_category = obj.getString("marketing_category");
                                        String site_code = obj.getString("code");

                                        String shelter_type = obj.getString("shelter_type");

                                        String id_site = obj.getString("id");

                                        grid_status = obj.getString("grid_status");
                                        String cell_type = obj.getString("cell_type");
                                        String mtsa_passive_category = obj.getString("mtsa_passive_category");

                                        SiteList.add(new Site(site_name, region_id,
                                                grid_status, id_site, site_code));

                                        // siteIds keeps the ids in SiteList order so that
                                        // getBackId can find a site's spinner position.
                                        siteIds.add(id_site);

                                    }

                                    if (obj.has("access_code") && !obj.isNull("access_code")) {
                                        String id_access = obj.getString("id");
                                        String noc_login_id = obj.getString("noc_login_id");
                                        String access_code = obj.getString("access_code");
                                        String type = obj.getString("type");
                                        String remarks = obj.getString("remarks");
                                        TTCodeList.add(new TTCode(access_code, id_access));
                                        accessCodeTexts.add(access_code);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                        while (data_file.moveToNext());
                        // Posted only when the cursor had rows, after all of them have been read.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter_site.notifyDataSetChanged();
                                adapter_tt_code.notifyDataSetChanged();
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }

                    if (!data_file.isClosed())
                        data_file.close();
                }
            });
            thread.start();
        }

        request_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // A new DatePickerFragment, given request_date, is made on every focus change; it
                // is shown only when the field gains focus and a FragmentManager is attached.
                DialogFragment newFragment = DatePickerFragment.newInstance(context, request_date);
                if (newFragment.isAdded()) {
                    newFragment.dismiss();
                }

                if (hasFocus) {
                    if (getFragmentManager() != null) {
                        newFragment.show(getFragmentManager(), "dialog");
                    }
                } else {
                    // if the focus is removed you may want to hide the datepickerdialog
                    if (getFragmentManager() != null) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });

        // Starting state of the item buttons: next carries the add icon and previous the edit
        // icon, and edit and delete stay hidden until a row is tapped.
        delete.setVisibility(View.GONE);
        previous.setVisibility(View.GONE);
        next.setImageResource(R.drawable.ic_add_box_black_24dp);
        previous.setImageResource(R.drawable.ic_edit_black_24dp);

//        add spare
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String _name = name.getText().toString();
                String _serial = serial.getText().toString();
                String _quantity = quantity.getText().toString();
                String _unit_price = unit_price.getText().toString();
                String _issue = issue.getText().toString();

                if (_name.length() < 1) {
                    Toast.makeText(context, "spare name is required", Toast.LENGTH_SHORT).show();

                } else {
                    if (_serial.length() < 1) {
                        Toast.makeText(context, "spare serial is required", Toast.LENGTH_SHORT).show();

                    } else {
                        if (_quantity.length() < 1) {
                            Toast.makeText(context, "Quantity of spare is required", Toast.LENGTH_SHORT).show();

                        } else {
                            if (_issue.length() < 1) {
                                Toast.makeText(context, "Issue is required", Toast.LENGTH_SHORT).show();

                            } else {

                                // spare_count becomes the new Spare's number; it is raised only
                                // after the row has been built.
                                spareArrayList.add(new Spare(spare_count, _name, _serial, _quantity,
                                        _unit_price, _issue));

                                LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                // Inflated without a parent, so the row and each cell get their
                                // layout params here; the cells take weights 0.9, 1.2 and 0.9, a
                                // total of 3. The cell with id date shows the serial, desc shows
                                // the name and amount shows the quantity.
                                TableRow tbrow = (TableRow) layoutInflater.inflate(R.layout.table_row, null);
                                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                                        TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT, ((float) 3));
                                tbrow.setLayoutParams(layoutParams);

                                TextView date = (TextView) tbrow.findViewById(R.id.date);
                                TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(
                                        0,
                                        TableRow.LayoutParams.WRAP_CONTENT, ((float) 0.9));
                                date.setLayoutParams(layoutParams2);
                                date.setText(_serial);
                                TextView desc = (TextView) tbrow.findViewById(R.id.desc);
                                desc.setText(_name);
                                TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(
                                        0,
                                        TableRow.LayoutParams.WRAP_CONTENT, ((float) 1.2));
                                desc.setLayoutParams(layoutParams3);

                                TextView amount = (TextView) tbrow.findViewById(R.id.amount);
                                TableRow.LayoutParams layoutParams4 = new TableRow.LayoutParams(
                                        0,
                                        TableRow.LayoutParams.WRAP_CONTENT, ((float) 0.9));
                                amount.setLayoutParams(layoutParams4);
                                amount.setText(_quantity);

//        clear
                                name.setText("");
                                serial.setText("");
                                quantity.setText("");
                                unit_price.setText("");
                                issue.setText("");

                                // Child 0 of the table is taken as a header, so the new row's tag
                                // equals its index in spareArrayList when it is added. With the
                                // header and two rows the count is 3, so the new row gets tag 2
                                // and is spareArrayList item 2. Edit and delete find their row by
                                // position instead (child spare_reference + 1).
                                spare_reference = table.getChildCount() - 1;
                                tbrow.setTag(spare_reference);
                                spare_count += 1;
                                // Appends after the header and any existing rows.
                                table.addView(tbrow, table.getChildCount());

                                // The list cannot be empty here. The form was just cleared, so
                                // edit and delete stay hidden until a row is tapped again.
                                if (spareArrayList.size() > 0) {
                                    table.setVisibility(View.VISIBLE);
                                    next.setVisibility(View.VISIBLE);
                                    delete.setVisibility(View.GONE);
                                    previous.setVisibility(View.GONE);
                                }

                                // Tapping a row loads its item into the form. The list index is
                                // the row's current position minus the header, so the third item
                                // row (child 3) gives i = 2, even after earlier rows were deleted.
                                // Only name, serial, quantity and issue are copied back; unit
                                // price keeps whatever the field holds.
                                tbrow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        int i = table.indexOfChild(view) - 1;
                                        if (i > -1) {

                                            String name_ = spareArrayList.get(i).name;
                                            String serial_ = spareArrayList.get(i).serial;
                                            String quantity_ = spareArrayList.get(i).quantity;
                                            String issue_ = spareArrayList.get(i).issue;
                                            name.setText(name_);
                                            serial.setText(serial_);
                                            quantity.setText(quantity_);
                                            issue.setText(issue_);

//                                            buttons
                                            selected_spare = true;
                                            // spare_reference now points at the tapped item for
                                            // the edit and delete handlers.
                                            spare_reference = i;
                                            if (spareArrayList.size() > 0) {
                                                next.setVisibility(View.VISIBLE);
                                                delete.setVisibility(View.VISIBLE);
                                                previous.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    }
                                });

                            }

                        }

                    }

                }

            }
        });
//        tab
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String _name = name.getText().toString();
                String _serial = serial.getText().toString();
                String _quantity = quantity.getText().toString();
                String _unit_price = unit_price.getText().toString();
                String _issue = issue.getText().toString();

                if (_name.length() < 1) {
                    Toast.makeText(context, "spare name is required", Toast.LENGTH_SHORT).show();

                } else {
                    if (_serial.length() < 1) {
                        Toast.makeText(context, "spare serial is required", Toast.LENGTH_SHORT).show();

                    } else {
                        if (_quantity.length() < 1) {
                            Toast.makeText(context, "Quantity of spare is required", Toast.LENGTH_SHORT).show();

                        } else {
                            if (_issue.length() < 1) {
                                Toast.makeText(context, "Issue is required", Toast.LENGTH_SHORT).show();

                            } else {

                                // spare_reference is a valid index here only after a row tap has
                                // set it; that tap is also the only thing that makes this button
                                // visible.
                                spareArrayList.set(spare_reference, new Spare(spare_count, _name, _serial, _quantity,
                                        _unit_price, _issue));

                                int index = spare_reference + 1;

                                // The row sits at index, after the header row.
                                TableRow tr = (TableRow) table.getChildAt(index);

                                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                                        TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT, ((float) 3));
                                tr.setLayoutParams(layoutParams);

                                TextView date = (TextView) tr.findViewById(R.id.date);
                                TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(
                                        0,
                                        TableRow.LayoutParams.WRAP_CONTENT, ((float) 0.9));
                                date.setLayoutParams(layoutParams2);
                                date.setText(_serial);
                                TextView desc = (TextView) tr.findViewById(R.id.desc);
                                desc.setText(_name);
                                TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(
                                        0,
                                        TableRow.LayoutParams.WRAP_CONTENT, ((float) 1.2));
                                desc.setLayoutParams(layoutParams3);

                                TextView amount = (TextView) tr.findViewById(R.id.amount);
                                TableRow.LayoutParams layoutParams4 = new TableRow.LayoutParams(
                                        0,
                                        TableRow.LayoutParams.WRAP_CONTENT, ((float) 0.9));
                                amount.setLayoutParams(layoutParams4);
                                amount.setText(_quantity);

//                                clear
                                name.setText("");
                                serial.setText("");
                                quantity.setText("");
                                unit_price.setText("");
                                issue.setText("");

                                // After the update spare_reference becomes spare_count - 1: with
                                // three items spare_count is 4, so spare_reference becomes 3, one
                                // past the last item.
                                tr.setTag(spare_reference);
                                spare_reference = spare_count - 1;

                                if (spareArrayList.size() > 0) {
                                    table.setVisibility(View.VISIBLE);
                                    next.setVisibility(View.VISIBLE);
                                    previous.setVisibility(View.GONE);
                                    delete.setVisibility(View.GONE);
                                }

                            }

                        }

                    }

                }

            }
        });

        // Asks for confirmation in a dialog built from dialog_layout. Its YES and NO buttons are
        // plain views, so each gets its own click listener and dismisses the dialog itself.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder myalert = new AlertDialog.Builder(getActivity());

                View _v = getLayoutInflater().inflate(R.layout.dialog_layout, null);

                TextView _title = (TextView) _v.findViewById(R.id.title);
                TextView _sub_title = (TextView) _v.findViewById(R.id.subtitle);
                TextView _description = (TextView) _v.findViewById(R.id.msg);
                ImageView img = (ImageView) _v.findViewById(R.id.image);

                _title.setText("DELETE SPARE");
                _sub_title.setText("Delete item");
                _description.setText("Deleting data for spare, this process can not be reversed, Do you want to continue?");
                img.setImageResource(R.drawable.ic_delete_forever_black_24dp);

                myalert.setView(_v);

                final Button ok = (Button) _v.findViewById(R.id.yes);
                ok.setText("YES");

                final Button no = (Button) _v.findViewById(R.id.no);
                no.setText("NO");

                final AlertDialog dialog = myalert.create();

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (selected_spare) {
                            if (spareArrayList.size() > 0) {
                                // Removes item spare_reference and its row at child
                                // spare_reference + 1: with the second item selected, i = 1
                                // removes list item 1 and table child 2. Later rows keep their
                                // tags, so tags stop matching positions after a delete; tap, edit
                                // and delete go by position.
                                spareArrayList.remove(spare_reference);

                                name.setText("");
                                serial.setText("");
                                quantity.setText("");
                                unit_price.setText("");
                                issue.setText("");

                                TableRow tr = (TableRow) table.getChildAt(spare_reference + 1);

                                table.removeView(tr);

                                // spare_count follows the item count down and spare_reference
                                // moves to one past the last item; selected_spare is cleared, so
                                // another delete needs a new tap.
                                spare_count -= 1;
                                spare_reference = spare_count - 1;

                                if (spareArrayList.size() == 0) {
                                    table.setVisibility(View.GONE);
                                    delete.setVisibility(View.GONE);
                                    previous.setVisibility(View.GONE);
                                    next.setVisibility(View.VISIBLE);

                                } else {
                                    if (spareArrayList.size() > 0) {
                                        next.setVisibility(View.VISIBLE);
                                        previous.setVisibility(View.GONE);
                                        delete.setVisibility(View.GONE);
                                    }

                                }

                                selected_spare = false;
                            }
                        } else {
                            Toast.makeText(context, "Please select spare item to delete", Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();
                        if (spareArrayList.size() < 1) {
                            table.setVisibility(View.GONE);
                        }

                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The dialog opens only after a row has been tapped; the YES handler checks
                // selected_spare again.
                if (selected_spare) {
                    dialog.show();
                } else {
                    Toast.makeText(context, "Please select spare item to delete", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The three section buttons act as an accordion. Opening one section collapses the other
        // two and turns its arrow up; tapping the open section collapses all three and turns every
        // arrow down.
        general_details_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!layout_general_details.isExpanded()) {
                    layout_general_details.expand();
                    layout_spare_details.collapse();
                    layout_image.collapse();
                    general_details_btn.setCompoundDrawables(null, null, img_up, null);
                    spare_btn_details.setCompoundDrawables(null, null, img_down, null);
                    image_details.setCompoundDrawables(null, null, img_down, null);

                } else {
                    layout_general_details.collapse();
                    layout_spare_details.collapse();
                    layout_image.collapse();
                    general_details_btn.setCompoundDrawables(null, null, img_down, null);
                    spare_btn_details.setCompoundDrawables(null, null, img_down, null);
                    image_details.setCompoundDrawables(null, null, img_down, null);
                }

            }
        });

        // Same accordion logic, opening the spare details section.
        spare_btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!layout_spare_details.isExpanded()) {
                    layout_spare_details.expand();
                    layout_general_details.collapse();
                    layout_image.collapse();
                    spare_btn_details.setCompoundDrawables(null, null, img_up, null);
                    general_details_btn.setCompoundDrawables(null, null, img_down, null);
                    image_details.setCompoundDrawables(null, null, img_down, null);
                } else {
                    layout_general_details.collapse();
                    layout_spare_details.collapse();
                    layout_image.collapse();
                    general_details_btn.setCompoundDrawables(null, null, img_down, null);
                    spare_btn_details.setCompoundDrawables(null, null, img_down, null);
                    image_details.setCompoundDrawables(null, null, img_down, null);
                }

            }
        });

        // Same accordion logic, opening the image section.
        image_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!layout_image.isExpanded()) {
                    layout_image.expand();
                    layout_spare_details.collapse();
                    layout_general_details.collapse();
                    image_details.setCompoundDrawables(null, null, img_up, null);
                    general_details_btn.setCompoundDrawables(null, null, img_down, null);
                    spare_btn_details.setCompoundDrawables(null, null, img_down, null);
                } else {
                    layout_general_details.collapse();
                    layout_spare_details.collapse();
                    layout_image.collapse();
                    general_details_btn.setCompoundDrawables(null, null, img_down, null);
                    spare_btn_details.setCompoundDrawables(null, null, img_down, null);
                    image_details.setCompoundDrawables(null, null, img_down, null);
                }

            }
        });

        // Runs 20 seconds, with one-second ticks that do nothing. On finish it cancels requests
        // tagged TAG, the tag image uploads use; getSites and getRequest use the tag "test", so it
        // does not cancel them. Either way it hides the progress bar.
        tm = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                AndroidNetworking.cancel(TAG);
                progress.setVisibility(View.GONE);
            }
        };

        // getSites and getRequest(0) run on separate worker threads, each branch checking the
        // network on its own; without a network the first branch shows a toast and the second the
        // error layout.
        if (config.isNetworkAvailable()) {
            progress.setVisibility(View.VISIBLE);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    getSites();
                }
            });
            thread.start();
        } else {
            Toast.makeText(context, "can't load data", Toast.LENGTH_SHORT).show();
        }

        if (config.isNetworkAvailable()) {
            progress.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            tm.start();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    getRequest(0);
                }
            });
            thread.start();
        } else {
            // No network: nothing was started, so the timer is cancelled and the error layout
            // replaces the list.
            tm.cancel();
            progress.setVisibility(View.GONE);
            mySwipeRefreshLayout.setRefreshing(false);
            error_layout.setVisibility(View.VISIBLE);
            error_msg.setText("Error occured while loading requests, please contact system adminstrator");
        }

        // Pull to refresh first clicks back_search, which hides the search bar and restores the
        // full list, then reloads from offset 0, which replaces both lists.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        back_search.performClick();

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getRequest(0);
                            }
                        });
                        thread.start();

                    }
                }
        );

        // Save. In mode 0 it validates the form and sends a new request; in mode 1 it uploads
        // images for request_id. Other mode values do nothing.
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {

//        converting array list of reply to Json array
                    Gson gson = new GsonBuilder().create();
                    String _myspares = gson.toJson(spareArrayList);
                    JSONArray arr = null;
                    try {
                        arr = new JSONArray(_myspares);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    myspares = arr;

                    String r_date = request_date.getText().toString();

                    // The checks run site, TT code, date, then spares. The placeholder Site at
                    // position 0 has id "", which fails the first check with "site is required".
                    if (site_id.length() < 1) {
                        Toast.makeText(context, "site is required", Toast.LENGTH_SHORT).show();
                    } else {
                        if (code_tt_id.length() < 1) {
                            Toast.makeText(context, "TT code is required", Toast.LENGTH_SHORT).show();
                        } else {
                            if (r_date.length() < 1) {
                                Toast.makeText(context, "Request date is required", Toast.LENGTH_SHORT).show();
                            } else {
                                if (myspares.length() < 1) {
                                    Toast.makeText(context, "At least one spare is required", Toast.LENGTH_SHORT).show();
                                } else {

                                    // With mode_post 1, postSpare runs here on the UI thread,
                                    // since its local branch updates views directly. With
                                    // mode_post 0 it runs on a worker thread, and only when a
                                    // network is available.
                                    if (mode_post == 1) {
                                        progress.setVisibility(View.VISIBLE);
                                        tm.start();

                                        final String remarks = remark.getText().toString();

                                        // Request body: site_id, tt_id, request_date, remark,
                                        // user_id, the spare array and emergence.
                                        final JSONObject general = new JSONObject();
                                        try {
                                            general.put("site_id", site_id);
                                            general.put("tt_id", code_tt_id);
                                            general.put("request_date", r_date);
                                            general.put("remark", remarks);
                                            general.put("user_id", user_id);
                                            general.put("spare", myspares);
                                            general.put("emergence", emergence);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        postSpare(general);

                                    } else {
                                        if (config.isNetworkAvailable()) {
                                            progress.setVisibility(View.VISIBLE);
                                            tm.start();

                                            final String remarks = remark.getText().toString();

                                            final JSONObject general = new JSONObject();
                                            try {
                                                general.put("site_id", site_id);
                                                general.put("tt_id", code_tt_id);
                                                general.put("request_date", r_date);
                                                general.put("remark", remarks);
                                                general.put("user_id", user_id);
                                                general.put("spare", myspares);
                                                general.put("emergence", emergence);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    postSpare(general);
                                                }
                                            });
                                            thread.start();
                                        }
                                    }

                                }
                            }

                        }

                    }
                } else if (mode == 1) {
                    // Upload needs a request_id and at least one picked path. It starts with the
                    // last path, compressed to a JPEG at quality 55 on a worker thread and sent
                    // with key images.size() - 1; postImages starts the next one after each
                    // success.
                    if (request_id != null && !request_id.equals("")) {
                        if (images.size() < 1) {
                            Toast.makeText(context, "No image found, please check and try again", Toast.LENGTH_SHORT).show();
                        } else {

                            if (config.isNetworkAvailable()) {

                                if (request_id != null) {
                                    progress.setVisibility(View.VISIBLE);
                                    tm.start();

                                    // Taken from the end of images, so with three paths index 2
                                    // goes first.
                                    File path = new File(images.get(images.size() - 1));

                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File actualImage = null;
                                            try {
                                                actualImage = new Compressor(getActivity())
                                                        .setQuality(55)
                                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                        .compressToFile(path);

                                                // postImages only queues the request; the
                                                // five-second sleep afterwards holds only this
                                                // worker thread.
                                                postImages(request_id, images.size() - 1, actualImage);

                                                try {
                                                    Thread.sleep(5 * 1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (IOException e) {
                                            } catch (NullPointerException e) {
                                            } catch (OutOfMemoryError e) {
                                            }
                                        }
                                    });

                                    thread.start();
                                } else {
                                    Toast.makeText(context, "Uknown request, please check and try again", Toast.LENGTH_SHORT).show();

                                }

                            } else {
                                Toast.makeText(context, "Failed, please check and try again", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }

            }
        });

        // Only slot 1 is visible at first; each preview that gets an image reveals the next one,
        // up to slot 4.
        imgv_1.setVisibility(View.VISIBLE);
        imgv_2.setVisibility(View.GONE);
        imgv_3.setVisibility(View.GONE);
        imgv_4.setVisibility(View.GONE);

        // Picks an image for slot 1. Dialog item 0 opens the system chooser with multiple
        // selection allowed, answered with SELECT_IMAGE; any other item starts the ImagePicker
        // library with this fragment. imageSlot records the slot for a single-image result.
        imgv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSlot = 1;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    //restricts the selection to image files
                                    intent.setType("image/*");
                                    //allows to select data and return it
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    //starts new activity to select file and return data
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self)
                                            .start();
                                }

                            }
                        });
                builder.create();
                builder.show();

            }
        });

        // Same choice for slot 2.
        imgv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSlot = 2;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    //restricts the selection to image files
                                    intent.setType("image/*");
                                    //allows to select data and return it
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    //starts new activity to select file and return data
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self)
                                            .start();
                                }

                            }
                        });
                builder.create();
                builder.show();

            }
        });

        // Same choice for slot 3.
        imgv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSlot = 3;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    //restricts the selection to image files
                                    intent.setType("image/*");
                                    //allows to select data and return it
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    //starts new activity to select file and return data
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self)
                                            .start();
                                }

                            }
                        });
                builder.create();
                builder.show();

            }
        });

        // Same choice for slot 4.
        imgv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSlot = 4;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    //restricts the selection to image files
                                    intent.setType("image/*");
                                    //allows to select data and return it
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    //starts new activity to select file and return data
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self)
                                            .start();
                                }

                            }
                        });
                builder.create();
                builder.show();

            }
        });

        // Returns to the list pane and empties the form. The list starts one parent width to the
        // right and slides by minus that width to its place over 700 ms. Requests tagged TAG are
        // cancelled, and a save made since the form opened (change_update 1) triggers a reload
        // from offset 0.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mode = 0;
                form_content.setVisibility(View.GONE);
                list_content.setVisibility(View.VISIBLE);
                list_content.setTranslationX(parent.getWidth());
                list_content.animate().translationXBy(-parent.getWidth()).setDuration(700).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                list_content.setVisibility(View.VISIBLE);
                            }
                        });
                AndroidNetworking.cancel(TAG);

                if (change_update == 1) {
                    progress.setVisibility(View.VISIBLE);
                    tm.start();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getRequest(0);
                        }
                    });

                    thread.start();
                }
//        delete all previous data
                ListIterator<Spare> listIterator = spareArrayList.listIterator();
                // Each pass removes one item and one row (child 1) while the table still has a row
                // after the header. With three items and a header the table counts 4, and three
                // passes leave only the header.
                int pos = 0;

                while (listIterator.hasNext()) {
                    listIterator.next();
                    if (table.getChildCount() < 2) {
                        break;
                    }

                    listIterator.remove();
                    table.removeViewAt(1);
                    pos += 1;
                }
                // Numbering restarts for the next request.
                spare_count = 1;

                images.clear();

                // Position 0 is the placeholder entry when getSites filled the lists.
                site_spinner.setSelection(0);
                tt_spinner.setSelection(0);
                request_date.setText("");
                remark.setText("");

                // Removes any items the first loop left, each with the row whose tag equals the
                // item's index, if such a row still exists.
                int count = spareArrayList.size();
                for (int i = count - 1; i >= 0; i--) {
                    spareArrayList.remove(i);

                    name.setText("");
                    serial.setText("");
                    quantity.setText("");
                    unit_price.setText("");
                    issue.setText("");

                    TableRow tr = (TableRow) table.findViewWithTag(i);
                    table.removeView(tr);

                }

                if (spareArrayList.size() == 0) {
                    next.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.GONE);
                    previous.setVisibility(View.GONE);
                }

                // Slot 1 stays visible with the empty image; slots 2 to 4 are emptied and hidden.
                imgv_1.setImageResource(R.drawable.empty);
                imgv_2.setVisibility(View.GONE);
                imgv_2.setImageResource(R.drawable.empty);
                imgv_3.setVisibility(View.GONE);
                imgv_3.setImageResource(R.drawable.empty);
                imgv_4.setVisibility(View.GONE);
                imgv_4.setImageResource(R.drawable.empty);

            }
        });

        // Opens the form pane for a new request with the same slide-in as back, cancelling
        // requests tagged TAG.
        add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 0;

                list_content.setVisibility(View.GONE);
                form_content.setVisibility(View.VISIBLE);
                form_content.setTranslationX(parent.getWidth());
                form_content.animate().translationXBy(-parent.getWidth()).setDuration(700).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                form_content.setVisibility(View.VISIBLE);
                            }
                        });
                AndroidNetworking.cancel(TAG);

                // mode was just set to 0, so the emergence box shows here; getBackId hides it in
                // mode 1.
                if (mode == 0) {
                    emergence_checkbox.setVisibility(View.VISIBLE);
                } else {
                    emergence_checkbox.setVisibility(View.GONE);
                }

            }
        });

        // Replaces the header with the search bar, which starts one container width to the right
        // and slides in over 700 ms.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                head_layout.setVisibility(View.GONE);
                search_layout.setTranslationX(ContainerView.getWidth());
                search_layout.animate().translationXBy(-ContainerView.getWidth()).setDuration(700).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                search_layout.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });

        // Slides the search bar out to the right, hiding it and clearing its text when the
        // animation ends, and at once puts every loaded request back into requestList.
        back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                head_layout.setVisibility(View.VISIBLE);
                search_layout.animate().translationXBy(ContainerView.getWidth()).setDuration(700).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                search_layout.setVisibility(View.GONE);
                                search_text.setText("");
                            }
                        });

                requestList.clear();
                for (int index = 0; index < filterrequestList.size(); index++) {
                    requestList.add(filterrequestList.get(index));
                }

                spare_adapter.notifyDataSetChanged();
            }
        });

        // Filters requestList by a case-insensitive substring of site_name, so "ari" keeps
        // "Mariana" and "ARIES"; an empty key restores every loaded request. The filter reads a
        // copy of filterrequestList. Clearing the text from back_search fires this watcher too.
        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String key = search_text.getText().toString();
                ArrayList<Request_spare_model> yourCopyList = new ArrayList<>(filterrequestList);

                requestList.clear();

                if (key.length() < 1) {
                    for (int index = 0; index < filterrequestList.size(); index++) {
                        requestList.add(filterrequestList.get(index));
                    }
                } else {

                    key = key.toLowerCase();
                    for (int index = 0; index < yourCopyList.size(); index++) {

                        if (yourCopyList.get(index)
                                .site_name.toLowerCase().contains(key)) {
                            requestList.add(yourCopyList.get(index));
                        }

                    }
                }

                spare_adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        try {
            if (mReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, which is the usual state here because onPause has already removed
                // it.
                activity.unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistered on every pause and registered again in onResume.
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
        // Uses the filter built in onCreate.
        activity.registerReceiver(mReceiver, mIntentFilter);
    }

    public void updateView(ArrayList<Image> images_) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branch for request code 100, which reads a list of Image objects from the
        // "ImagePickerImages" extra.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");

            for (int index = 0; index < images.size(); index++) {

                int pos;
                // One image goes to the tapped slot; several go to slots 1, 2 and on in their
                // order, whatever slot was tapped. Tapping slot 3 and picking two images fills
                // slots 1 and 2.
                if (images.size() < 2) {
                    pos = imageSlot - 1;
                } else {
                    pos = index;
                }

                // A path already at pos is replaced. ArrayList.add(pos, ...) needs pos to be at
                // most the list size.
                if (hasIndex(pos, self.images)) {
                    self.images.remove(pos);
                }
                self.images.add(pos, images.get(index).getPath());

                // Slots 1 to 4 get a 200 by 200 thumbnail decoded in an AsyncTask and reveal the
                // next slot; a fifth or later image is stored without a preview.
                switch (pos + 1) {
                    case 1:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                final String msg = strings[0];
                                return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                            }

                            @Override
                            protected void onPostExecute(Bitmap s) {
                                super.onPostExecute(s);
                                imgv_1.setImageBitmap(s);
                            }
                        }.execute(images.get(index).getPath());

                        imgv_2.setVisibility(View.VISIBLE);

                        break;
                    case 2:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                final String msg = strings[0];
                                return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                            }

                            @Override
                            protected void onPostExecute(Bitmap s) {
                                super.onPostExecute(s);
                                imgv_2.setImageBitmap(s);
                            }
                        }.execute(images.get(index).getPath());

                        imgv_3.setVisibility(View.VISIBLE);

                        break;
                    case 3:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                final String msg = strings[0];
                                return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                            }

                            @Override
                            protected void onPostExecute(Bitmap s) {
                                super.onPostExecute(s);
                                imgv_3.setImageBitmap(s);
                            }
                        }.execute(images.get(index).getPath());

                        imgv_4.setVisibility(View.VISIBLE);

                        break;
                    case 4:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                final String msg = strings[0];
                                return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                            }

                            @Override
                            protected void onPostExecute(Bitmap s) {
                                super.onPostExecute(s);
                                imgv_4.setImageBitmap(s);
                            }
                        }.execute(images.get(index).getPath());

                        break;
                }

            }
        } else {
            // System chooser result. Several images arrive as clip data, one image as plain data.
            if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null) {

                ArrayList<String> images = new ArrayList<>();

                // Clip data fills slots from 1 upward whatever slot was tapped, replacing paths
                // stored there: picking three images fills slots 1 to 3.
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    for (int index = 0; index < count; index++) {
                        // Get the URI for the selected image
                        Uri imageUri = data.getClipData().getItemAt(index).getUri();
                        String imageEncoded = getImageFilePath(imageUri);
                        // An image with no file path is left out.
                        if (imageEncoded == null) {
                            continue;
                        }

                        // pos is the number of images placed so far, so the first placed image
                        // goes to slot 1.
                        int pos = images.size();

                        // A path already stored at pos is replaced.
                        if (hasIndex(pos, self.images)) {
                            self.images.remove(pos);
                        }
                        self.images.add(pos, imageEncoded);
                        switch (pos + 1) {
                            case 1:
                                new AsyncTask<String, Void, Bitmap>() {
                                    @Override
                                    protected Bitmap doInBackground(String... strings) {
                                        final String msg = strings[0];
                                        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap s) {
                                        super.onPostExecute(s);
                                        imgv_1.setImageBitmap(s);
                                    }
                                }.execute(imageEncoded);

                                imgv_2.setVisibility(View.VISIBLE);

                                break;
                            case 2:
                                new AsyncTask<String, Void, Bitmap>() {
                                    @Override
                                    protected Bitmap doInBackground(String... strings) {
                                        final String msg = strings[0];
                                        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap s) {
                                        super.onPostExecute(s);
                                        imgv_2.setImageBitmap(s);
                                    }
                                }.execute(imageEncoded);

                                imgv_3.setVisibility(View.VISIBLE);

                                break;
                            case 3:
                                new AsyncTask<String, Void, Bitmap>() {
                                    @Override
                                    protected Bitmap doInBackground(String... strings) {
                                        final String msg = strings[0];
                                        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap s) {
                                        super.onPostExecute(s);
                                        imgv_3.setImageBitmap(s);
                                    }
                                }.execute(imageEncoded);

                                imgv_4.setVisibility(View.VISIBLE);

                                break;
                            case 4:
                                new AsyncTask<String, Void, Bitmap>() {
                                    @Override
                                    protected Bitmap doInBackground(String... strings) {
                                        final String msg = strings[0];
                                        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap s) {
                                        super.onPostExecute(s);
                                        imgv_4.setImageBitmap(s);
                                    }
                                }.execute(imageEncoded);

                                break;
                        }

                        images.add(imageEncoded);
                    }
                } else if (data.getData() != null) {
                    // A single image goes to the tapped slot and replaces what it held.
                    Uri imageUri = data.getData();
                    String imageEncoded = getImageFilePath(imageUri);
                    if (imageEncoded == null) {
                        // An unresolved path leaves the slot and images unchanged.
                        return;
                    }

                    if (hasIndex(imageSlot - 1, self.images)) {
                        self.images.remove(imageSlot - 1);
                    }
                    self.images.add(imageSlot - 1, imageEncoded);

                    switch (imageSlot) {
                        case 1:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    final String msg = strings[0];
                                    return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                }

                                @Override
                                protected void onPostExecute(Bitmap s) {
                                    super.onPostExecute(s);
                                    imgv_1.setImageBitmap(s);
                                }
                            }.execute(imageEncoded);

                            imgv_2.setVisibility(View.VISIBLE);

                            break;
                        case 2:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    final String msg = strings[0];
                                    return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                }

                                @Override
                                protected void onPostExecute(Bitmap s) {
                                    super.onPostExecute(s);
                                    imgv_2.setImageBitmap(s);
                                }
                            }.execute(imageEncoded);

                            imgv_3.setVisibility(View.VISIBLE);

                            break;
                        case 3:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    final String msg = strings[0];
                                    return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                }

                                @Override
                                protected void onPostExecute(Bitmap s) {
                                    super.onPostExecute(s);
                                    imgv_3.setImageBitmap(s);
                                }
                            }.execute(imageEncoded);

                            imgv_4.setVisibility(View.VISIBLE);

                            break;
                        case 4:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    final String msg = strings[0];
                                    return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 200, 200);
                                }

                                @Override
                                protected void onPostExecute(Bitmap s) {
                                    super.onPostExecute(s);
                                    imgv_4.setImageBitmap(s);
                                }
                            }.execute(imageEncoded);

                            break;
                    }
                    images.add(imageEncoded);
                }
            }
        }
    }

    /**
     * Checks only the upper bound: with two paths, 0 and 1 give true and 2 gives false. Callers
     * pass positions derived from a slot of 1 to 4 or from a loop index.
     */
    public boolean hasIndex(int index, ArrayList<String> list) {
        return index < list.size();
    }

    /**
     * Uploads one image as multipart form data to upload/spare/images, with the request id and its
     * index key. On code "1" it drops that path from images and empties its preview. While paths
     * remain it compresses and uploads the new last one, so a chain runs last to first: with three
     * paths the keys are 2, 1, 0. A failure or error stops the chain and leaves the rest of images
     * in place.
     */
    private void postImages(final String id, final int key, File file) {

        String url = config.BASE_URL + "upload/spare/images";

        AndroidNetworking
                .upload(url)
                .addMultipartFile("image", file)
                .addMultipartParameter("id", id)
                .addMultipartParameter("key", String.valueOf(key))
                .setTag(TAG)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
//        response parsing here
                        Log.d("response", response.toString());

                        try {
                            final String code = response.getString("code");
                            if (code.equals("1")) {

                                // po is the preview slot of the uploaded path; key 0 is slot 1.
                                final int po = key + 1;
                                switch (po) {
                                    case 1:
                                        try {

                                            // key was the last index when this upload started, so
                                            // removing it drops the uploaded path from the end.
                                            if (images.size() == 1) {
                                                images.clear();
                                            } else {
                                                images.remove(key);
                                            }

                                            // Once no path is left, slots 2 to 4 are emptied and
                                            // hidden.
                                            if (images.size() < 1) {
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_4.setImageResource(R.drawable.empty);

                                                imgv_2.setVisibility(View.GONE);
                                                imgv_3.setVisibility(View.GONE);
                                                imgv_4.setVisibility(View.GONE);
                                            }

                                            // Slot 1 keeps its visibility so that a new image can
                                            // be picked. Only this case shows the success toast
                                            // and cancels the timer here; uploads run last to
                                            // first, so slot 1 is normally the final one.
                                            imgv_1.setImageResource(R.drawable.empty);

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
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

                                            if (images.size() == 1) {
                                                images.clear();
                                            } else {
                                                images.remove(key);
                                            }

                                            if (images.size() < 1) {
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_4.setImageResource(R.drawable.empty);

                                                imgv_2.setVisibility(View.GONE);
                                                imgv_3.setVisibility(View.GONE);
                                                imgv_4.setVisibility(View.GONE);
                                                // Slot 1 is made visible again once the list is
                                                // empty.
                                                imgv_1.setVisibility(View.VISIBLE);

                                            }

                                            // The uploaded slot is emptied and hidden.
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

                                            if (images.size() == 1) {
                                                images.clear();
                                            } else {
                                                images.remove(key);
                                            }

                                            if (images.size() < 1) {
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

                                            if (images.size() == 1) {
                                                images.clear();
                                            } else {
                                                images.remove(key);
                                            }

                                            if (images.size() < 1) {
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
                                        // A fifth or later picked image has no preview slot; only
                                        // its path is removed.
                                        images.remove(key);
                                        break;
                                }

                                // upload the next remaining image, if any
                                if (images.size() > 0) {
                                    // The next key is images.size() - 1, the new last index after
                                    // the removal above.
                                    File path = new File(images.get(images.size() - 1));

                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File actualImage = null;
                                            try {
                                                // Same compression as the first upload in the save
                                                // handler.
                                                actualImage = new Compressor(getActivity())
                                                        .setQuality(55)
                                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                        .compressToFile(path);

                                                postImages(request_id, images.size() - 1, actualImage);

                                                try {
                                                    Thread.sleep(5 * 1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (IOException e) {
                                            } catch (NullPointerException e) {
                                            } catch (OutOfMemoryError e) {
                                            }
                                        }
                                    });

                                    thread.start();
                                }

                            } else {
                                // A code other than "1" keeps the path in images, so a later save
                                // starts again from the same last path.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "failed to be uploaded", Toast.LENGTH_SHORT).show();
                                        progress.setVisibility(View.GONE);
                                        tm.cancel();
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            // A response without "code" ends here.
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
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
                        if (error.getErrorCode() != 0) {
                            // received ANError from server
                            // error.getErrorCode() - the ANError code from server
                            // error.getErrorBody() - the ANError body from server
                            // error.getErrorDetail() - just a ANError detail
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }

                        // Every error, from the server or the connection, stops the chain the same
                        // way.
                        activity.runOnUiThread(new Runnable() {
                            @Override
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
     * Sends or stores one request. With mode_post 0 it POSTs the JSON to spare/store; on code "1"
     * it keeps the returned id in request_id, resets the form and sets change_update so back
     * reloads the list. With mode_post 1 it saves the JSON text under "spare" through sendData and
     * clears the item part of the form.
     */
    private void postSpare(final JSONObject general) {
        if (mode_post == 0) {
            String url = config.BASE_URL + "spare/store";

            AndroidNetworking.post(url)
                    .addJSONObjectBody(general)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
//        response parsing here
                            Log.v("response", response.toString());

                            try {
                                final String code = response.getString("code");
                                // Only the string "1" counts as success.
                                if (code.equals("1")) {
                                    // request_id is the id that postImages later sends with each
                                    // image.
                                    request_id = response.getString("id");

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            emergence = "0";
                                            emergence_checkbox.setChecked(false);
                                            // The spinners go back to the placeholder at position
                                            // 0.
                                            site_spinner.setSelection(0);
                                            tt_spinner.setSelection(0);
                                            request_date.setText("");
                                            remark.setText("");

                                            next.setVisibility(View.VISIBLE);
                                            delete.setVisibility(View.GONE);
                                            previous.setVisibility(View.GONE);

                                            // Empties the spare list and removes the item rows
                                            // from the front, keeping the header row (child 0).
                                            ListIterator<Spare> listIterator = spareArrayList.listIterator();
                                            int pos = 0;

                                            // Each pass removes one item and row 1 while a row
                                            // remains after the header.
                                            while (listIterator.hasNext()) {
                                                listIterator.next();
                                                if (table.getChildCount() < 2) {
                                                    break;
                                                }

                                                listIterator.remove();
                                                table.removeViewAt(1);
                                                pos += 1;
                                            }

                                            // Numbering restarts with the next item.
                                            spare_count = 1;

                                            if (spareArrayList.size() < 1) {
                                                table.setVisibility(View.GONE);
                                            }
                                            // Makes back reload the list from offset 0.
                                            change_update = 1;
                                            Toast.makeText(context, "successfull saved", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "failed to be saved", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "system error, please contact system admin", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            // Runs after the success, failure and JSON-error paths alike, so the
                            // progress bar and timer stop once a response arrives.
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
                            if (error.getErrorCode() != 0) {
                                // received ANError from server
                                // error.getErrorCode() - the ANError code from server
                                // error.getErrorBody() - the ANError body from server
                                // error.getErrorDetail() - just a ANError detail
                                Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                                Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                                Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                            }

                            // A network or server error also stops the progress bar and timer.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                    tm.cancel();
                                    Toast.makeText(context, "system error, please contact system admin", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        } else {
            // The save handler calls this without a new thread, so this branch updates views
            // directly.
            String json = general.toString();
            // When saveUserInfo returns false nothing is cleared and the form keeps its data.
            if (sendData.saveUserInfo("spare", json)) {
                progress.setVisibility(View.GONE);
                tm.cancel();
                name.setText("");
                serial.setText("");
                quantity.setText("");
                unit_price.setText("");
                issue.setText("");

                // JSONArray.remove(int) exists from API level 19 (KITKAT), hence the check; on
                // older versions myspares keeps its entries until the next save assigns a new
                // array.
                for (int i = myspares.length() - 1; i >= 0; i--) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        myspares.remove(i);
                    }

                }
                // Empties the spare list and its item rows, keeping the header row (child 0).
                spareArrayList.clear();
                // Removes every row after the header: with a header and three rows it removes
                // three views from index 1.
                table.removeViews(1, table.getChildCount() - 1);
                table.setVisibility(View.GONE);
                spare_count = 1;

                // Leaves the general section open for the next request.
                layout_image.collapse();
                layout_spare_details.collapse();
                layout_general_details.expand();
                image_details.setCompoundDrawables(null, null, img_down, null);
                general_details_btn.setCompoundDrawables(null, null, img_up, null);
                spare_btn_details.setCompoundDrawables(null, null, img_down, null);
                Toast.makeText(context, "successfull saved", Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Loads the user's sites and access codes from test/spare/sites/list/{id}, with noc_id as the
     * id. Both spinner lists are rebuilt from a placeholder, while siteIds and accessCodeTexts
     * only have entries appended.
     */
    private void getSites() {
        String url = config.BASE_URL + "test/spare/sites/list/{id}";

        AndroidNetworking.get(url)
                .addPathParameter("id", noc_id)
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Both lists start with an empty entry at position 0, so the spinners open
                        // on a blank choice. Its empty id is rejected by the save handler. siteIds
                        // and accessCodeTexts get no such entry, which is why getBackId adds 1 to
                        // both.
                        TTCodeList.clear();
                        TTCodeList.add(new TTCode("", ""));
                        SiteList.clear();
                        SiteList.add(new Site("", "", "", "", ""));

                        // A missing key in any entry throws JSONException, which ends parsing;
                        // entries added before it stay in the lists.
                        try {

                            JSONArray obj = response.getJSONArray("sites");

                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject obj_ = obj.getJSONObject(i);

                                String site_name = obj_.getString("name");
                                String tx_status = obj_.getString("tx_status");
                                String region_id = obj_.getString("region_id");
                                String marketing_category = obj_.getString("marketing_category");
                                String site_code = obj_.getString("code");
                                String shelter_type = obj_.getString("shelter_type");

                                String id_site = obj_.getString("id");

                                // The third Site argument is grid_status.
                                String grid_status = obj_.getString("grid_status");
                                String cell_type = obj_.getString("cell_type");
                                String mtsa_passive_category = obj_.getString("mtsa_passive_category");

                                SiteList.add(new Site(site_name, region_id,
                                        grid_status, id_site, site_code));

                                siteIds.add(id_site);
                                // The adapter is notified after each site rather than once at the
                                // end.
                                adapter_site.notifyDataSetChanged();
                            }

                            // Access codes are read only when every site parsed.
                            JSONArray obj2 = response.getJSONArray("accesscodes");

                            for (int i = 0; i < obj2.length(); i++) {
                                JSONObject obj_ = obj2.getJSONObject(i);

                                String id_access = obj_.getString("id");
                                String noc_login_id = obj_.getString("noc_login_id");
                                String access_code = obj_.getString("access_code");
                                String type = obj_.getString("type");
                                String remarks = obj_.getString("remarks");
                                // TTCode takes the code text and then its id.
                                TTCodeList.add(new TTCode(access_code, id_access));
                                accessCodeTexts.add(access_code);
                                adapter_tt_code.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The progress bar hides whether or not parsing succeeded.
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
                            // received ANError from server
                            // error.getErrorCode() - the ANError code from server
                            // error.getErrorBody() - the ANError body from server
                            // error.getErrorDetail() - just a ANError detail
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }

                        // The lists keep whatever they held before the request.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                Toast.makeText(context, "can't load data", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }

    /**
     * Fetches one page of the user's requests from spare/test/requests/{id}/{start}; start 0
     * replaces both lists and a larger start appends a page. Each entry supplies the request id,
     * the date, site_id, the access code under power_reading, and the site name and code under
     * site. An empty page or a parse or network error stops the timer and spinners, and only for
     * start 0 replaces the list with a message.
     */
    private void getRequest(final int start) {
        String url = config.BASE_URL + "spare/test/requests/{id}/{start}";

        AndroidNetworking.get(url)
                .addPathParameter("id", noc_id)
                .addPathParameter("start", String.valueOf(start))
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("response", response.toString());

                        try {

                            JSONArray data = response.getJSONArray("raw");

                            // Cleared when the response arrives, not when the request is sent, so
                            // the old list stays on screen during a refresh.
                            if (start == 0) {
                                requestList.clear();
                                filterrequestList.clear();
                            }

                            if (data.length() > 0) {

                                for (int i = 0; i < data.length(); i++) {

                                    JSONObject obj = data.getJSONObject(i);

                                    String report_id = obj.getString("id");
                                    String request_date_ = obj.getString("date");
                                    String site_id_ = obj.getString("site_id");

                                    // getJSONObject throws when power_reading or site is missing
                                    // or null, which sends this entry and all later entries of the
                                    // page to the catch below.
                                    JSONObject obj_power = obj.getJSONObject("power_reading");
                                    String code_tt = obj_power.getString("access_code");

                                    JSONObject site = obj.getJSONObject("site");
                                    String site_name = site.getString("name");
                                    String site_code = site.getString("code");

                                    requestList.add(new Request_spare_model(site_name, site_id_, site_code, code_tt,
                                            request_date_, report_id));

                                    // Each list gets its own model object for the same entry.
                                    filterrequestList.add(new Request_spare_model(site_name, site_id_, site_code, code_tt,
                                            request_date_, report_id));

                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        load_more.setVisibility(View.GONE);
                                        mySwipeRefreshLayout.setRefreshing(false);
                                        progress.setVisibility(View.GONE);
                                        recyclerview_spare.setVisibility(View.VISIBLE);
                                        error_layout.setVisibility(View.GONE);
                                    }
                                });

                                // The adapter shows requestList, which now holds the new page.
                                spare_adapter.notifyDataSetChanged();

                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        mySwipeRefreshLayout.setRefreshing(false);
                                        progress.setVisibility(View.GONE);
                                        load_more.setVisibility(View.GONE);
                                    }
                                });

                                // For a later page an empty result just ends paging; only start 0
                                // shows the message.
                                if (start == 0) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            recyclerview_spare.setVisibility(View.GONE);
                                            error_layout.setVisibility(View.VISIBLE);
                                            error_msg.setText("No Request you have sent, try to sent again");
                                        }
                                    });
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tm.cancel();
                                    progress.setVisibility(View.GONE);
                                    mySwipeRefreshLayout.setRefreshing(false);
                                    load_more.setVisibility(View.GONE);
                                }
                            });

                            if (start == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerview_spare.setVisibility(View.GONE);
                                        error_layout.setVisibility(View.VISIBLE);
                                        error_msg.setText("Error occured while loading requests, please contact system adminstrator");
                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        if (error.getErrorCode() != 0) {
                            // received ANError from server
                            // error.getErrorCode() - the ANError code from server
                            // error.getErrorBody() - the ANError body from server
                            // error.getErrorDetail() - just a ANError detail
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tm.cancel();
                                    progress.setVisibility(View.GONE);
                                    mySwipeRefreshLayout.setRefreshing(false);
                                }
                            });

                            if (start == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerview_spare.setVisibility(View.GONE);
                                        error_layout.setVisibility(View.VISIBLE);
                                        error_msg.setText("Error occured while loading requests, please contact system adminstrator");
                                    }
                                });
                            }

                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                            // With no server code, the detail tells connection failures from
                            // others; only "connectionError" gets its own message.
                            if (error.getErrorDetail().equals("connectionError")) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.setVisibility(View.GONE);
                                        mySwipeRefreshLayout.setRefreshing(false);
                                    }
                                });

                                if (start == 0) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            recyclerview_spare.setVisibility(View.GONE);
                                            error_layout.setVisibility(View.VISIBLE);
                                            error_msg.setText("Connection Error, please try again");
                                        }
                                    });
                                }
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.setVisibility(View.GONE);
                                        mySwipeRefreshLayout.setRefreshing(false);
                                    }
                                });

                                if (start == 0) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            recyclerview_spare.setVisibility(View.GONE);
                                            error_layout.setVisibility(View.VISIBLE);
                                            error_msg.setText("Error occured while loading requests, please contact system adminstrator");
                                        }
                                    });
                                }
                            }
                        }

                        // Runs for every error, after the branches above.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                tm.cancel();
                            }
                        });
                    }
                });

        // Each call adds another watcher to search_text that filters the same way as the one set
        // in onActivityCreated; every attached watcher runs on each change and rebuilds
        // requestList the same way.
        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String key = search_text.getText().toString();
                ArrayList<Request_spare_model> yourCopyList = new ArrayList<>(filterrequestList);

                requestList.clear();

                if (key.length() < 1) {
                    for (int index = 0; index < filterrequestList.size(); index++) {
                        requestList.add(filterrequestList.get(index));
                    }
                } else {

                    key = key.toLowerCase();
                    for (int index = 0; index < yourCopyList.size(); index++) {

                        if (yourCopyList.get(index)
                                .site_name.toLowerCase().contains(key)) {
                            requestList.add(yourCopyList.get(index));
                        }

                    }
                }

                spare_adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Called with a request picked from the list. It switches the form to mode 1, where save
     * uploads images for data.id, and selects the matching site and TT code.
     */
    public void getBackId(Request_spare_model data) {
        // self is this same instance (set in newInstance or onAttach), so both lines write one
        // field.
        self.mode = 1;
        mode = 1;
        request_id = data.id;
        // siteIds has no placeholder but SiteList does, so siteIds index 2 is spinner position 3.
        // The same holds for accessCodeTexts and TTCodeList.
        int pos = siteIds.indexOf(data.site_id);
        Log.d("position", "" + pos);
        // A site missing from siteIds (pos -1) leaves the spinner where it was.
        if (pos > -1) {
            pos = pos + 1;
            site_spinner.setSelection(pos);
        }

        // TT codes are matched by access-code text, so the first TT code with equal text is
        // chosen.
        pos = accessCodeTexts.indexOf(data.access_code);

        if (pos > -1) {
            tt_spinner.setSelection(pos + 1);
        }

        // Opens the image section, the only part that save uses in mode 1.
        layout_image.expand();
        layout_spare_details.collapse();
        layout_general_details.collapse();
        image_details.setCompoundDrawables(null, null, img_up, null);
        general_details_btn.setCompoundDrawables(null, null, img_down, null);
        spare_btn_details.setCompoundDrawables(null, null, img_down, null);

        // mode is 1 here, so the emergence box is hidden.
        if (mode == 0) {
            emergence_checkbox.setVisibility(View.VISIBLE);
        } else {
            emergence_checkbox.setVisibility(View.GONE);
        }

    }

    /**
     * Resolves a content URI to a file path through MediaStore. The image id is the text after the
     * last ':' in the URI path, so "/document/image:42" gives "42". Returns null when the query
     * gives no cursor or no row.
     */
    public String getImageFilePath(Uri uri) {
        String imagePath = null;
        ArrayList<String> images = new ArrayList<>();

        // A path without ':' is used whole as the id.
        File file = new File(uri.getPath());
        String[] filePath = file.getPath().split(":");
        String image_id = filePath[filePath.length - 1];

        // Looks the id up among external image media; image_id is bound as the selection's only
        // argument.
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The DATA column holds the file path that the previews decode and the upload
                // compresses.
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }

        return imagePath;
    }

    /**
     * Great-circle distance in kilometres by the haversine formula. Two points one degree of
     * latitude apart on one meridian give dLat of about 0.017453 rad, a of about 7.615e-5, c of
     * about 0.017453, and about 111.1 km.
     */
    public double distance(Double latitude, Double longitude, double otherLatitude, double otherLongitude) {
        double degreesToRadians = Math.PI / 180.0;
        double dLat = (latitude - otherLatitude) * degreesToRadians;
        double dLon = (longitude - otherLongitude) * degreesToRadians;
        double latRad1 = degreesToRadians * latitude;
        double latRad2 = degreesToRadians * otherLatitude;

        double r = 6367.0; // avg. radius of earth in km
        double a = Math.pow(Math.sin(dLat / 2), 2.0) +
                Math.cos(latRad2) * Math.cos(latRad1) * Math.pow(Math.sin(dLon / 2), 2.0);
        // Taking atan2 of sqrt(a) and sqrt(1 - a) keeps c accurate for nearly antipodal points,
        // where a approaches 1.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return r * c;
    }

}
