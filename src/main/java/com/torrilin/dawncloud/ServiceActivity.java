/*
 * Runs the screen where an operator records a generator service visit for one site and then
 * uploads up to eight pictures for it. onCreate reads the intent extras and the stored user row,
 * wires the form, and fills the access-code spinner and spare-part checkboxes. They come from the
 * server through getLists or, when posting locally without a connection, from cached JSON. Save
 * works in two modes held in the mode field: mode 0 validates the form and hands it to
 * postServices, which posts it or stores it through SendData. Mode 1 compresses the last picked
 * picture and starts postImages, which uploads pictures one request at a time from the highest
 * filled slot down to slot 1. A successful online post stores the returned service_id and offers
 * to switch into mode 1; pictures upload only while service_id is set. The images list,
 * image_slot, the progress bar and the 60-second timer tm are shared by the pickers,
 * onActivityResult and the upload chain.
 */
package com.torrilin.dawncloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form's state in fields rather than locals so the anonymous listeners, the
 * activity-result handler and the network callbacks all share one copy. Inner classes reach the
 * activity through self, because inside them this names the listener object instead.
 */
public class ServiceActivity extends AppCompatActivity {
    /**
     * Supplies the connectivity check used before every network call, the BASE_URL prefix of every
     * request and the broadcast action the location receiver listens for.
     */
    Config config;
    /**
     * Source of the operator row read once in onCreate; its columns 0, 1 and 8 give noc_name,
     * noc_id and mode_post.
     */
    userInfo user;
    /**
     * Cache read once in onCreate; column 0 of each row holds JSON with the same accesscodes and
     * spares arrays that getLists receives from the server.
     */
    FileServiceData fileData;
    /**
     * Local store used by postServices when mode_post is 1; the boolean its saveUserInfo returns
     * decides whether the form is cleared.
     */
    SendData sendData;
    /**
     * The activity itself, set first in onCreate so anonymous classes can pass it as a Context and
     * reach its fields without qualifying this.
     */
    ServiceActivity self;
    /**
     * Holds getParent(), which Android returns as null unless this activity is embedded inside
     * another one.
     */
    Activity activity;
    /**
     * Shown while the lists load, while a service is saved and while images upload; each of those
     * paths, or the timer tm when it runs out, hides it again.
     */
    ProgressBar progress;
    /**
     * Form fields read as plain text on Save. site and noc_operator are prefilled from the intent
     * and the user row; the others are typed or filled by the date and time pickers.
     */
    EditText site, noc_operator, service_date, planned_date, login_time, logout_time,
            run_hrs, lube_oil, distilled_water, kva_rating, load_cur_R, load_cur_Y, load_cur_B, comment;
    /**
     * Spinner choices sent inside the generator object. _operation_mode starts as "AUTO"; the
     * other two stay null until their spinner reports a selection, and become "" only if it
     * reports that nothing is selected.
     */
    String _operation_mode = "AUTO", _starter_battery, ats_status;
    Spinner operation_mode, starter_battery, ats_amf_status;
    /**
     * Latest coordinates from the location broadcast. They are boxed, so they stay null until the
     * first broadcast with extras arrives.
     */
    Double lat, longt;
    String CHANNEL_ID = "one";
    /**
     * Used both as the log tag and as the request tag. AndroidNetworking.cancel(TAG) in the timer
     * therefore stops the list fetch and the image uploads, which set this tag, but not the
     * service post, which sets none.
     */
    String TAG = "Sites";
    /**
     * Id of the notification that the timer's onFinish cancels.
     */
    int notificationId = 100;
    /**
     * Cursor over fileData's records, opened in onCreate and closed there once the offline
     * fallback has read it, whether or not the fallback ran.
     */
    Cursor data_file;
    /**
     * Ids of the ticked spare checkboxes in the order they were ticked. The checkbox listeners
     * keep it free of duplicates, and Save sends it as spare_changed.
     */
    ArrayList<String> checkArray = new ArrayList<>();
    /**
     * Searchable spinner for the access code; each selection sets code_id from the chosen
     * AccessCode.
     */
    SearchableSpinner access_code;
    /**
     * Backing list of adapter_code. Rows are appended by getLists or by the offline fallback;
     * nothing in this class removes them.
     */
    ArrayList<AccessCode> CodeList;
    ArrayAdapter<AccessCode> adapter_code;
    /**
     * Headers of the three collapsible sections, which also carry the arrow icons, plus the Save
     * button.
     */
    Button noc_reference, reading, image, btnSave;
    ArrayList<Image> images_;
    /**
     * Category names passed in the intent; a list containing "LANDLORD POWER" hides the reading
     * section whatever generator_id says.
     */
    String[] cat;
    /**
     * Sixty-second guard started with each save or upload. Its onFinish hides the bar and cancels
     * tagged requests; every completion path of a save or upload cancels it first.
     */
    CountDownTimer tm;
    /**
     * PROGRESS_MAX and PROGRESS_CURRENT set the notification's bar to 0 of 100. mode_post comes
     * from the user row: 0 posts services to the server, 1 stores them through sendData and
     * enables the cached list fallback when offline.
     */
    int PROGRESS_MAX = 100, PROGRESS_CURRENT = 0, mode_post = 0;
    /**
     * Filter for config.mBroadcastStringAction, built once in onCreate and reused by onResume to
     * register the receiver again.
     */
    private IntentFilter mIntentFilter;
    /**
     * Request code for the system chooser, distinct from the image picker library's 100, so
     * onActivityResult can tell the two kinds of result apart.
     */
    static int SELECT_IMAGE = 1200;
    /**
     * Identity of the visit and the operator. code_id starts as "" so Save rejects the form until
     * the access-code spinner reports a selection; operation starts as "add" but onCreate
     * overwrites it with the intent extra.
     */
    String noc_name, noc_id, site_id, site_name, service_id, generator_id, code_id = "", operation = "add";
    /**
     * Copies coordinates from each location broadcast into lat and longt. It is registered in
     * onCreate and onResume and unregistered in onPause.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bundle.getDouble yields 0.0 for a missing key, so a broadcast whose extras lack
            // Latitude still overwrites lat with 0.0.
            Bundle b = intent.getExtras();
            if (b != null) {
                lat = b.getDouble("Latitude");
                longt = b.getDouble("Longitude");
            }
        }
    };
    /**
     * Container that receives one CheckBox per spare; both save paths untick its children after a
     * successful save.
     */
    LinearLayout linearLayout_checkbox;
    /**
     * Eight preview slots. Slot n shows the thumbnail of images index n - 1, and filling a slot
     * makes the next one visible.
     */
    ImageView imgv_, imgv_1, imgv_2, imgv_3, imgv_4, imgv_5, imgv_6, imgv_7, imgv_8;
    /**
     * Accordion sections; the header listeners keep at most one of them expanded.
     */
    ExpandableLayout layout_noc_reference, layout_reading, layout_image;
    /**
     * Arrow icons swapped onto the section headers: up marks the open section, down the closed
     * ones.
     */
    Drawable img_down, img_up;
    /**
     * Number 1 to 8 of the slot last tapped, 0 before any tap. Single-picture results are stored
     * at index image_slot - 1.
     */
    int image_slot = 0;
    int img_num = 0;
    /**
     * File paths of the chosen pictures in slot order. Uploads take the last entry first and
     * remove it on success, so the list empties from the end toward index 0.
     */
    ArrayList<String> images = new ArrayList<>();
    /**
     * Manager and builder for the upload progress notification; the timer cancels notificationId
     * through the manager.
     */
    NotificationManagerCompat notificationManager;
    NotificationCompat.Builder mBuilder;
    /**
     * 0 makes Save submit the service form, 1 makes it upload pictures instead. It starts from the
     * intent's mode extra and becomes 1 when the operator accepts the add-image prompt after a
     * save.
     */
    int mode = 0;

    /**
     * Builds the whole screen: reads the intent extras and the stored user row, wires every field,
     * spinner, section header and image slot, and starts loading the lists. Then it registers the
     * location receiver and locks the recorded values in edit mode. The intent must carry mode as
     * a numeric string and operation as text, since both are used without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // self must be set before the helpers below and before every listener is created, because
        // all of them take it as their Context.
        self = this;
        activity = this.getParent();
        config = new Config(this);
        user = new userInfo(self);
        fileData = new FileServiceData(self);
        sendData = new SendData(self);
        // generator_id decides below whether the reading section shows, and postServices later
        // parses it with Integer.valueOf, so it must be a whole number when a service is saved.
        generator_id = getIntent().getStringExtra("generator_id");
        cat = getIntent().getStringArrayExtra("cat");
        // service_id stays null unless the intent supplies it or a successful online post returns
        // one; Save in mode 1 refuses to start an upload while it is null.
        if (getIntent().getStringExtra("service_id") != null) {
            service_id = getIntent().getStringExtra("service_id");
        }
        operation = getIntent().getStringExtra("operation");
        // Both arrows get fixed 36 by 36 bounds further down, which setCompoundDrawables needs
        // before they can be drawn.
        img_down = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
        img_up = getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_24dp);
        notificationManager = NotificationManagerCompat.from(this);
        // The builder prepares a low-priority upload notification with a determinate bar at 0 of
        // PROGRESS_MAX, using CHANNEL_ID.
        mBuilder = new NotificationCompat.Builder(self, CHANNEL_ID);
        mBuilder.setContentTitle("Image uploading")
                .setContentText("Upload in progress")
                .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        mBuilder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);
        // Example: an extra of "1" opens the image section at start and makes Save upload
        // pictures; "0" makes Save submit the form. A missing or non-numeric extra makes parseInt
        // throw.
        mode = Integer.parseInt(getIntent().getStringExtra("mode"));
        linearLayout_checkbox = findViewById(R.id.parent_checkbox);
        // Every row is read and each overwrites the values of the one before, so with several rows
        // the last one supplies noc_name, noc_id and mode_post; with no rows they stay null and 0.
        Cursor users = user.getRecord();
        if (users.moveToFirst()) {
            do {
                noc_name = users.getString(0);
                noc_id = users.getString(1);
                mode_post = users.getInt(8);
            } while (users.moveToNext());
        }
        // The cursor is closed right after the loop, because only the copied values are needed
        // from here on.
        if (!users.isClosed()) {
            users.close();
        }
        site_id = getIntent().getStringExtra("site_id");
        site_name = getIntent().getStringExtra("site_name");
        site = findViewById(R.id.site);
        site.setText(site_name);
        noc_operator = findViewById(R.id.noc_operator);
        noc_operator.setText(noc_name);
        service_date = findViewById(R.id.service_date);
        // On focus gain a new date picker is shown under the tag "dialog", with
        // DatePickerFragment.newInstance given the activity and the target field. Focus is also
        // lost when dispatchTouchEvent clears it after a tap outside the field, which runs the
        // other branch.
        service_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(self, service_date);
                if (newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b) {
                    if (getFragmentManager() != null) {
                        newFragment.show(getSupportFragmentManager(), "dialog");
                    }
                } else {
                    if (getFragmentManager() != null && newFragment.isAdded()) {
                        newFragment.dismiss();
                    }
                }
            }
        });
        // Same focus pattern as service_date, bound to planned_date.
        planned_date = findViewById(R.id.planned_date);
        planned_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = DatePickerFragment.newInstance(self, planned_date);
                if (newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b) {
                    if (getFragmentManager() != null) {
                        newFragment.show(getSupportFragmentManager(), "dialog");
                    }
                } else {
                    if (getFragmentManager() != null && newFragment.isAdded()) {
                        newFragment.dismiss();
                    }
                }
            }
        });
        // Same focus pattern with TimePickerFragment, bound to login_time.
        login_time = findViewById(R.id.login_time);
        login_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = TimePickerFragment.newInstance(self, login_time);
                if (newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b) {
                    if (getFragmentManager() != null) {
                        newFragment.show(getSupportFragmentManager(), "dialog");
                    }
                } else {
                    if (getFragmentManager() != null && newFragment.isAdded()) {
                        newFragment.dismiss();
                    }
                }
            }
        });
        // Same time-picker pattern for logout_time.
        logout_time = findViewById(R.id.logout_time);
        logout_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                DialogFragment newFragment = TimePickerFragment.newInstance(self, logout_time);
                if (newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if (b) {
                    if (getFragmentManager() != null) {
                        newFragment.show(getSupportFragmentManager(), "dialog");
                    }
                } else {
                    if (getFragmentManager() != null && newFragment.isAdded()) {
                        newFragment.dismiss();
                    }
                }
            }
        });
        // The title and positive-button text label the spinner's search dialog.
        access_code = findViewById(R.id.access_code);
        access_code.setTitle("Select Access Code");
        access_code.setPositiveButton("OK");
        CodeList = new ArrayList<AccessCode>();
        // The adapter wraps CodeList itself, so appending to the list and calling
        // notifyDataSetChanged is enough to show newly loaded codes.
        adapter_code = new ArrayAdapter<AccessCode>(this, R.layout.spinner_item, CodeList);
        adapter_code.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        access_code.setAdapter(adapter_code);
        access_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // code_id is the id of the chosen AccessCode and is sent as access_code in the
                // posted record. With nothing selected, it is "0"; before any list loads it is
                // "", which Save reports as a missing starred field.
                code_id = CodeList.get(i).getId();
                // After a choice the window is set to keep the soft keyboard hidden.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected code_id becomes "0", which has length 1 and so passes
                // Save's required-field check.
                code_id = "0";
            }
        });
        progress = findViewById(R.id.progress);
        run_hrs = findViewById(R.id.run_hours);
        distilled_water = findViewById(R.id.distilled_water);
        lube_oil = findViewById(R.id.lube_oil);
        kva_rating = findViewById(R.id.kva_rating);
        load_cur_R = findViewById(R.id.load_current_r_phase);
        load_cur_B = findViewById(R.id.load_current_b_phase);
        load_cur_Y = findViewById(R.id.load_current_y_phase);
        comment = findViewById(R.id.comments);
        starter_battery = findViewById(R.id.starter_battery);
        // Starter battery and ATS status use separate adapters over the same choice_array entries;
        // the chosen entry's text is what postServices sends.
        ArrayAdapter<CharSequence> adapter_battery = ArrayAdapter.createFromResource(self, R.array.choice_array, android.R.layout.simple_spinner_item);
        adapter_battery.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        starter_battery.setAdapter(adapter_battery);
        starter_battery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                _starter_battery = adapter_battery.getItem(i).toString();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // An empty string, not null, is stored when the spinner reports no selection.
                _starter_battery = "";
            }
        });
        ats_amf_status = findViewById(R.id.ats_status);
        ArrayAdapter<CharSequence> adapter_choice = ArrayAdapter.createFromResource(self, R.array.choice_array, android.R.layout.simple_spinner_item);
        adapter_choice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ats_amf_status.setAdapter(adapter_choice);
        ats_amf_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ats_status = adapter_choice.getItem(i).toString();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ats_status = "";
            }
        });
        operation_mode = findViewById(R.id.operation_mode);
        // Operation mode entries come from operation_mode_array; after a save, setSelection(0)
        // moves the spinner back to its first entry.
        ArrayAdapter<CharSequence> adapter_op_mode = ArrayAdapter.createFromResource(self, R.array.operation_mode_array, android.R.layout.simple_spinner_item);
        adapter_op_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operation_mode.setAdapter(adapter_op_mode);
        operation_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                _operation_mode = adapter_op_mode.getItem(i).toString();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to "AUTO", the same value the field holds before any selection.
                _operation_mode = "AUTO";
            }
        });
        layout_noc_reference = findViewById(R.id.expandable_layout_noc_reference);
        layout_reading = findViewById(R.id.expandable_layout_services_readings);
        layout_image = findViewById(R.id.expandable_layout_images);
        noc_reference = findViewById(R.id.noc_refference);
        reading = findViewById(R.id.services_readings);
        image = findViewById(R.id.image_details);
        btnSave = findViewById(R.id.save);
        // setCompoundDrawables draws each drawable at its own bounds, so without these 36 by 36
        // bounds the arrows would have zero size.
        img_down.setBounds(0, 0, 36, 36);
        img_up.setBounds(0, 0, 36, 36);
        // Example: generator_id "12" shows the reading section; "0" or a missing extra hides it.
        if (generator_id != null) {
            if (generator_id.equals("0")) {
                reading.setVisibility(View.GONE);
            } else {
                reading.setVisibility(View.VISIBLE);
            }
        } else {
            reading.setVisibility(View.GONE);
        }
        // A LANDLORD POWER category hides the readings even when a generator id is present.
        if (cat != null) {
            if (Arrays.asList(cat).contains("LANDLORD POWER")) {
                reading.setVisibility(View.GONE);
            }
        }
        // Opening this section collapses the other two; tapping it while open collapses all three.
        // So at most one section is expanded, and only its header shows the up arrow.
        noc_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!layout_noc_reference.isExpanded()) {
                    layout_noc_reference.expand();
                    layout_reading.collapse();
                    layout_image.collapse();
                    noc_reference.setCompoundDrawables(null, null, img_up, null);
                    reading.setCompoundDrawables(null, null, img_down, null);
                    image.setCompoundDrawables(null, null, img_down, null);
                } else {
                    layout_noc_reference.collapse();
                    layout_reading.collapse();
                    layout_image.collapse();
                    noc_reference.setCompoundDrawables(null, null, img_down, null);
                    reading.setCompoundDrawables(null, null, img_down, null);
                    image.setCompoundDrawables(null, null, img_down, null);
                }
            }
        });
        // Same accordion rule, applied to the reading section.
        reading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!layout_reading.isExpanded()) {
                    layout_reading.expand();
                    layout_noc_reference.collapse();
                    layout_image.collapse();
                    reading.setCompoundDrawables(null, null, img_up, null);
                    noc_reference.setCompoundDrawables(null, null, img_down, null);
                    image.setCompoundDrawables(null, null, img_down, null);
                } else {
                    layout_noc_reference.collapse();
                    layout_reading.collapse();
                    layout_image.collapse();
                    noc_reference.setCompoundDrawables(null, null, img_down, null);
                    reading.setCompoundDrawables(null, null, img_down, null);
                    image.setCompoundDrawables(null, null, img_down, null);
                }
            }
        });
        // Same accordion rule, applied to the image section.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!layout_image.isExpanded()) {
                    layout_reading.collapse();
                    layout_noc_reference.collapse();
                    layout_image.expand();
                    image.setCompoundDrawables(null, null, img_up, null);
                    reading.setCompoundDrawables(null, null, img_down, null);
                    noc_reference.setCompoundDrawables(null, null, img_down, null);
                } else {
                    layout_noc_reference.collapse();
                    layout_reading.collapse();
                    layout_image.collapse();
                    image.setCompoundDrawables(null, null, img_down, null);
                    noc_reference.setCompoundDrawables(null, null, img_down, null);
                    reading.setCompoundDrawables(null, null, img_down, null);
                }

            }
        });
        // In image mode the screen opens straight onto the image section, matching what the
        // add-image prompt does after a save.
        if (mode == 1) {
            layout_reading.collapse();
            layout_noc_reference.collapse();
            layout_image.expand();
            image.setCompoundDrawables(null, null, img_up, null);
            reading.setCompoundDrawables(null, null, img_down, null);
            noc_reference.setCompoundDrawables(null, null, img_down, null);
        }
        // getLists runs on a worker thread only when a connection is reported; the bar shown here
        // is hidden in both of its callbacks. Offline, the lists stay empty unless the cached
        // fallback below fills them.
        if (config.isNetworkAvailable()) {
            progress.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getLists();
                }
            }).start();
        } else {
            Toast.makeText(self, "can't load data", Toast.LENGTH_SHORT).show();
        }
        // Counts down 60 seconds in 1-second ticks; the ticks do nothing and all the work happens
        // in onFinish.
        tm = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            // Reached only if no completion path cancelled the timer first: it hides the bar,
            // cancels requests tagged TAG and removes notification 100.
            public void onFinish() {
                progress.setVisibility(View.GONE);
                AndroidNetworking.cancel(TAG);
                notificationManager.cancel(notificationId);
            }
        };
        // Offline fallback. Only when mode_post is 1 and there is no connection are access codes
        // and spares rebuilt from column 0 of each cached row. The cached JSON has the same shape
        // getLists reads. Null or empty rows are skipped, and a row that fails to parse is logged
        // and skipped.
        data_file = fileData.getRecord();
        if (mode_post == 1) {
            if (!config.isNetworkAvailable()) {
                progress.setVisibility(View.VISIBLE);
                // With an empty cache the loop and the bar-hiding step after it are both skipped,
                // so the bar shown above stays visible.
                if (data_file.moveToFirst()) {
                    do {
                        // Column 0 of each cached row holds one JSON document with accesscodes and
                        // spares arrays.
                        String offline_data = data_file.getString(0);
                        if (offline_data != null) {
                            // Connectivity is checked again for each row, so once a connection
                            // returns the remaining cached rows are skipped.
                            if (!config.isNetworkAvailable()) {
                                if (!offline_data.equals("")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(offline_data);
                                        JSONArray obj = jsonObject.getJSONArray("accesscodes");
                                        // Codes from every cached row accumulate in CodeList; the
                                        // same code in two cached documents appears twice.
                                        for (int i = 0; i < obj.length(); i++) {
                                            JSONObject row = obj.getJSONObject(i);
                                            String id = row.getString("id");
                                            String user_id = row.getString("noc_login_id");
                                            String code = row.getString("access_code");
                                            String type = row.getString("type");
                                            String remarks = row.getString("remarks");
                                            CodeList.add(new AccessCode(code, id));//add result into array list
                                            adapter_code.notifyDataSetChanged();

                                        }
                                        JSONArray obj1 = jsonObject.getJSONArray("spares");
                                        // checkArray is replaced for each cached document; no box
                                        // can have been ticked yet while onCreate is still
                                        // running.
                                        checkArray = new ArrayList<>();
                                        for (int i = 0; i < obj1.length(); i++) {
                                            JSONObject row = obj1.getJSONObject(i);
                                            String id = row.getString("id");
                                            final String name = row.getString("name");
                                            // The spare's id travels in the view tag and in the
                                            // listener's captured id; the name is only shown and
                                            // logged.
                                            CheckBox checkBox = new CheckBox(self);
                                            checkBox.setText(name);
                                            checkBox.setTag(id);
                                            checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                                            // Ticking adds the id once and unticking removes it,
                                            // so checkArray mirrors the ticked boxes in the order
                                            // they were ticked.
                                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                    if (isChecked) {
                                                        if (!checkArray.contains(id)) {
                                                            checkArray.add(id);
                                                        }
                                                        // setChecked(true) on a box that is already checked
                                                        // leaves its state alone and fires no further
                                                        // callback.
                                                        buttonView.setChecked(true);
                                                    } else {
                                                        if (checkArray.contains(id)) {
                                                            checkArray.remove(id);
                                                        }
                                                    }
                                                    Log.d("data Array", checkArray.toString() + " " + name);
                                                }
                                            });
                                            // If the layout has no parent_checkbox view, the boxes
                                            // are still built but never shown.
                                            if (linearLayout_checkbox != null) {
                                                linearLayout_checkbox.addView(checkBox);//add checkbox to dynamic linear layout
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } while (data_file.moveToNext());
                    // runOnUiThread runs the task at once here, since onCreate is already on the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
        // Closed whether or not the fallback read anything, so the cursor never outlives onCreate.
        if (!data_file.isClosed()) {
            data_file.close();
        }
        // Save dispatches on mode: 0 validates and submits the form, 1 starts the image upload
        // chain with the last picked picture.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are captured as final locals so the worker thread below reads a
                // snapshot taken at the tap, not fields that a later edit could change.
                final String service_date = self.service_date.getText().toString(),
                        plan_date = self.planned_date.getText().toString(),
                        logintime = self.login_time.getText().toString(),
                        logouttime = self.logout_time.getText().toString(),
                        run_hours = self.run_hrs.getText().toString(),
                        lube_oil = self.lube_oil.getText().toString(),
                        distilled_water = self.distilled_water.getText().toString(),
                        kva = self.kva_rating.getText().toString(),
                        curr_r = self.load_cur_R.getText().toString(),
                        curr_y = self.load_cur_Y.getText().toString(),
                        curr_b = self.load_cur_B.getText().toString(),
                        comment = self.comment.getText().toString();
                // Copies the ticked spare ids into a JSON array in the same order. Example:
                // ticking ids "4" then "2" sends ["4","2"].
                final JSONArray arr = new JSONArray();
                // checkArray stays empty until spares load from the server or the cache and are
                // ticked. The JSONArray keeps the order in which boxes were ticked.
                for (int i = 0; i < checkArray.size(); i++) {
                    try {
                        arr.put(i, checkArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Form mode. The checks run in two stages, so the operator first sees the
                // starred-field message and only then the readings message.
                if (mode == 0) {
                    // Example: with every date and time filled but code_id still "" because no
                    // code list loaded, the starred-field toast appears and nothing is sent.
                    if (site_id.length() < 1 || noc_id.length() < 1 || code_id.length() < 1 || service_date.length() < 1 ||
                            plan_date.length() < 1 || logintime.length() < 1 || logouttime.length() < 1 || service_date.length() < 1) {
                        Toast.makeText(self, "All field with * are required", Toast.LENGTH_SHORT).show();
                    } else {
                        // All seven readings must be non-empty at this stage, whether or not the
                        // reading section is visible.
                        if (run_hours.length() < 1 || lube_oil.length() < 1 || distilled_water.length() < 1 || kva.length() < 1
                                || curr_r.length() < 1 || curr_y.length() < 1 || curr_b.length() < 1) {
                            Toast.makeText(self, "Run hour, lube oil, distilled water, kva rating, currents are required", Toast.LENGTH_LONG).show();
                        } else {
                            // Local mode stores synchronously on the UI thread and needs no
                            // connection. The timer still starts and is cancelled only when the
                            // store reports success.
                            if (mode_post == 1) {
                                progress.setVisibility(View.VISIBLE);
                                tm.start();
                                postServices(service_date, plan_date, logintime, logouttime, run_hours, lube_oil,
                                        distilled_water, kva, curr_r, curr_y, curr_b, comment, arr);
                            } else {
                                // Online mode posts from a worker thread, and only when a
                                // connection is reported; otherwise only a toast appears.
                                if (config.isNetworkAvailable()) {
                                    progress.setVisibility(View.VISIBLE);
                                    tm.start();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            postServices(service_date, plan_date, logintime, logouttime, run_hours, lube_oil,
                                                    distilled_water, kva, curr_r, curr_y, curr_b, comment, arr);
                                        }
                                    }).start();

                                } else {
                                    Toast.makeText(self, "No Internet Connection, please check and try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else if (mode == 1) {
                    // Image mode needs at least one picked picture and a service_id, taken from
                    // the intent or from a previous successful online post.
                    if (images.size() < 1) {
                        Toast.makeText(self, "No image found, please check and try again", Toast.LENGTH_SHORT).show();
                    } else {
                        if (service_id != null) {
                            if (config.isNetworkAvailable()) {
                                progress.setVisibility(View.VISIBLE);
                                tm.start();
                                // Starts with the last entry of images; postImages continues with
                                // the remaining entries after each success.
                                final File path = new File(images.get(images.size() - 1));
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any IOException, NullPointerException or
                                        // OutOfMemoryError from compressing or queuing ends this
                                        // worker with no message; the bar then stays shown until
                                        // the timer finishes.
                                        try {
                                            // Compressor writes a JPEG copy of the picked file at
                                            // quality 55, and that copy is what gets uploaded, not
                                            // the original file.
                                            File file = new Compressor(self).setQuality(55).setCompressFormat(Bitmap.CompressFormat.JPEG).compressToFile(path);
                                            // The key sent is the index of the uploaded entry,
                                            // which postImages also uses to clear its slot.
                                            // Example: three pictures give key 2 on the first
                                            // upload.
                                            postImages(service_id, site_id, file, images.size() - 1);
                                            try {
                                                // The worker sleeps five seconds after queuing the
                                                // request; the upload itself proceeds asynchronously
                                                // inside the networking library.
                                                Thread.sleep(5000);
                                            } catch (InterruptedException ie) {
                                                ie.printStackTrace();
                                            }
                                        } catch (IOException | NullPointerException | OutOfMemoryError ex) {
                                        }
                                    }
                                }).start();
                            } else {
                                Toast.makeText(self, "No internet connection, please try again", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(self, "failed due to unknown service request", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        //for images
        imgv_1 = (ImageView) findViewById(R.id.image_preview_1);
        // The eight previews are bound in slot order, so imgv_n always stands for index n - 1 of
        // images.
        imgv_2 = (ImageView) findViewById(R.id.image_preview_2);
        imgv_3 = (ImageView) findViewById(R.id.image_preview_3);
        imgv_4 = (ImageView) findViewById(R.id.image_preview_4);
        imgv_5 = (ImageView) findViewById(R.id.image_preview_5);
        imgv_6 = (ImageView) findViewById(R.id.image_preview_6);
        imgv_7 = (ImageView) findViewById(R.id.image_preview_7);
        imgv_8 = (ImageView) findViewById(R.id.image_preview_8);
        // Only slot 1 starts visible; each later slot appears once the slot before it receives a
        // picture.
        imgv_1.setVisibility(View.VISIBLE);
        imgv_2.setVisibility(View.GONE);
        imgv_3.setVisibility(View.GONE);
        imgv_4.setVisibility(View.GONE);
        imgv_5.setVisibility(View.GONE);
        imgv_6.setVisibility(View.GONE);
        imgv_7.setVisibility(View.GONE);
        imgv_8.setVisibility(View.GONE);
        // Each slot records its number in image_slot, then offers two sources from gallery_array:
        // entry 0 opens the system chooser with multi-select, any other entry the image picker
        // library. Both results come back through onActivityResult.
        imgv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_slot = 1;
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    // EXTRA_ALLOW_MULTIPLE lets the chooser return several
                                    // pictures through ClipData, which the multi-pick branch of
                                    // onActivityResult handles.
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    // The library returns its pictures under request code 100 with
                                    // the ImagePickerImages extra.
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                // show() builds and displays a dialog from the builder.
                builder.create();
                builder.show();
            }
        });
        // Slot 2: a single picture picked here lands at index 1 of images.
        imgv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_slot = 2;
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        // Slot 3: a single pick lands at index 2.
        imgv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_slot = 3;
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        // Slot 4: a single pick lands at index 3.
        imgv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_slot = 4;
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        // Slot 5: a single pick lands at index 4.
        imgv_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_slot = 5;
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        // Slot 6: a single pick lands at index 5.
        imgv_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_slot = 6;
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        // Slot 7: a single pick lands at index 6.
        imgv_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_slot = 7;
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        // Slot 8, the last one: a single pick lands at index 7, and filling it reveals no further
        // slot.
        imgv_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_slot = 8;
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                } else {
                                    ImagePicker.with(self).start();
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        // The receiver listens for config.mBroadcastStringAction and copies Latitude and Longitude
        // from each broadcast into lat and longt.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(config.mBroadcastStringAction);
        registerReceiver(mReceiver, mIntentFilter);
        // operation must be non-null here, since equals is called on it. In edit mode the recorded
        // values are locked; the comment, site and operator fields and the image slots are not
        // disabled.
        if (operation.equals("edit")) {
            this.access_code.setEnabled(false);
            service_date.setEnabled(false);
            planned_date.setEnabled(false);
            login_time.setEnabled(false);
            logout_time.setEnabled(false);
            run_hrs.setEnabled(false);
            lube_oil.setEnabled(false);
            distilled_water.setEnabled(false);
            kva_rating.setEnabled(false);
            operation_mode.setEnabled(false);
            load_cur_B.setEnabled(false);
            load_cur_R.setEnabled(false);
            load_cur_Y.setEnabled(false);
            starter_battery.setEnabled(false);
            ats_amf_status.setEnabled(false);
        } else {
            // Any other operation, including "add", enables every field of the form.
            this.access_code.setEnabled(true);
            service_date.setEnabled(true);
            planned_date.setEnabled(true);
            login_time.setEnabled(true);
            logout_time.setEnabled(true);
            run_hrs.setEnabled(true);
            lube_oil.setEnabled(true);
            distilled_water.setEnabled(true);
            kva_rating.setEnabled(true);
            operation_mode.setEnabled(true);
            load_cur_B.setEnabled(true);
            load_cur_R.setEnabled(true);
            load_cur_Y.setEnabled(true);
            starter_battery.setEnabled(true);
            ats_amf_status.setEnabled(true);
        }
    }

    /**
     * Registers the location receiver again each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(mReceiver, mIntentFilter);
    }

    /**
     * Stops location broadcasts from reaching the screen while it is paused; onResume registers
     * the receiver again.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(mReceiver);
        super.onPause();
    }


    /**
     * Reports whether index is below the list size, that is whether remove(index) would find an
     * element. Example: size 2 gives true for 1 and false for 2. Only the upper bound is tested,
     * so callers pass an index of 0 or more.
     */
    public boolean hasIndex(int index, ArrayList<String> list) {
        return (index < list.size());
    }

    /**
     * Handles both picture sources. Each accepted picture is written into images at its slot
     * index, replacing any entry there; its 50 by 50 thumbnail is decoded off the UI thread into
     * the matching preview, and the next slot is made visible. super is called at the end, except
     * when a single chooser pick has no file path and the method returns early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the image picker library's request code
        if (requestCode == 100 && resultCode == RESULT_OK
                && data != null) {
            // This local list shadows the images field, which the method reaches through
            // self.images throughout.
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
            // ii counts processed pictures for the cap of eight; pos is the target index in
            // images.
            int ii = 0;
            int pos = 0;
            for (Image imgs : images) {
                // A single picture goes to the tapped slot; several start at index 0 and fill
                // upward. Example: one picture from slot 5 uses index 4, while three pictures from
                // slot 5 fill indices 0, 1 and 2.
                if (images.size() < 2) {
                    pos = image_slot - 1;
                }
                // Removing before inserting replaces the entry. Example: [a, b, c] with a single
                // pick from slot 2 becomes [a, x, c].
                if (hasIndex(pos, self.images)) {
                    self.images.remove(pos);
                }
                self.images.add(pos, imgs.getPath());
                // pos + 1 is the slot number; it picks which preview gets the thumbnail and which
                // next slot is revealed.
                switch (pos + 1) {
                    case 1:
                        // decodeFile loads the whole picture and extractThumbnail scales and crops
                        // it to 50 by 50, both in doInBackground; onPostExecute sets the result on
                        // the preview on the UI thread.
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_1.setImageBitmap(bitmap);
                            }
                        }.execute(imgs.getPath());
                        // Revealing slot 2 lets the operator add another picture.
                        imgv_2.setVisibility(View.VISIBLE);
                        break;
                    // Slot 2: thumbnail into preview 2, slot 3 revealed.
                    case 2:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_2.setImageBitmap(bitmap);

                            }
                        }.execute(imgs.getPath());
                        imgv_3.setVisibility(View.VISIBLE);
                        break;
                    // Slot 3: thumbnail into preview 3, slot 4 revealed.
                    case 3:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_3.setImageBitmap(bitmap);

                            }
                        }.execute(imgs.getPath());
                        imgv_4.setVisibility(View.VISIBLE);
                        break;
                    // Slot 4: thumbnail into preview 4, slot 5 revealed.
                    case 4:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_4.setImageBitmap(bitmap);

                            }
                        }.execute(imgs.getPath());
                        imgv_5.setVisibility(View.VISIBLE);
                        break;
                    // Slot 5: thumbnail into preview 5, slot 6 revealed.
                    case 5:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_5.setImageBitmap(bitmap);

                            }
                        }.execute(imgs.getPath());
                        imgv_6.setVisibility(View.VISIBLE);
                        break;
                    // Slot 6: thumbnail into preview 6, slot 7 revealed.
                    case 6:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_6.setImageBitmap(bitmap);
                            }
                        }.execute(imgs.getPath());
                        imgv_7.setVisibility(View.VISIBLE);
                        break;
                    // Slot 7: thumbnail into preview 7, slot 8 revealed.
                    case 7:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_7.setImageBitmap(bitmap);
                            }
                        }.execute(imgs.getPath());
                        imgv_8.setVisibility(View.VISIBLE);
                        break;
                    // Slot 8 has no next slot to reveal.
                    case 8:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_8.setImageBitmap(bitmap);
                            }
                        }.execute(imgs.getPath());
                        break;
                }
                // After eight pictures the loop stops, so any picks beyond the eighth are dropped.
                ii++;
                pos++;
                if (ii > 7) {
                    break;
                }
            }
        } else if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK
                && data != null) {
            // System chooser result: several pictures arrive as ClipData, a single one through
            // getData.
            String imageEncoded;
            // This local list records what this result has added so far and decides pos below.
            ArrayList<String> images = new ArrayList<>();
            if (data.getClipData() != null) {
                // At most the first eight items are taken. Example: ten selected pictures yield
                // indices 0 to 7.
                for (int i = 0; i < 8 && i < data.getClipData().getItemCount(); i++) {
                    Uri imageUri = data.getClipData().getItemAt(i).getUri();
                    // Each content Uri is turned into a file path through the MediaStore lookup in
                    // getImageFilePath.
                    imageEncoded = getImageFilePath(imageUri);
                    // A picture with no MediaStore row has no file to upload. The slots fill in
                    // order, so the pick stops there.
                    if (imageEncoded == null) {
                        break;
                    }
                    // The local list is empty only on the first pass, when i is already 0, so pos
                    // always equals i: picking three pictures fills slots 1 to 3 whichever slot
                    // was tapped.
                    int pos = i;
                    if (images.size() < 1) {
                        pos = 0;
                    }
                    if (hasIndex(pos, self.images)) {
                        // An existing entry is replaced, so [a] with a pick for index 0 becomes
                        // [x].
                        self.images.remove(pos);
                    }
                    // Inserting at pos keeps each index equal to its slot number minus one, which
                    // postImages relies on when it clears a slot by key.
                    self.images.add(pos, imageEncoded);
                    // Same slot mapping and thumbnail step as in the picker-library branch.
                    switch (pos + 1) {
                        case 1:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                            BitmapFactory.decodeFile(msg), 50, 50);
                                    return ThumbImage;
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    imgv_1.setImageBitmap(bitmap);
                                }
                            }.execute(imageEncoded);
                            imgv_2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                            BitmapFactory.decodeFile(msg), 50, 50);
                                    return ThumbImage;
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    imgv_2.setImageBitmap(bitmap);

                                }
                            }.execute(imageEncoded);
                            imgv_3.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                            BitmapFactory.decodeFile(msg), 50, 50);
                                    return ThumbImage;
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    imgv_3.setImageBitmap(bitmap);

                                }
                            }.execute(imageEncoded);
                            imgv_4.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                            BitmapFactory.decodeFile(msg), 50, 50);
                                    return ThumbImage;
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    imgv_4.setImageBitmap(bitmap);

                                }
                            }.execute(imageEncoded);
                            imgv_5.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                            BitmapFactory.decodeFile(msg), 50, 50);
                                    return ThumbImage;
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    imgv_5.setImageBitmap(bitmap);

                                }
                            }.execute(imageEncoded);
                            imgv_6.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                            BitmapFactory.decodeFile(msg), 50, 50);
                                    return ThumbImage;
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    imgv_6.setImageBitmap(bitmap);
                                }
                            }.execute(imageEncoded);
                            imgv_7.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                            BitmapFactory.decodeFile(msg), 50, 50);
                                    return ThumbImage;
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    imgv_7.setImageBitmap(bitmap);
                                }
                            }.execute(imageEncoded);
                            imgv_8.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                            BitmapFactory.decodeFile(msg), 50, 50);
                                    return ThumbImage;
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    imgv_8.setImageBitmap(bitmap);
                                }
                            }.execute(imageEncoded);

                            break;
                    }
                    // Recording the path makes the local list non-empty for the next pass.
                    images.add(imageEncoded);
                }
            } else if (data.getData() != null) {
                // A single picture goes to the slot that was tapped, held in image_slot.
                Uri imgUri = data.getData();
                imageEncoded = getImageFilePath(imgUri);
                // A picture with no MediaStore row has no file to upload, so the slot stays as it
                // was.
                if (imageEncoded == null) {
                    return;
                }
                // Same replacement rule as the multi-pick branch, applied to the tapped slot: [a]
                // with a pick for slot 1 gives [x], and [a, b] gives [x, b].
                if (hasIndex(image_slot - 1, self.images)) {
                    self.images.remove(image_slot - 1);
                }
                self.images.add(image_slot - 1, imageEncoded);
                // image_slot picks the preview and the next slot to reveal, as pos + 1 does in the
                // other branches.
                switch (image_slot) {
                    case 1:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_1.setImageBitmap(bitmap);
                            }
                        }.execute(imageEncoded);
                        imgv_2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_2.setImageBitmap(bitmap);

                            }
                        }.execute(imageEncoded);
                        imgv_3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_3.setImageBitmap(bitmap);

                            }
                        }.execute(imageEncoded);
                        imgv_4.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_4.setImageBitmap(bitmap);

                            }
                        }.execute(imageEncoded);
                        imgv_5.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_5.setImageBitmap(bitmap);

                            }
                        }.execute(imageEncoded);
                        imgv_6.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_6.setImageBitmap(bitmap);

                            }
                        }.execute(imageEncoded);
                        imgv_7.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_7.setImageBitmap(bitmap);

                            }
                        }.execute(imageEncoded);
                        imgv_8.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
                                        BitmapFactory.decodeFile(msg), 50, 50);
                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_8.setImageBitmap(bitmap);
                            }
                        }.execute(imageEncoded);

                        break;
                }
                images.add(imageEncoded);
            }
        }
        // Reached for every request code, including ones this method does not handle, except after
        // the early return for an unresolvable single pick.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes the text after the last ':' in the URI path as a MediaStore image id, then looks up
     * that image's file path in the DATA column. Example: a path of "/document/image:42" gives the
     * id "42". Returns null when the query returns no cursor or no row.
     */
    public String getImageFilePath(Uri uri) {
        String path = null, image_id = null;
        List<String> fileNameSegments = new ArrayList<>();
        // uri.getPath() gives only the path part of the Uri, without scheme or authority.
        File file = new File(uri.getPath());

        // A path without ':' splits into a single element, so the whole path is used as the id.
        String[] filePath = file.getPath().split(":");
        image_id = filePath[filePath.length - 1];

        // The id is bound as the argument of the _ID = ? selection, and a null projection requests
        // all columns.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    /**
     * Builds the service record as JSON and either posts it to services/store when mode_post is 0
     * or stores it through sendData under "service" when mode_post is 1. On success both paths
     * clear the form and untick the spares, but only the online path records service_id and offers
     * to add images.
     */
    private void postServices(String service_date, String planned_date, String login_time, String logout_time,
                              String run_hours, String lube_oil, String distilled_water, String kva_rating,
                              String current_r, String current_y, String current_b, String comment, final JSONArray spare) {
        // services is the outer record; generator holds the readings and is nested under the key
        // generator_id.
        JSONObject services = new JSONObject();
        JSONObject generator = new JSONObject();
        try {
            // Each reading becomes a number: empty text gives 0, anything else is parsed by
            // Float.valueOf. Example: "" gives 0 and "3.5" gives 3.5.
            generator.put("distilled_water", distilled_water.length() < 1 ? 0 : Float.valueOf(distilled_water));
            generator.put("lube_oil", lube_oil.length() < 1 ? 0 : Float.valueOf(lube_oil));
            generator.put("kva_rating", kva_rating.length() < 1 ? 0 : Float.valueOf(kva_rating));
            // The three spinner choices are sent as their entry text.
            generator.put("starter_battery_status", _starter_battery);
            generator.put("ats_amf_status", ats_status);
            generator.put("operation_mode", _operation_mode);
            // The generator's own id goes inside the nested object as an integer, so generator_id
            // must parse as a whole number.
            generator.put("id", Integer.valueOf(generator_id));
            generator.put("r_phase", current_r.length() < 1 ? 0 : Float.valueOf(current_r));
            generator.put("y_phase", current_y.length() < 1 ? 0 : Float.valueOf(current_y));
            generator.put("b_phase", current_b.length() < 1 ? 0 : Float.valueOf(current_b));
            generator.put("run_hours", run_hours.length() < 1 ? 0 : Float.valueOf(run_hours));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Resulting shape: {generator_id: {readings..., id}, spare_changed: [...], date,
            // login_time, logout_time, site_id, staff_id, access_code, planned_date, remarks}.
            services.put("generator_id", generator);
            services.put("spare_changed", spare);
            services.put("date", service_date);
            services.put("login_time", login_time);
            services.put("logout_time", logout_time);
            services.put("site_id", site_id);
            services.put("staff_id", noc_id);
            services.put("access_code", code_id);
            services.put("planned_date", planned_date);
            services.put("remarks", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = config.BASE_URL + "services/store";
        // This post carries no tag, so the timer's cancel(TAG) does not stop it.
        if (mode_post == 0) {
            AndroidNetworking.post(url)
                    .addJSONObjectBody(services)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            Log.v("response", response.toString());
                            try {
                                // Success is a code of "1" compared as text; any other code shows
                                // the failure toast and keeps the form as entered.
                                if (response.getString("code").equals("1")) {
                                    // The returned id becomes service_id, which image mode needs
                                    // to upload pictures for this service.
                                    service_id = response.getString("id");
                                    //success
                                    self.service_date.setText("");
                                    self.planned_date.setText("");
                                    self.logout_time.setText("");
                                    self.login_time.setText("");
                                    self.run_hrs.setText("");
                                    self.lube_oil.setText("");
                                    self.distilled_water.setText("");
                                    self.kva_rating.setText("");
                                    self.operation_mode.setSelection(0);
                                    self.load_cur_B.setText("");
                                    self.load_cur_Y.setText("");
                                    self.load_cur_R.setText("");
                                    self.starter_battery.setSelection(0);
                                    self.ats_amf_status.setSelection(0);
                                    // Unticking each spare box also drops its id from checkArray.
                                    for (int i = 0; i < linearLayout_checkbox.getChildCount(); i++) {
                                        ((CheckBox) linearLayout_checkbox.getChildAt(i)).setChecked(false);
                                    }
                                    self.checkArray.clear();
                                    // The prompt asks whether to add images now: yes switches to
                                    // image mode and opens that section, no stays in form mode.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(self);
                                            // dialog_layout supplies the title, subtitle, message,
                                            // icon and the yes and no buttons used below.
                                            View v = getLayoutInflater().inflate(R.layout.dialog_layout, null);
                                            TextView title = (TextView) v.findViewById(R.id.title);
                                            TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
                                            TextView msg = (TextView) v.findViewById(R.id.msg);
                                            ImageView img = (ImageView) v.findViewById(R.id.image);
                                            title.setText("ADD IMAGE");
                                            subtitle.setText("Upload image for future references");
                                            msg.setText("Do you want to add image now?");
                                            img.setImageResource(R.drawable.ic_image_black_24dp);
                                            builder.setView(v);
                                            Button ok = (Button) v.findViewById(R.id.yes);
                                            final Dialog dialog = builder.create();
                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // With mode 1 the next Save uploads pictures against
                                                    // the service_id just stored.
                                                    mode = 1;
                                                    dialog.dismiss();
                                                    layout_reading.collapse();
                                                    layout_noc_reference.collapse();
                                                    layout_image.expand();
                                                    image.setCompoundDrawables(null, null, img_up, null);
                                                    reading.setCompoundDrawables(null, null, img_down, null);
                                                    noc_reference.setCompoundDrawables(null, null, img_down, null);
                                                }
                                            });
                                            Button cancel = (Button) v.findViewById(R.id.no);
                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // cancel() dismisses the prompt, and mode 0 keeps
                                                    // Save submitting forms.
                                                    mode = 0;
                                                    dialog.cancel();
                                                }
                                            });
                                            dialog.show();
                                            // The success toast appears together with the prompt.
                                            Toast.makeText(self, "successfull saved", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //failed
                                            Toast.makeText(self, "failed to be saved", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A response without a code field, or one with code "1" but no id,
                                // lands here.
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(self, "system error, please contact admin", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // Runs after every response, parsed or not, so the bar and the timer
                            // stop once the server answers.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                    tm.cancel();
                                }
                            });
                        }

                        // Network or server errors stop the bar and the timer and show a generic
                        // message; the form keeps its contents for another try.
                        @Override
                        public void onError(@NonNull ANError error) {
                            // handle error
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                    tm.cancel();
                                    Toast.makeText(self, "system error, please contact admin", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        } else {
            // Local mode keeps the JSON text of the record; no service_id comes back, so the image
            // prompt is not offered.
            String json = services.toString();
            // If the store reports failure nothing is cleared and no message appears; the bar
            // stays until the timer ends.
            if (sendData.saveUserInfo("service", json)) {
                progress.setVisibility(View.GONE);
                tm.cancel();
                self.service_date.setText("");
                self.planned_date.setText("");
                self.logout_time.setText("");
                self.login_time.setText("");
                self.run_hrs.setText("");
                self.lube_oil.setText("");
                self.distilled_water.setText("");
                self.kva_rating.setText("");
                self.operation_mode.setSelection(0);
                self.load_cur_B.setText("");
                self.load_cur_Y.setText("");
                self.load_cur_R.setText("");
                self.starter_battery.setSelection(0);
                self.ats_amf_status.setSelection(0);
                // Unticking each spare box also drops its id from checkArray.
                for (int i = 0; i < linearLayout_checkbox.getChildCount(); i++) {
                    ((CheckBox) linearLayout_checkbox.getChildAt(i)).setChecked(false);
                }
                self.checkArray.clear();
                Toast.makeText(self, "successfull saved", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads one compressed picture as a multipart request with the service id, the site id and
     * its slot index as key. On success it clears that slot and drops the entry from images. While
     * entries remain it compresses and uploads the new last one, so pictures go one request at a
     * time from the highest slot down to slot 1.
     */
    private void postImages(String service, final String site_id, File file, final int key) {
        String url = config.BASE_URL + "upload/services/images";
        // Parts: the file under image plus service_id, site_id and key as text fields. The request
        // is tagged with TAG so the timer's cancel(TAG) can stop a stalled upload.
        AndroidNetworking.upload(url)
                .addMultipartFile("image", file)
                .addMultipartParameter("service_id", service)
                .addMultipartParameter("site_id", site_id)
                .addMultipartParameter("key", String.valueOf(key))
                .setTag(TAG)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        try {
                            // Only a code of "1" advances the chain; any other code stops it and
                            // leaves images untouched, so the next Save resumes with the same last
                            // picture.
                            if (response.getString("code").equals("1")) {
                                // key + 1 is the slot of the picture just uploaded.
                                switch (key + 1) {
                                    case 1:
                                        try {
                                            try {
                                                // Slot 1 is reached last in a chain, since uploads
                                                // go from the highest index down. Its preview is
                                                // emptied but stays visible so new pictures can be
                                                // picked.
                                                imgv_1.setImageResource(R.drawable.empty);
                                                // With one entry left the list is cleared, otherwise
                                                // index key is removed; for key 0 and a single entry
                                                // both give an empty list.
                                                if (images.size() == 1) {
                                                    images.clear();
                                                } else {
                                                    images.remove(key);
                                                }
                                                // Once images is empty every later slot is emptied
                                                // and hidden, restoring the starting layout where
                                                // only slot 1 shows.
                                                if (images.size() < 1) {
                                                    imgv_2.setImageResource(R.drawable.empty);
                                                    imgv_3.setImageResource(R.drawable.empty);
                                                    imgv_4.setImageResource(R.drawable.empty);
                                                    imgv_5.setImageResource(R.drawable.empty);
                                                    imgv_6.setImageResource(R.drawable.empty);
                                                    imgv_7.setImageResource(R.drawable.empty);
                                                    imgv_8.setImageResource(R.drawable.empty);
                                                    imgv_2.setVisibility(View.GONE);
                                                    imgv_3.setVisibility(View.GONE);
                                                    imgv_4.setVisibility(View.GONE);
                                                    imgv_5.setVisibility(View.GONE);
                                                    imgv_6.setVisibility(View.GONE);
                                                    imgv_7.setVisibility(View.GONE);
                                                    imgv_8.setVisibility(View.GONE);
                                                }
                                                // Only this case shows the success toast and stops
                                                // the bar and the timer, because key 0 is the final
                                                // upload of a chain. Example: [a, b, c] uploads c
                                                // with key 2, b with key 1, then a with key 0, which
                                                // ends here.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(self, "successfull uploaded", Toast.LENGTH_SHORT).show();
                                                        progress.setVisibility(View.GONE);
                                                        tm.cancel();
                                                    }
                                                });
                                            } catch (IndexOutOfBoundsException e) {
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 2:
                                        try {
                                            try {
                                                // Slot 2 is emptied and hidden again, then index 1
                                                // is dropped from images.
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_2.setVisibility(View.GONE);
                                                if (images.size() == 1) {
                                                    images.clear();
                                                } else {
                                                    images.remove(key);
                                                }
                                                if (images.size() < 1) {
                                                    imgv_2.setImageResource(R.drawable.empty);
                                                    imgv_3.setImageResource(R.drawable.empty);
                                                    imgv_4.setImageResource(R.drawable.empty);
                                                    imgv_5.setImageResource(R.drawable.empty);
                                                    imgv_6.setImageResource(R.drawable.empty);
                                                    imgv_7.setImageResource(R.drawable.empty);
                                                    imgv_8.setImageResource(R.drawable.empty);
                                                    imgv_2.setVisibility(View.GONE);
                                                    imgv_3.setVisibility(View.GONE);
                                                    imgv_4.setVisibility(View.GONE);
                                                    imgv_5.setVisibility(View.GONE);
                                                    imgv_6.setVisibility(View.GONE);
                                                    imgv_7.setVisibility(View.GONE);
                                                    imgv_8.setVisibility(View.GONE);
                                                }
                                            } catch (IndexOutOfBoundsException e) {
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 3:
                                        try {
                                            try {
                                                // Slot 3: the same steps for index 2.
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_3.setVisibility(View.GONE);
                                                if (images.size() == 1) {
                                                    images.clear();
                                                } else {
                                                    images.remove(key);
                                                }
                                                if (images.size() < 1) {
                                                    imgv_2.setImageResource(R.drawable.empty);
                                                    imgv_3.setImageResource(R.drawable.empty);
                                                    imgv_4.setImageResource(R.drawable.empty);
                                                    imgv_5.setImageResource(R.drawable.empty);
                                                    imgv_6.setImageResource(R.drawable.empty);
                                                    imgv_7.setImageResource(R.drawable.empty);
                                                    imgv_8.setImageResource(R.drawable.empty);
                                                    imgv_2.setVisibility(View.GONE);
                                                    imgv_3.setVisibility(View.GONE);
                                                    imgv_4.setVisibility(View.GONE);
                                                    imgv_5.setVisibility(View.GONE);
                                                    imgv_6.setVisibility(View.GONE);
                                                    imgv_7.setVisibility(View.GONE);
                                                    imgv_8.setVisibility(View.GONE);
                                                }
                                            } catch (IndexOutOfBoundsException e) {
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 4:
                                        try {
                                            try {
                                                // Slot 4 is emptied and hidden; index 3 is dropped
                                                // after the empty-list check.
                                                imgv_4.setImageResource(R.drawable.empty);
                                                imgv_4.setVisibility(View.GONE);
                                                if (images.size() < 1) {
                                                    imgv_2.setImageResource(R.drawable.empty);
                                                    imgv_3.setImageResource(R.drawable.empty);
                                                    imgv_4.setImageResource(R.drawable.empty);
                                                    imgv_5.setImageResource(R.drawable.empty);
                                                    imgv_6.setImageResource(R.drawable.empty);
                                                    imgv_7.setImageResource(R.drawable.empty);
                                                    imgv_8.setImageResource(R.drawable.empty);
                                                    imgv_2.setVisibility(View.GONE);
                                                    imgv_3.setVisibility(View.GONE);
                                                    imgv_4.setVisibility(View.GONE);
                                                    imgv_5.setVisibility(View.GONE);
                                                    imgv_6.setVisibility(View.GONE);
                                                    imgv_7.setVisibility(View.GONE);
                                                    imgv_8.setVisibility(View.GONE);
                                                }
                                                if (images.size() == 1) {
                                                    images.clear();
                                                } else {
                                                    images.remove(key);
                                                }
                                            } catch (IndexOutOfBoundsException e) {
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 5:
                                        try {
                                            try {
                                                // Slot 5: the same steps for index 4.
                                                imgv_5.setImageResource(R.drawable.empty);
                                                imgv_5.setVisibility(View.GONE);
                                                if (images.size() < 1) {
                                                    imgv_2.setImageResource(R.drawable.empty);
                                                    imgv_3.setImageResource(R.drawable.empty);
                                                    imgv_4.setImageResource(R.drawable.empty);
                                                    imgv_5.setImageResource(R.drawable.empty);
                                                    imgv_6.setImageResource(R.drawable.empty);
                                                    imgv_7.setImageResource(R.drawable.empty);
                                                    imgv_8.setImageResource(R.drawable.empty);
                                                    imgv_2.setVisibility(View.GONE);
                                                    imgv_3.setVisibility(View.GONE);
                                                    imgv_4.setVisibility(View.GONE);
                                                    imgv_5.setVisibility(View.GONE);
                                                    imgv_6.setVisibility(View.GONE);
                                                    imgv_7.setVisibility(View.GONE);
                                                    imgv_8.setVisibility(View.GONE);
                                                }
                                                if (images.size() == 1) {
                                                    images.clear();
                                                } else {
                                                    images.remove(key);
                                                }
                                            } catch (IndexOutOfBoundsException e) {
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 6:
                                        try {
                                            try {
                                                // Slot 6: the same steps for index 5.
                                                imgv_6.setImageResource(R.drawable.empty);
                                                imgv_6.setVisibility(View.GONE);
                                                if (images.size() < 1) {
                                                    imgv_2.setImageResource(R.drawable.empty);
                                                    imgv_3.setImageResource(R.drawable.empty);
                                                    imgv_4.setImageResource(R.drawable.empty);
                                                    imgv_5.setImageResource(R.drawable.empty);
                                                    imgv_6.setImageResource(R.drawable.empty);
                                                    imgv_7.setImageResource(R.drawable.empty);
                                                    imgv_8.setImageResource(R.drawable.empty);
                                                    imgv_2.setVisibility(View.GONE);
                                                    imgv_3.setVisibility(View.GONE);
                                                    imgv_4.setVisibility(View.GONE);
                                                    imgv_5.setVisibility(View.GONE);
                                                    imgv_6.setVisibility(View.GONE);
                                                    imgv_7.setVisibility(View.GONE);
                                                    imgv_8.setVisibility(View.GONE);
                                                }
                                                if (images.size() == 1) {
                                                    images.clear();
                                                } else {
                                                    images.remove(key);
                                                }
                                            } catch (IndexOutOfBoundsException e) {
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 7:
                                        try {
                                            try {
                                                // Slot 7: the same steps for index 6.
                                                imgv_7.setImageResource(R.drawable.empty);
                                                imgv_7.setVisibility(View.GONE);
                                                if (images.size() < 1) {
                                                    imgv_2.setImageResource(R.drawable.empty);
                                                    imgv_3.setImageResource(R.drawable.empty);
                                                    imgv_4.setImageResource(R.drawable.empty);
                                                    imgv_5.setImageResource(R.drawable.empty);
                                                    imgv_6.setImageResource(R.drawable.empty);
                                                    imgv_7.setImageResource(R.drawable.empty);
                                                    imgv_8.setImageResource(R.drawable.empty);
                                                    imgv_2.setVisibility(View.GONE);
                                                    imgv_3.setVisibility(View.GONE);
                                                    imgv_4.setVisibility(View.GONE);
                                                    imgv_5.setVisibility(View.GONE);
                                                    imgv_6.setVisibility(View.GONE);
                                                    imgv_7.setVisibility(View.GONE);
                                                    imgv_8.setVisibility(View.GONE);
                                                }
                                                if (images.size() == 1) {
                                                    images.clear();
                                                } else {
                                                    images.remove(key);
                                                }
                                            } catch (IndexOutOfBoundsException e) {
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 8:
                                        try {
                                            try {
                                                // Slot 8, index 7: the first upload of a full set of
                                                // eight pictures.
                                                imgv_8.setImageResource(R.drawable.empty);
                                                imgv_8.setVisibility(View.GONE);
                                                if (images.size() == 1) {
                                                    images.clear();
                                                } else {
                                                    images.remove(key);
                                                }
                                                if (images.size() < 1) {
                                                    imgv_2.setImageResource(R.drawable.empty);
                                                    imgv_3.setImageResource(R.drawable.empty);
                                                    imgv_4.setImageResource(R.drawable.empty);
                                                    imgv_5.setImageResource(R.drawable.empty);
                                                    imgv_6.setImageResource(R.drawable.empty);
                                                    imgv_7.setImageResource(R.drawable.empty);
                                                    imgv_8.setImageResource(R.drawable.empty);
                                                    imgv_2.setVisibility(View.GONE);
                                                    imgv_3.setVisibility(View.GONE);
                                                    imgv_4.setVisibility(View.GONE);
                                                    imgv_5.setVisibility(View.GONE);
                                                    imgv_6.setVisibility(View.GONE);
                                                    imgv_7.setVisibility(View.GONE);
                                                    imgv_8.setVisibility(View.GONE);
                                                }
                                            } catch (IndexOutOfBoundsException e) {
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                                // upload the next remaining image, last one first
                                if (images.size() > 0) {
                                    // The next upload takes the new last entry. Example: after c
                                    // at index 2 succeeds, [a, b] sends b with key 1.
                                    final File path = new File(images.get(images.size() - 1));
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() throws NullPointerException, OutOfMemoryError {
                                            try {
                                                // Compressed the same way as the first upload
                                                // started by Save, quality 55 JPEG.
                                                File file = new Compressor(self).setQuality(55).setCompressFormat(Bitmap.CompressFormat.JPEG).compressToFile(path);
                                                postImages(service_id, site_id, file, images.size() - 1);
                                                try {
                                                    // Waits five seconds on this worker after queuing
                                                    // the next request.
                                                    Thread.sleep(5000);
                                                } catch (InterruptedException ie) {
                                                }
                                            } catch (IOException ioe) {
                                            }
                                        }
                                    }).start();
                                }
                            } else {
                                // Failure code: the chain stops here, and the bar and timer are
                                // stopped on the UI thread.
                                Toast.makeText(self, "failed to uploading image", Toast.LENGTH_SHORT).show();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.GONE);
                                        tm.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply without a code field stops the chain the same way.
                            Toast.makeText(self, "system error while uploading image", Toast.LENGTH_SHORT).show();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        // Any transport or server error also stops the chain; images keeps the
                        // unsent entries, including the one that failed, so the next Save retries
                        // it first.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(self, "system error while uploading image", Toast.LENGTH_SHORT).show();
                                progress.setVisibility(View.GONE);
                                tm.cancel();
                            }
                        });
                    }
                });
    }

    /**
     * Fetches services/list and fills the access-code spinner and the spare checkboxes from its
     * accesscodes and spares arrays. onCreate starts it on a worker thread, and both callbacks
     * hide the progress bar.
     */
    private void getLists() {
        String url = config.BASE_URL + "services/list";
        // Tagged with TAG, so a running save or upload timer that expires also cancels this fetch.
        AndroidNetworking.get(url).
                setTag(TAG)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        try {
                            // A missing accesscodes array throws before any row is read, and the
                            // spares are then skipped as well.
                            JSONArray obj = response.getJSONArray("accesscodes");
                            // Each row must carry id, noc_login_id, access_code, type and remarks,
                            // since getString throws on a missing key; a throw ends both loops but
                            // keeps the rows already added. Only the code and the id go into the
                            // AccessCode.
                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject row2 = obj.getJSONObject(i);
                                //get each members inside array
                                String id = row2.getString("id");
                                String noc_user = row2.getString("noc_login_id");
                                String acc = row2.getString("access_code");
                                String type = row2.getString("type");
                                String remark = row2.getString("remarks");

                                CodeList.add(new AccessCode(acc, id));//add result into array list
                                adapter_code.notifyDataSetChanged();
                            }
                            // Each spares row needs id and name and becomes one checkbox tagged
                            // with its id.
                            JSONArray obj1 = response.getJSONArray("spares");
                            // checkArray starts empty along with the new boxes, so Save sends only
                            // spares ticked from this list.
                            checkArray = new ArrayList<>();
                            for (int i = 0; i < obj1.length(); i++) {
                                JSONObject row2 = obj1.getJSONObject(i);
                                String id = row2.getString("id");
                                final String name = row2.getString("name");
                                CheckBox checkBox = new CheckBox(self);
                                checkBox.setText(name);
                                checkBox.setTag(id);
                                checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));
                                // Same listener as the cached fallback: ticking adds the id once,
                                // unticking removes it.
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            if (!checkArray.contains(id)) {
                                                checkArray.add(id);
                                            }
                                            buttonView.setChecked(true);
                                        } else {
                                            if (checkArray.contains(id)) {
                                                checkArray.remove(id);
                                            }
                                        }
                                        Log.d("data Array", checkArray.toString() + " " + name);
                                    }
                                });
                                if (linearLayout_checkbox != null) {
                                    linearLayout_checkbox.addView(checkBox);//add checkbox to dynamic linear layout
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged; the bar is still hidden below.
                            Log.d("JSONErr", e.getMessage());
                            e.printStackTrace();
                        }
                        // The bar is hidden after parsing, whether it succeeded or not.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        // On any error the lists stay as they were and the operator is told the
                        // data could not load.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                Toast.makeText(self, "can't load data", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
    }

    /**
     * Hides the keyboard when a touch starts outside the focused text field, then lets the touch
     * go on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Raw coordinates are screen-based, matching the screen location that
            // isPointInsideView reads.
            if (v instanceof EditText && !isPointInsideView(event.getRawX(), event.getRawY(), v)) {
                // Clearing focus also fires the date and time fields' focus listeners with b set
                // to false.
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The focused view's window token identifies the keyboard to hide; flags 0 applies
                // neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        // super always runs, so the tap still reaches the view under it.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Tests a screen point against the view's on-screen rectangle with strict bounds, so a point
     * on an edge counts as outside. Example: a 300 by 50 view at (100, 200) contains (150, 220)
     * but not (100, 220).
     */
    private boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        // getLocationOnScreen fills the array with the view's top-left x and y in screen pixels.
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // point is inside view bounds
        return ((x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight())));
    }
}
