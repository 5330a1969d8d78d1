package com.torrilin.dawncloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.EditText;
import android.widget.ImageView;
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

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;

/**
 * Holds the whole form's state in fields. Spinner selections are copied into the *_str strings as
 * they change, and postMaintain reads those strings, not the spinners. Text fields are read only
 * when save is tapped.
 */
public class MaintanceActivity extends AppCompatActivity {
    /**
     * Points to the activity so anonymous listeners and callbacks can pass it as a Context or
     * reach its views, where this would name the listener instead.
     */
    MaintanceActivity self;
    /**
     * Serves both as the log tag and as the request tag of every AndroidNetworking call here. So
     * AndroidNetworking.cancel(TAG) in the timer stops whichever of getLists, postMaintain or
     * postImages is still pending.
     */
    String TAG="sites";
    /**
     * One-based number of the thumbnail last tapped, set before the picker dialog opens.
     * onActivityResult turns it into the list index image_slot-1 for single picks and camera
     * shots. For example, tapping the third thumbnail makes the picked path replace index 2.
     */
    int image_slot=0;
    /**
     * Paths of the picked images, where index i belongs to thumbnail i+1. Pick handlers replace an
     * entry by removing and re-adding at the same index. The upload chain always takes the last
     * entry and removes it after a successful upload, so the list shrinks from the end.
     */
    ArrayList<String>images=new ArrayList<>();
    /**
     * 0 means the save button posts the form; 1 means it uploads images. Set from the "mode" extra
     * and switched to 1 or 0 by the dialog shown after a successful online post.
     */
    int mode=0;
    int img_num=0;
    /**
     * Channel and id for the upload notification built in onCreate. The timer's onFinish cancels
     * notificationId.
     */
    String CHANNEL_ID="one";
    int notificationId=100;
    /**
     * Bounds passed to mBuilder.setProgress, giving a determinate bar at 0 of 100.
     */
    int PROGRESS_MAX = 100;
    int PROGRESS_CURRENT = 0;
    /**
     * Dropdowns of the form. Most use a fixed string-array resource. avr_type, plc_make,
     * hybrid_type and controller_make are backed by lists loaded at run time.
     */
    Spinner presence_aviation_light,status_aviation_light,aircon_service,aircon_status,tower_maintaince,
    site_perimeter_maintainance,site_janitoral_services,shelter_maintanance,site_infrastructure,
    grid_utility_power,power_generation_system,presence_fire_extingusher,fire_extingusher_due_service,
    presences_airtel_signage,presense_ground_cable,surge_type_1_dg,surge_type_2_dg,lcu_piu,
    avr_type,avr_status,plc_make,hybrid_type,hybrid_status,controller_make;
    
    /**
     * Text inputs. The four date and time fields open pickers when they gain focus. site and
     * noc_operator only display the names taken from the intent and the user record.
     */
    EditText date_site_done,login_time,logout_time,luku_reading_timein,
             luku_reading_timeout,earthing_system_value,voltage_btn_r_y,voltage_btn_r_b,voltage_btn_y_b,
             voltage_btn_r_n,voltage_btn_y_n,voltage_btn_b_n,voltage_btn_n_e,
              current_r,current_y,current_b,current_n,avr_capacity,run_hrs,power_system_1_volt,
                power_system_1_load,power_system_2_volt,power_system_2_load,power_system_3_volt
                ,power_system_3_load,battery_bank_1_autonomy,battery_bank_2_autonomy,battery_bank_3_autonomy,comment,hybrid_comment
            ,planned_site_date,noc_operator,site;
            
    
    /**
     * Coordinates written by mReceiver whenever the location broadcast arrives. Bundle.getDouble
     * yields 0.0 for a missing key.
     */
    Double lat,longt;
    private IntentFilter mIntentFilter;

    /**
     * Current spinner choices, written by each listener and read by postMaintain. avr_type_str and
     * plc_make_str start as "" because their lists start empty, so no selection callback fills
     * them before the lists load, and postMaintain calls trim() on them.
     */
    String site_id,site_name,presence_aviation_light_str,status_aviation_light_str,aircon_service_str,
            aircon_status_str,tower_maintaince_str,site_perimeter_maintainance_str,site_janitoral_services_str,
            shelter_maintanance_str,site_infrastructure_str,grid_utility_power_str,power_generation_system_str
    ,presence_fire_extingusher_str,fire_extingusher_due_service_str,presences_airtel_signage_str
    ,presense_ground_cable_str,grid_status, controller_make_str,surge_type_1_dg_str,surge_type_2_dg_str,
            lcu_piu_str,avr_status_str,avr_type_str="",plc_make_str="",hybrid_status_str,hybrid_type_str;
    /**
     * noc_id and noc_name come from the user record. maintain_id comes from the intent or from the
     * server's reply to a post and is required before any image upload. generator_id comes from
     * the intent and is sent as an integer.
     */
    String noc_id,noc_name,maintain_id,generator_id;
    /**
     * Replaced in onCreate by the "operation" extra. The value "edit" disables most form fields.
     */
    String operation="add";

    Button btnSave;
    /**
     * Helpers built in onCreate around this activity. Config gives BASE_URL, the network check and
     * the broadcast action. userInfo and FileMaintainData hand out cursors, and SendData queues
     * the record when offline posting is on.
     */
    Config config;
    userInfo user;
    FileMaintainData fileData;
    Cursor data_file;
    SendData sendData;

    /**
     * Shown while a request is pending. It is hidden by the request callbacks or, at the latest,
     * by tm.
     */
    ProgressBar progress;
    /**
     * Guard timer started on each save that sends or queues something. Its behaviour is set up
     * near the end of onCreate.
     */
    CountDownTimer tm;
    /**
     * The numbered views are eight thumbnails, one per entry of images. Only the first is visible
     * at start, and each filled slot reveals the next one.
     */
    ImageView imgv_,imgv_1,imgv_2,imgv_3,imgv_4,imgv_5,imgv_6,imgv_7,imgv_8;

    /**
     * Backing lists of the four run-time dropdowns. Each is refilled with a blank entry at index
     * 0, so position 0 means no choice. The listeners read the id of the entry at the selected
     * position.
     */
    ArrayList<PLC> PLC;
    ArrayList<AVR> AVR;
    ArrayList<ControllerMaker> Controlllerlist;
    ArrayList<Hybrid_type> hybrid_types_list;

    /**
     * Adapters over the run-time lists. They are kept as fields so the loaders can call
     * notifyDataSetChanged after refilling a list.
     */
    ArrayAdapter adapter_avr_type,adapter_plc_make,adapter_controller_make,adapter_hybrid_type;

    /**
     * Section headers. Each one toggles its ExpandableLayout and swaps the arrow icons so that at
     * most one section is open.
     */
    Button noc_reference,general_observation,grid_details,offgrid_details,hybrid_details,image_details;

    ExpandableLayout layout_noc_reference,layout_general_observation,layout_grid_details
                ,layout_offgrid_details,layout_image,layout_hybrid_details;

    /**
     * Arrow icons shown on the right of the headers: up for the open section, down for the rest.
     */
    Drawable img_down, img_up;

    /**
     * Read from column 8 of the user record. 1 queues the form through SendData and loads
     * dropdowns from the stored file when offline. 0 posts to the server.
     */
    int mode_post = 0;

    /**
     * Categories from the intent. Their contents decide which sections are shown.
     */
    String[]cat;
    NotificationManagerCompat notificationManager;
    NotificationCompat.Builder mBuilder;
    /**
     * Request code of the system chooser used for gallery picks.
     */
    static int SELECT_IMAGE=1200;
    /**
     * Used both as the permission request code for the camera and as the request code of the
     * capture activity.
     */
    static final int CAMERA_PIC_REQUEST = 2000;

    /**
     * Receives the location broadcast registered in onCreate and onResume. An intent with no
     * extras leaves lat and longt unchanged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                lat=   bundle.getDouble("Latitude");
                longt= bundle.getDouble("Longitude");
            }
        }
    };

    /**
     * Builds the form and its listeners, chooses the visible sections, starts loading the dropdown
     * lists and registers the location receiver. The intent must supply "mode" and "operation";
     * the other extras may be absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.activity_maintance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // self must be set before the helpers below, because they take it as their Context.
        self=this;
        config = new Config(self);
        user = new userInfo(self);
        fileData = new FileMaintainData(self);
        sendData = new SendData(self);



        // May be null. The visibility block below and postMaintain both depend on it.
        generator_id = getIntent().getStringExtra("generator_id");

        // Overwritten only when the extra exists, so maintain_id stays null for a new form until a
        // successful post sets it.
        if(getIntent().getStringExtra("maintain_id")!=null) {
            maintain_id = getIntent().getStringExtra("maintain_id");
        }
        // Expected to be present, because the edit check at the end of onCreate calls equals on
        // it.
        operation=getIntent().getStringExtra("operation");
        notificationManager = NotificationManagerCompat.from(this);

        // Builder for an upload progress notification on CHANNEL_ID. The timer cancels it by
        // notificationId.
        mBuilder = new NotificationCompat.Builder(self, CHANNEL_ID);
        mBuilder.setContentTitle("Image uploading")
                .setContentText("Upload in progress")
                .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        mBuilder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);

       
        // The extra is a numeric string. Integer.parseInt throws NumberFormatException when it is
        // missing or not a number. For example, "1" opens the form in image mode.
        mode=Integer.parseInt(getIntent().getStringExtra("mode"));

        //get profile
        Cursor cr = user.getRecord();
        // Walks every row, so the last row's values win. Column 0 is the display name, column 1 is
        // the staff id sent as staff_id, and column 8 is the posting mode.
        if( cr.moveToFirst()){
            do  {
                noc_name= cr.getString(0);
                noc_id= cr.getString(1);
                mode_post = cr.getInt(8);
            } while (cr.moveToNext());
        }
        // The cursor is only needed for these three values, so it is closed at once.
        if(!cr.isClosed()) {
            cr.close();
        }

        // site_id is checked by the save validation, while site_name is only shown.
        site_id = getIntent().getStringExtra("site_id");
        site_name=getIntent().getStringExtra("site_name");
        // grid_status and cat drive the section visibility chosen below. cat may be null.
        grid_status=getIntent().getStringExtra("grid_status");
        cat=getIntent().getStringArrayExtra("cat");

        progress = findViewById(R.id.load);
        site = findViewById(R.id.site);
        site.setText(site_name);
        noc_operator = findViewById(R.id.noc_operator);
        noc_operator.setText(noc_name);
        planned_site_date = findViewById(R.id.planned_site_date);
        date_site_done = findViewById(R.id.date_site_done);
        login_time = findViewById(R.id.login_time);
        logout_time = findViewById(R.id.logout_time);

        noc_reference = findViewById(R.id.noc_refference);
        image_details = findViewById(R.id.image_details);

        hybrid_details=findViewById(R.id.hybrid_details);
        // Hidden here. The grid_status and generator_id blocks below decide whether it shows
        // again.
        hybrid_details.setVisibility(View.GONE);
        //start spinners

        //presence aviation light

        presence_aviation_light=findViewById(R.id.presence_aviation_light);
        // Choice spinner pattern used below. An adapter wraps a string-array resource, a listener
        // copies the chosen text into the matching *_str field, and onNothingSelected clears it to
        // "". The listener also sets the window's soft input to hidden, so picking a value closes
        // the keyboard.
        final ArrayAdapter<CharSequence> adapter_presence_light = ArrayAdapter.createFromResource(self,
                R.array.choice_yes_array, android.R.layout.simple_spinner_item);
        adapter_presence_light.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presence_aviation_light.setAdapter(adapter_presence_light);
        presence_aviation_light.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent by postMaintain as "aviation_light_present", with spaces changed to
               // underscores.
               presence_aviation_light_str=adapter_presence_light.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                presence_aviation_light_str="";
            }
        });

        //status aviation light

        status_aviation_light=findViewById(R.id.status_aviation_light);
        final ArrayAdapter<CharSequence> adapter_aviation_status = ArrayAdapter.createFromResource(self,
                R.array.choice_working_array, android.R.layout.simple_spinner_item);
        adapter_aviation_status.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        status_aviation_light.setAdapter(adapter_aviation_status);
        status_aviation_light.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "aviation_light_status". It uses the same array resource as
               // hybrid_status.
               status_aviation_light_str=adapter_aviation_status.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                status_aviation_light_str="";
            }
        });

        //aircon service

        aircon_service=findViewById(R.id.aircon_service);
        final ArrayAdapter<CharSequence> adapter_aircon_service = ArrayAdapter.createFromResource(self,
                R.array.choice_yes_array, android.R.layout.simple_spinner_item);
        adapter_aircon_service.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aircon_service.setAdapter(adapter_aircon_service);
        aircon_service.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "aircondition_services". It shares its array resource with the other
               // presence spinners.
               aircon_service_str=adapter_aircon_service.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                aircon_service_str="";
            }
        });

        //aircon status

        aircon_status=findViewById(R.id.aircon_status);
        final ArrayAdapter<CharSequence> adapter_aircon_status = ArrayAdapter.createFromResource(self,
                R.array.aircon_status_array, android.R.layout.simple_spinner_item);
        adapter_aircon_status.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aircon_status.setAdapter(adapter_aircon_status);
        aircon_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "aircondition_status". This spinner has its own array resource.
               aircon_status_str=adapter_aircon_status.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                aircon_status_str="";
            }
        });

        //tower maintaince

        tower_maintaince=findViewById(R.id.tower_maintance);
        final ArrayAdapter<CharSequence> adapter_tower_maintain = ArrayAdapter.createFromResource(self,
                R.array.choice_array, android.R.layout.simple_spinner_item);
        adapter_tower_maintain.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tower_maintaince.setAdapter(adapter_tower_maintain);
        tower_maintaince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "tower_maintanance", spaces turned into underscores.
               tower_maintaince_str=adapter_tower_maintain.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                tower_maintaince_str="";
            }
        });

        //site perimeter maintanance

        site_perimeter_maintainance=findViewById(R.id.site_perimeter_maintance);
        final ArrayAdapter<CharSequence> adapter_site_perimeter_maintain = ArrayAdapter.createFromResource(self,
                R.array.choice_array, android.R.layout.simple_spinner_item);
        adapter_site_perimeter_maintain.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        site_perimeter_maintainance.setAdapter(adapter_site_perimeter_maintain);
        site_perimeter_maintainance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "site_perimeter_maintanance".
               site_perimeter_maintainance_str=adapter_site_perimeter_maintain.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                site_perimeter_maintainance_str="";
            }
        });

        //site janitoral services

        site_janitoral_services=findViewById(R.id.site_janitoral_service);
        final ArrayAdapter<CharSequence> adapter_site_jan = ArrayAdapter.createFromResource(self,
                R.array.choice_array, android.R.layout.simple_spinner_item);
        adapter_site_jan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        site_janitoral_services.setAdapter(adapter_site_jan);
        site_janitoral_services.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "site_janitorial_service".
               site_janitoral_services_str=adapter_site_jan.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                site_janitoral_services_str="";
            }
        });

        //shelter maintanance

        shelter_maintanance=findViewById(R.id.shelter_maintance);
        final ArrayAdapter<CharSequence> adapter_shelter = ArrayAdapter.createFromResource(self,
                R.array.choice_shelter_array, android.R.layout.simple_spinner_item);
        adapter_shelter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shelter_maintanance.setAdapter(adapter_shelter);
        shelter_maintanance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "shelter_maintanance". Its array resource differs from the other
               // maintenance spinners.
               shelter_maintanance_str=adapter_shelter.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                shelter_maintanance_str="";
            }
        });

        //site infrastructure

        site_infrastructure=findViewById(R.id.site_infrastructure);
        final ArrayAdapter<CharSequence> adapter_site_infrastructure = ArrayAdapter.createFromResource(self,
                R.array.choice_array, android.R.layout.simple_spinner_item);
        adapter_site_infrastructure.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        site_infrastructure.setAdapter(adapter_site_infrastructure);
        site_infrastructure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "site_infrastructure".
               site_infrastructure_str=adapter_site_infrastructure.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                site_infrastructure_str="";
            }
        });

        //grid utility power

        grid_utility_power=findViewById(R.id.grid_utility_power);
        final ArrayAdapter<CharSequence> adapter_grid_util = ArrayAdapter.createFromResource(self,
                R.array.choice_array, android.R.layout.simple_spinner_item);
        adapter_grid_util.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        grid_utility_power.setAdapter(adapter_grid_util);
        grid_utility_power.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "grid_utility_power".
               grid_utility_power_str=adapter_grid_util.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                grid_utility_power_str="";
            }
        });

//power generation system

        power_generation_system=findViewById(R.id.power_generation_system);
        final ArrayAdapter<CharSequence> adapter_power_generation = ArrayAdapter.createFromResource(self,
                R.array.choice_array, android.R.layout.simple_spinner_item);
        adapter_power_generation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        power_generation_system.setAdapter(adapter_power_generation);
        power_generation_system.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "power_generation_system".
               power_generation_system_str=adapter_power_generation.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                power_generation_system_str="";
            }
        });

        ///presence_fire_extinguisher
        presence_fire_extingusher = findViewById(R.id.presence_fire_extinguisher);
        final ArrayAdapter<CharSequence> adapter_fire_ext = ArrayAdapter.createFromResource(self,
                R.array.choice_yes_array, android.R.layout.simple_spinner_item);
        adapter_fire_ext.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presence_fire_extingusher.setAdapter(adapter_fire_ext);
        presence_fire_extingusher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "fire_extinguisher_present". Unlike most spinners, the reset after a save
               // does not return this one to position 0.
               presence_fire_extingusher_str=adapter_fire_ext.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                presence_fire_extingusher_str="";
            }
        });

        //fire extinguisher due service
        fire_extingusher_due_service = findViewById(R.id.fire_extinguisher_services);
        final ArrayAdapter<CharSequence> adapter_fire_extinguisher_due = ArrayAdapter.createFromResource(self,
                R.array.choice_yes_array, android.R.layout.simple_spinner_item);
        adapter_fire_extinguisher_due.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fire_extingusher_due_service.setAdapter(adapter_fire_extinguisher_due);
        fire_extingusher_due_service.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "fire_extinguisher_service".
               fire_extingusher_due_service_str=adapter_fire_extinguisher_due.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                fire_extingusher_due_service_str="";
            }
        });

        //Airtel signage
        presences_airtel_signage = findViewById(R.id.presence_signage);
        final ArrayAdapter<CharSequence> adapter_airtel_signage = ArrayAdapter.createFromResource(self,
                R.array.choice_yes_array, android.R.layout.simple_spinner_item);
        adapter_airtel_signage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presences_airtel_signage.setAdapter(adapter_airtel_signage);
        presences_airtel_signage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent under the signage presence key, spaces turned into underscores.
               presences_airtel_signage_str=adapter_airtel_signage.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                presences_airtel_signage_str="";
            }
        });

        // presence grounding cable

        presense_ground_cable = findViewById(R.id.presence_grounding_cable);
        final ArrayAdapter<CharSequence> adapter_presense_ground_cable = ArrayAdapter.createFromResource(self,
                R.array.choice_yes_array, android.R.layout.simple_spinner_item);
        adapter_presense_ground_cable.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presense_ground_cable.setAdapter(adapter_presense_ground_cable);
        presense_ground_cable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "ground_cable_present".
               presense_ground_cable_str=adapter_presense_ground_cable.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                presense_ground_cable_str="";
            }
        });

        // Plain inputs. postMaintain sends the earthing value and both reading times as typed,
        // without any number parsing.
        earthing_system_value = findViewById(R.id.earthing_system_value);
        general_observation = findViewById(R.id.general_observation);
        luku_reading_timein = findViewById(R.id.reading_time_in);
        luku_reading_timeout = findViewById(R.id.reading_time_out);

        grid_details = findViewById(R.id.grid_details);
        // Phase-to-phase and phase-to-neutral voltages and phase currents. postMaintain parses
        // each one as a Float and sends 0 for blank input.
        voltage_btn_b_n = findViewById(R.id.voltage_bn);
        voltage_btn_n_e = findViewById(R.id.voltage_ne);
        voltage_btn_r_b = findViewById(R.id.voltage_rb);
        voltage_btn_r_n = findViewById(R.id.voltage_rn);
        voltage_btn_r_y = findViewById(R.id.voltage_ry);
        voltage_btn_y_b = findViewById(R.id.voltage_yb);
        voltage_btn_y_n = findViewById(R.id.voltage_yn);
        current_n = findViewById(R.id.current_n_phase);
        current_r = findViewById(R.id.current_r_phase);
        current_y = findViewById(R.id.current_y_phase);
        current_b = findViewById(R.id.current_b_phase);
        // Capacity is parsed as a Float like the voltages, while run hours are sent as the typed
        // text.
        avr_capacity = findViewById(R.id.avr_capacity);
        run_hrs = findViewById(R.id.run_hours);

// avr status

        avr_status=findViewById(R.id.avr_status);
        final ArrayAdapter<CharSequence> adapter_avr_status = ArrayAdapter.createFromResource(self,
                R.array.avr_status_array, android.R.layout.simple_spinner_item);
        adapter_avr_status.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        avr_status.setAdapter(adapter_avr_status);
        avr_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent inside the generators object as "avr_status", as the text itself without
               // underscore replacement.
               avr_status_str=adapter_avr_status.getItem(position).toString();
               getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Unlike the other spinners, having no selection falls back to "WORKING" rather
                // than "".
                avr_status_str="WORKING";
            }
        });

    //avr type

        avr_type= findViewById(R.id.avr_type);
        // Starts empty, so the spinner has no item and no selection until getLists or the offline
        // file adds the blank entry and the loaded types.
        AVR = new ArrayList<AVR>();
        // Shows the AVR entries through their toString. The list starts empty and is filled by
        // getLists or by the offline file.
        adapter_avr_type = new ArrayAdapter(this,R.layout.spinner_item, AVR);
        adapter_avr_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        avr_type.setAdapter(adapter_avr_type);
        avr_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Stores the id, not the shown name. Position 0 is the blank entry, whose id ""
               // makes postMaintain send avr_type_id 0.
               avr_type_str=AVR.get(position).id;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
               }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            avr_type_str="";
            }
        });

        plc_make = findViewById(R.id.plc_make);
        PLC = new ArrayList<PLC>();
        adapter_plc_make = new ArrayAdapter(this, R.layout.spinner_item,PLC);
        adapter_plc_make.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plc_make.setAdapter(adapter_plc_make);
        plc_make.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Id of the chosen make. The blank entry at position 0 gives "", and postMaintain
                // then sends plc_make_id 0.
                plc_make_str= PLC.get(position).id;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                plc_make_str="";
            }
        });

        // The off-grid header and its comment field. The comment is sent as "remarks".
        offgrid_details = findViewById(R.id.offgrid_details);
        comment = findViewById(R.id.comments);

        // One layout per header. The click handlers expand at most one of them at a time.
        layout_noc_reference = findViewById(R.id.expandable_layout_noc_reference);
        layout_general_observation = findViewById(R.id.expandable_layout_general_observation);
        layout_grid_details = findViewById(R.id.expandable_layout_grid_details);
        layout_offgrid_details = findViewById(R.id.expandable_layout_offgrid_details);
        layout_image = findViewById(R.id.expandable_layout_images);
        layout_hybrid_details = findViewById(R.id.expandable_layout_hybrid_details);

        // Chooses the visible sections from grid_status and cat. With "GRID", grid_details hides
        // only when cat has "LANDLORD POWER"; any other status hides it outright. In both branches
        // offgrid_details follows whether cat has "DG", and hybrid_details is made visible whether
        // or not cat has "HYBRID". Example: "GRID" with cat {"DG"} shows the grid, off-grid and
        // hybrid headers. A null cat leaves the headers as they were, and a null grid_status skips
        // the block.
        if (grid_status!=null){
            if(grid_status.equals("GRID")) {
                if (cat!=null) {
                    if (Arrays.asList(cat).contains("LANDLORD POWER")) {
                        grid_details.setVisibility(View.GONE);
                    } else {
                        grid_details.setVisibility(View.VISIBLE);
                    }

                    if (Arrays.asList(cat).contains("DG")) {
                        offgrid_details.setVisibility(View.VISIBLE);
                    } else {
                        offgrid_details.setVisibility(View.GONE);
                    }

                    if (Arrays.asList(cat).contains("HYBRID")) {
                       hybrid_details.setVisibility(View.VISIBLE);
                    }else{
                        hybrid_details.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                grid_details.setVisibility(View.GONE);
                if (cat!=null) {

                    if (Arrays.asList(cat).contains("DG")) {
                        offgrid_details.setVisibility(View.VISIBLE);
                    } else {
                        offgrid_details.setVisibility(View.GONE);
                    }

                    if (Arrays.asList(cat).contains("HYBRID")) {
                        hybrid_details.setVisibility(View.VISIBLE);
                    }else{
                       hybrid_details.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

// Runs after the block above and overrides it. A null or "0" generator_id hides the off-grid
// header and shows hybrid, even when cat contains "DG". Any other id keeps the earlier choice.
if(generator_id!=null) {
    if(generator_id.equals("0")){
        offgrid_details.setVisibility(View.GONE);
        hybrid_details.setVisibility(View.VISIBLE);
    }

}else{
    offgrid_details.setVisibility(View.GONE);
    hybrid_details.setVisibility(View.VISIBLE);
}


        // setCompoundDrawables draws with each drawable's own bounds. The 36 by 36 bounds set here
        // are needed for the arrows to appear.
        img_down = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
        img_down.setBounds( 0, 0, 36, 36 );
        img_up = getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_24dp);
        img_up.setBounds( 0, 0, 36, 36 );

        // Accordion header. If its section is closed, it opens it, collapses the other five and
        // shows the up arrow only on itself. If the section is open, all six collapse and every
        // arrow points down. The other five headers repeat this for their own section.
        noc_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layout_noc_reference.isExpanded()) {
                    layout_noc_reference.expand();
                    layout_general_observation.collapse();
                    layout_grid_details.collapse();
                    layout_offgrid_details.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.collapse();

                    noc_reference.setCompoundDrawables(null,null, img_up,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);
                } else {
                    layout_noc_reference.collapse();
                    layout_general_observation.collapse();
                    layout_grid_details.collapse();
                    layout_offgrid_details.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.collapse();
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);
                }
            }
        });

        // Same accordion rule for the general observation section.
        general_observation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layout_general_observation.isExpanded()) {
                    layout_general_observation.expand();
                    layout_noc_reference.collapse();
                    layout_grid_details.collapse();
                    layout_offgrid_details.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.collapse();

                    general_observation.setCompoundDrawables(null,null, img_up,null);
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);
                } else {
                    layout_general_observation.collapse();
                    layout_noc_reference.collapse();
                    layout_grid_details.collapse();
                    layout_offgrid_details.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.collapse();
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);
                }
            }
        });

        // Same accordion rule for the grid readings section.
        grid_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layout_grid_details.isExpanded()) {
                    layout_grid_details.expand();
                    layout_noc_reference.collapse();
                    layout_general_observation.collapse();
                    layout_offgrid_details.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.collapse();

                    grid_details.setCompoundDrawables(null,null, img_up,null);
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);

                } else {
                    layout_grid_details.collapse();
                    layout_noc_reference.collapse();
                    layout_general_observation.collapse();
                    layout_offgrid_details.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.collapse();
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);
                }
            }
        });

        // Same accordion rule for the off-grid section.
        offgrid_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layout_offgrid_details.isExpanded()) {
                    layout_offgrid_details.expand();
                    layout_grid_details.collapse();
                    layout_noc_reference.collapse();
                    layout_general_observation.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.collapse();

                    offgrid_details.setCompoundDrawables(null,null, img_up,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);

                } else {
                    layout_offgrid_details.collapse();
                    layout_noc_reference.collapse();
                    layout_general_observation.collapse();
                    layout_grid_details.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.collapse();
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);
                }
            }
        });


        // Same accordion rule for the image section. Mode 1 and the post-save dialog also open
        // this section directly.
        image_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layout_image.isExpanded()) {
                    layout_offgrid_details.collapse();
                    layout_grid_details.collapse();
                    layout_noc_reference.collapse();
                    layout_general_observation.collapse();
                    layout_image.expand();
                    layout_hybrid_details.collapse();

                    image_details.setCompoundDrawables(null,null, img_up,null);
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);

                } else {
                    layout_offgrid_details.collapse();
                    layout_noc_reference.collapse();
                    layout_general_observation.collapse();
                    layout_grid_details.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.collapse();
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);
                }
            }
        });

        // Same accordion rule for the hybrid section.
        hybrid_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layout_hybrid_details.isExpanded()) {
                    layout_offgrid_details.collapse();
                    layout_grid_details.collapse();
                    layout_noc_reference.collapse();
                    layout_general_observation.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.expand();

                    hybrid_details.setCompoundDrawables(null,null, img_up,null);
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);

                } else {
                    layout_offgrid_details.collapse();
                    layout_noc_reference.collapse();
                    layout_general_observation.collapse();
                    layout_grid_details.collapse();
                    layout_image.collapse();
                    layout_hybrid_details.collapse();
                    offgrid_details.setCompoundDrawables(null,null, img_down,null);
                    noc_reference.setCompoundDrawables(null,null, img_down,null);
                    general_observation.setCompoundDrawables(null,null, img_down,null);
                    grid_details.setCompoundDrawables(null,null, img_down,null);
                    image_details.setCompoundDrawables(null,null, img_down,null);
                    hybrid_details.setCompoundDrawables(null,null, img_down,null);
                }
            }
        });

        //hybrid system

        hybrid_type= findViewById(R.id.hybrid_type);
        // Run-time list for the hybrid type, filled the same way as the AVR list.
        hybrid_types_list = new ArrayList<Hybrid_type>();
        adapter_hybrid_type = new ArrayAdapter(this,R.layout.spinner_item, hybrid_types_list);
        adapter_hybrid_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hybrid_type.setAdapter(adapter_hybrid_type);
        hybrid_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Id of the chosen type, sent raw as "hybrid_type_id". The blank entry gives "".
                hybrid_type_str= hybrid_types_list.get(position).id;
                self.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                hybrid_type_str="";
            }
        });

        hybrid_status=findViewById(R.id.hybrid_status);
        final ArrayAdapter<CharSequence> adapter_hybrid_status = ArrayAdapter.createFromResource(self,
                R.array.choice_working_array, android.R.layout.simple_spinner_item);
        adapter_hybrid_status.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hybrid_status.setAdapter(adapter_hybrid_status);
        hybrid_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "hybrid_status" without underscore replacement.
               hybrid_status_str=adapter_hybrid_status.getItem(position).toString();
               self.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                hybrid_status_str="";
            }
        });

        controller_make=findViewById(R.id.controller_make);
        // Run-time list of controller makes, filled by getLists or by the offline file.
        Controlllerlist = new ArrayList<ControllerMaker>();
        adapter_controller_make = new ArrayAdapter(this,R.layout.spinner_item, Controlllerlist);
        adapter_controller_make.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        controller_make.setAdapter(adapter_controller_make);
        controller_make.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Id sent raw as "hybrid_controller_make_id". The blank entry gives "".
                controller_make_str= Controlllerlist.get(position).id;
                self.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                controller_make_str="";
            }
        });

        //surge type arrestor

        surge_type_1_dg=findViewById(R.id.surge_1_dg);
        final ArrayAdapter<CharSequence> adapter_surge_type_1_dg = ArrayAdapter.createFromResource(self,
                R.array.choice_array, android.R.layout.simple_spinner_item);
        adapter_surge_type_1_dg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        surge_type_1_dg.setAdapter(adapter_surge_type_1_dg);
        surge_type_1_dg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "surge_arrestor_type1_status_dg" without underscore replacement.
               surge_type_1_dg_str=adapter_surge_type_1_dg.getItem(position).toString();

                self.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                surge_type_1_dg_str="";
            }
        });

        surge_type_2_dg=findViewById(R.id.surge_2_rectifier);
        final ArrayAdapter<CharSequence> adapter_surge_type_2_dg = ArrayAdapter.createFromResource(self,
                R.array.choice_array, android.R.layout.simple_spinner_item);
        adapter_surge_type_2_dg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        surge_type_2_dg.setAdapter(adapter_surge_type_2_dg);
        surge_type_2_dg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sent as "surge_arrestor_type2_status_rectifier".
                surge_type_2_dg_str=adapter_surge_type_2_dg.getItem(position).toString();
                self.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                surge_type_2_dg_str="";
            }
        });

        lcu_piu=findViewById(R.id.lcu);
        final ArrayAdapter<CharSequence> adapter_lcu = ArrayAdapter.createFromResource(self,
                R.array.choice_lcu_array, android.R.layout.simple_spinner_item);
        adapter_lcu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lcu_piu.setAdapter(adapter_lcu);
        lcu_piu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Sent as "lcu_piu". It uses its own array resource.
               lcu_piu_str=adapter_lcu.getItem(position).toString();
                self.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                lcu_piu_str="";
            }
        });
        
        

        // DC readings and battery autonomy. postMaintain sends them as the typed strings.
        power_system_1_volt = findViewById(R.id.dc_volt);
        power_system_2_volt = findViewById(R.id.dc_2_volt);
        power_system_3_volt = findViewById(R.id.dc_3_volt);

        power_system_1_load = findViewById(R.id.dc_load);
        power_system_2_load = findViewById(R.id.dc_2_load);
        power_system_3_load = findViewById(R.id.dc_3_load);

        battery_bank_1_autonomy = findViewById(R.id.battery_auto);
        battery_bank_2_autonomy = findViewById(R.id.battery_2_auto);
        battery_bank_3_autonomy = findViewById(R.id.battery_3_auto);

        // Free text sent as "hybrid_comments".
        hybrid_comment = findViewById(R.id.comment_hybrid);

        imgv_1 = findViewById(R.id.image_preview_1);
        imgv_2 = findViewById(R.id.image_preview_2);
        imgv_3 = findViewById(R.id.image_preview_3);
        imgv_4 = findViewById(R.id.image_preview_4);
        imgv_5 = findViewById(R.id.image_preview_5);
        imgv_6 = findViewById(R.id.image_preview_6);
        imgv_7 = findViewById(R.id.image_preview_7);
        imgv_8 = findViewById(R.id.image_preview_8);

        // Only slot 1 starts visible. onActivityResult reveals slot n+1 once slot n has a picture,
        // so the slots fill in order.
        imgv_1.setVisibility(View.VISIBLE);
        imgv_2.setVisibility(View.GONE);
        imgv_3.setVisibility(View.GONE);
        imgv_4.setVisibility(View.GONE);
        imgv_5.setVisibility(View.GONE);
        imgv_6.setVisibility(View.GONE);
        imgv_7.setVisibility(View.GONE);
        imgv_8.setVisibility(View.GONE);

        // Records the slot before opening the chooser dialog. The result arrives later in
        // onActivityResult, and only image_slot tells it which slot was tapped. Item 0 opens the
        // system picker with multiple selection under SELECT_IMAGE. Item 1 starts the ImagePicker
        // library, whose result the requestCode 100 branch handles.
        imgv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_slot=1;
                final AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    // Allows several pictures. onActivityResult then reads them
                                    // from the clip data and fills the slots from slot 1.
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else if(which ==1){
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
                // Same dialog as slot 1, except that any item other than 0 starts ImagePicker.
                image_slot=2;
                final AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{ ImagePicker.with(self).start();}
                            }
                        });
                builder.create();
                builder.show();

            }
        });

        imgv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog for slot 3.
                image_slot=3;
                final AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{ ImagePicker.with(self).start();}
                            }
                        });
                builder.create();
                builder.show();
            }
        });

        imgv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog for slot 4.
                image_slot=4;
                final AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{ImagePicker.with(self).start();}
                            }
                        });
                builder.create();
                builder.show();
            }
        });

        imgv_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog for slot 5.
                image_slot=5;
                final AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{ ImagePicker.with(self).start();}
                            }
                        });
                builder.create();
                builder.show();
            }
        });

        imgv_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog for slot 6.
                image_slot=6;
                final AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{ ImagePicker.with(self).start();}
                            }
                        });
                builder.create();
                builder.show();
            }
        });

        imgv_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog for slot 7.
                image_slot=7;
                final AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{ ImagePicker.with(self).start();}
                            }
                        });
                builder.create();
                builder.show();
            }
        });

        imgv_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog for slot 8, the last slot. A single pick here does not reveal any
                // further slot.
                image_slot=8;
                final AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setTitle(R.string.pick_gallery)
                        .setItems(R.array.gallery_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
                                }else{ ImagePicker.with(self).start();}
                            }
                        });
                builder.create();
                builder.show();
            }
        });

        // Each focus change builds a new DatePickerFragment, given the activity and this field.
        // Gaining focus shows it under the tag "dialog". Focus is lost, among other ways, when
        // dispatchTouchEvent clears it after a tap outside the field.
        planned_site_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                DialogFragment newFragment = DatePickerFragment.newInstance(self,planned_site_date);
                if (newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if(hasFocus){
                    if ( getFragmentManager() != null ) {
                        newFragment.show(getSupportFragmentManager(), "dialog");
                    }
                }else{
                    if ( getFragmentManager() != null ) {
                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });

        // Same date picker handling for the date the visit was done.
        date_site_done.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                DialogFragment newFragment = DatePickerFragment.newInstance(self,date_site_done);
                if (newFragment.isAdded()) {
                    newFragment.dismiss();
                }
                if(hasFocus){
                    if ( getFragmentManager() != null ) {
                        newFragment.show(getSupportFragmentManager(), "dialog");
                    }
                }else{
                    if ( getFragmentManager() != null ) {

                        if (newFragment.isAdded()) {
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });

        // Same handling with TimePickerFragment for the login time.
        login_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                DialogFragment newFragment= TimePickerFragment.newInstance(self,login_time);

                if(newFragment.isAdded()){
                    newFragment.dismiss();
                }
                if(hasFocus){
                    if(getFragmentManager() != null){
                        newFragment.show(getSupportFragmentManager(), "dialog");
                    }
                }else{
                    if(getFragmentManager() != null){
                        if(newFragment.isAdded()){
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });

        // Same time picker handling for the logout time.
        logout_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                DialogFragment newFragment= TimePickerFragment.newInstance(self,logout_time);

                if(newFragment.isAdded()){
                    newFragment.dismiss();
                }
                if(hasFocus){
                    if(getFragmentManager() != null){
                        newFragment.show(getSupportFragmentManager(), "dialog");
                    }
                }else{
                    if(getFragmentManager() != null){
                        if(newFragment.isAdded()){
                            newFragment.dismiss();
                        }
                    }
                }
            }
        });

            // The dropdown lists are fetched off the UI thread. The progress bar stays until
            // getLists gets a response or an error.
            progress.setVisibility(View.VISIBLE);
            // getLists only enqueues an asynchronous request, so this thread ends quickly. The
            // list updates happen in the request callbacks.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getLists();
                }
            }).start();

        // Opening in image mode skips straight to the image section, the same view the post-save
        // dialog sets up.
        if(mode==1){
            layout_offgrid_details.collapse();
            layout_grid_details.collapse();
            layout_noc_reference.collapse();
            layout_general_observation.collapse();
            layout_image.expand();
            layout_hybrid_details.collapse();

            image_details.setCompoundDrawables(null,null, img_up,null);
            offgrid_details.setCompoundDrawables(null,null, img_down,null);
            grid_details.setCompoundDrawables(null,null, img_down,null);
            noc_reference.setCompoundDrawables(null,null, img_down,null);
            general_observation.setCompoundDrawables(null,null, img_down,null);
            hybrid_details.setCompoundDrawables(null,null, img_down,null);

        }

        // Safety net for save requests. It is started when save is tapped and cancelled by each
        // result callback. If 60 seconds pass first, onFinish hides the progress bar, cancels the
        // tagged requests and drops the notification. The one-second ticks do nothing.
        tm = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
               progress.setVisibility(View.GONE);
                // All requests share TAG, so this also stops a pending getLists.
                AndroidNetworking.cancel(TAG);
                notificationManager.cancel(notificationId);
            }

        };

         // Read on every start but used only in the offline branch. It is closed right after that
         // branch.
         data_file = fileData.getRecord();

        // offline mode: fill the spinners from the locally stored lists
        if(mode_post == 1 && !config.isNetworkAvailable()){
            progress.setVisibility(View.VISIBLE);
            // Each row holds one JSON text with the four arrays. Every row clears and refills all
            // the lists, so the last valid row wins. A missing key throws JSONException after the
            // earlier lists are refilled. For example, without "plc_makes", AVR is full, PLC holds
            // only its blank entry, and the last two lists keep their old contents.
            if(data_file.moveToFirst()) {
                do {
                    String offline_data = data_file.getString(0);
                    // Null or empty rows are skipped.
                    if (offline_data != null && !offline_data.equals("")) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(offline_data);
                            JSONArray obj2 = jsonObject.getJSONArray("avr_types");
                            AVR.clear();
                            // The blank first entry makes position 0 mean "no choice", the same as
                            // in getLists.
                            AVR.add(new AVR("", ""));

                            for(int i = 0; i < obj2.length(); i++){
                                JSONObject item = obj2.getJSONObject(i);
                                String id = item.getString("id");
                                String name = item.getString("name");

                                AVR.add(new AVR(id,name));
                                // The AVR adapter is notified once per item, the other three once
                                // after their loops. Either way, each spinner sees the final list.
                                adapter_avr_type.notifyDataSetChanged();
                            }

                            PLC.clear();
                            PLC.add(new PLC("", ""));
                            JSONArray obj3 = jsonObject.getJSONArray("plc_makes");
                            for(int i = 0; i < obj3.length(); i++){
                                JSONObject item = obj3.getJSONObject(i);
                                String id = item.getString("id");
                                String name = item.getString("name");

                                PLC.add(new PLC(id,name));

                            }
                            adapter_plc_make.notifyDataSetChanged();

                            Controlllerlist.clear();
                            Controlllerlist.add(new ControllerMaker("", ""));
                            JSONArray obj4 = jsonObject.getJSONArray("controller_makes");
                            for(int i = 0; i < obj4.length(); i++){
                                JSONObject item = obj4.getJSONObject(i);
                                String id = item.getString("id");
                                String name = item.getString("name");

                                Controlllerlist.add(new ControllerMaker(id, name));


                            }
                            adapter_controller_make.notifyDataSetChanged();

                            hybrid_types_list.clear();
                            hybrid_types_list.add(new Hybrid_type("", ""));
                            JSONArray obj5 = jsonObject.getJSONArray("hybrid_types");
                            for(int i = 0; i < obj5.length(); i++){
                                JSONObject item = obj5.getJSONObject(i);
                                String id = item.getString("id");
                                String name = item.getString("name");

                                hybrid_types_list.add(new Hybrid_type(id, name));


                            }
                            adapter_hybrid_type.notifyDataSetChanged();



                        } catch (JSONException e) {
                            // A malformed row is logged and skipped, and the next row is still
                            // tried.
                            e.printStackTrace();
                        }
                    }

                } while (data_file.moveToNext());
                // Runs only when the file had at least one row. With no rows, the progress bar
                // stays until a getLists callback hides it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                });

            }

        }
        if (!data_file.isClosed()) {
            data_file.close();
        }

        // Save handler. What it does depends on mode, read at tap time, so the dialog after a post
        // changes its effect.
        btnSave = findViewById(R.id.save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All text is read here on the UI thread into final locals, so the posting thread
                // never touches the views.
                final String plan_date = self.planned_site_date.getText().toString();
                final String date_done = self.date_site_done.getText().toString();
                final String login_time = self.login_time.getText().toString();
                final String logout_time = self.logout_time.getText().toString();
                final String luku_eb_timein = self.luku_reading_timein.getText().toString();
                final String luku_eb_timeout = self.luku_reading_timeout.getText().toString();
                final String earthing = self.earthing_system_value.getText().toString();

                final String voltage_r_y = self.voltage_btn_r_y.getText().toString();
                final String voltage_r_b = self.voltage_btn_r_b.getText().toString();
                final String voltage_y_b = self.voltage_btn_y_b.getText().toString();
                final String voltage_r_n = self.voltage_btn_r_n.getText().toString();
                final String voltage_y_n = self.voltage_btn_y_n.getText().toString();
                final String voltage_b_n = self.voltage_btn_b_n.getText().toString();
                final String voltage_n_e = self.voltage_btn_n_e.getText().toString();
                final String current_r = self.current_r.getText().toString();
                final String current_n = self.current_n.getText().toString();
                final String current_b = self.current_b.getText().toString();
                final String current_y= self.current_y.getText().toString();
                final String avr = self.avr_capacity.getText().toString();
                final String run_hrs = self.run_hrs.getText().toString();
                final String dc_power_s_1_v = self.power_system_1_volt.getText().toString();
                final String dc_power_s_2_v = self.power_system_2_volt.getText().toString();
                final String dc_power_s_3_v = self.power_system_3_volt.getText().toString();
                final String dc_power_s_1_l = self.power_system_1_load.getText().toString();
                final String dc_power_s_2_l = self.power_system_2_load.getText().toString();
                final String dc_power_s_3_l = self.power_system_3_load.getText().toString();
                final String battery_bank_1 = self.battery_bank_1_autonomy.getText().toString();
                final String battery_bank_2 = self.battery_bank_2_autonomy.getText().toString();
                final String battery_bank_3 = self.battery_bank_3_autonomy.getText().toString();
                final String comment_hybrid= self.hybrid_comment.getText().toString();
                final String comment = self.comment.getText().toString();

                // Form mode. Fields are checked in this order, and only the first missing one is
                // reported. site_id and noc_id come from the intent and the user record and must
                // be non-null here.
                if(mode==0) {
                    if (site_id.length() < 1) {
                        Toast.makeText(self, "Site field is required", Toast.LENGTH_SHORT).show();
                    } else if (noc_id.length() < 1) {
                        Toast.makeText(self, "Noc operator field is required", Toast.LENGTH_SHORT).show();
                    } else if (plan_date.length() < 1) {
                        Toast.makeText(self, "Planned site PM Date is required", Toast.LENGTH_SHORT).show();
                    } else if (date_done.length() < 1) {
                        Toast.makeText(self, "Date site PM Done is required", Toast.LENGTH_SHORT).show();
                    } else if (login_time.length() < 1) {
                        Toast.makeText(self, "Login time is required", Toast.LENGTH_SHORT).show();
                    } else if (logout_time.length() < 1) {
                        Toast.makeText(self, "Logout time is required", Toast.LENGTH_SHORT).show();
                    }else if(mode_post==1){
                        progress.setVisibility(View.VISIBLE);
                        // Started before the call, so a queue failure still clears the progress
                        // bar after 60 seconds.
                        tm.start();
                       postMaintain(plan_date,date_done,login_time,logout_time,luku_eb_timein
                               ,luku_eb_timeout,earthing,voltage_r_y,voltage_r_b,voltage_y_b,
                                voltage_r_n,voltage_y_n,voltage_b_n,voltage_n_e,current_r,current_n,current_b,current_y,avr,run_hrs,dc_power_s_1_v
                            ,dc_power_s_2_v,dc_power_s_3_v,dc_power_s_1_l,dc_power_s_2_l,dc_power_s_3_l,battery_bank_1,battery_bank_2,
                                battery_bank_3,comment_hybrid,comment);
                    }else if (config.isNetworkAvailable()) {
                        progress.setVisibility(View.VISIBLE);

                        tm.start();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                postMaintain(plan_date,date_done,login_time,logout_time,luku_eb_timein
                                ,luku_eb_timeout,earthing,voltage_r_y,voltage_r_b,voltage_y_b,
                                voltage_r_n,voltage_y_n,voltage_b_n,voltage_n_e,current_r,current_n,current_b,current_y,avr,run_hrs,dc_power_s_1_v
                               ,dc_power_s_2_v,dc_power_s_3_v,dc_power_s_1_l,dc_power_s_2_l,dc_power_s_3_l,battery_bank_1,battery_bank_2,
                                battery_bank_3,comment_hybrid,comment);
                            }
                        }).start();

                    } else {
                        Toast.makeText(self, "No Internet Connection, please check and try again", Toast.LENGTH_SHORT).show();
                    }
                }else if(mode==1) {
                    // Image mode needs at least one picked image, a network, and the maintain_id
                    // of a saved record.
                    if(images.size()<1 ){
                        Toast.makeText(self, "No image found, please check and try again", Toast.LENGTH_SHORT).show();

                    }else if(config.isNetworkAvailable()) {
                        if(maintain_id!=null){
                             progress.setVisibility(View.VISIBLE);

                             tm.start();
                             // Uploads start from the last entry, and postImages chains the rest
                             // downward. For example, with three images index 2 goes first, then
                             // 1, then 0.
                             final File path= new File(images.get(images.size()-1));

                             // uploads the last image; each successful upload starts the next one
                             new Thread(new Runnable() {
                             @Override
                             public void run() throws NullPointerException, OutOfMemoryError {
                                 try {
                                         // Compressed to a JPEG at quality 55 before upload. If
                                         // compression throws IOException, nothing is sent and the
                                         // progress bar waits for tm.
                                         File cf=new Compressor(self)
                                                     .setQuality(55)
                                                     .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                     .compressToFile(path);

                                             // The key is the list index, so the server receives
                                             // 2, 1, 0 for three images.
                                             postImages(maintain_id,site_id,cf,(images.size()-1));
                                 try {
                                     // The sleep only holds this worker thread. The upload
                                     // proceeds through the request's callbacks.
                                     Thread.sleep(5000);
                                 } catch (InterruptedException e) {
                                     e.printStackTrace();
                                 }
                             } catch (IOException e) {
                                 }
                             }
                             }).start();

                        }else{
                            // No record id, so uploads cannot be linked to a record.
                            Toast.makeText(self, "Uknown request, please check and try again", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(self, "No internet, please check and try again", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

        // Listens for config.mBroadcastStringAction, the broadcast that carries Latitude and
        // Longitude.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(config.mBroadcastStringAction);
        registerReceiver(mReceiver, mIntentFilter);

        // Edit mode locks the visit dates and times, the general observation spinners, the luku
        // readings, the earthing value and the grid readings. The hybrid, surge, LCU, DC, battery
        // and comment fields stay editable.
        if(operation.equals("edit")){

            planned_site_date.setEnabled(false);
            date_site_done.setEnabled(false);
            login_time.setEnabled(false);
            logout_time.setEnabled(false);
            presence_aviation_light.setEnabled(false);
            status_aviation_light.setEnabled(false);
            aircon_service.setEnabled(false);
            aircon_status.setEnabled(false);
            tower_maintaince.setEnabled(false);
            site_perimeter_maintainance.setEnabled(false);
            site_janitoral_services.setEnabled(false);
            shelter_maintanance.setEnabled(false);
            site_infrastructure.setEnabled(false);
            grid_utility_power.setEnabled(false);
            power_generation_system.setEnabled(false);
            presence_fire_extingusher.setEnabled(false);
            fire_extingusher_due_service.setEnabled(false);
            presences_airtel_signage.setEnabled(false);
            presense_ground_cable.setEnabled(false);
            luku_reading_timein.setEnabled(false);
            luku_reading_timeout.setEnabled(false);
            earthing_system_value.setEnabled(false);
            voltage_btn_r_y.setEnabled(false);
            voltage_btn_r_b.setEnabled(false);
            voltage_btn_b_n.setEnabled(false);
            voltage_btn_n_e.setEnabled(false);
            voltage_btn_r_n.setEnabled(false);
            voltage_btn_y_b.setEnabled(false);
            voltage_btn_y_n.setEnabled(false);
            current_r.setEnabled(false);
            current_y.setEnabled(false);
            current_b.setEnabled(false);
            current_n.setEnabled(false);
            avr_type.setEnabled(false);
            avr_capacity.setEnabled(false);
            avr_status.setEnabled(false);
            run_hrs.setEnabled(false);
            plc_make.setEnabled(false);
        }else{

            // Any other operation enables the same set again.
            planned_site_date.setEnabled(true);
            date_site_done.setEnabled(true);
            login_time.setEnabled(true);
            logout_time.setEnabled(true);
            presence_aviation_light.setEnabled(true);
            status_aviation_light.setEnabled(true);
            aircon_service.setEnabled(true);
            aircon_status.setEnabled(true);
            tower_maintaince.setEnabled(true);
            site_perimeter_maintainance.setEnabled(true);
            site_janitoral_services.setEnabled(true);
            shelter_maintanance.setEnabled(true);
            site_infrastructure.setEnabled(true);
            grid_utility_power.setEnabled(true);
            power_generation_system.setEnabled(true);
            presence_fire_extingusher.setEnabled(true);
            fire_extingusher_due_service.setEnabled(true);
            presences_airtel_signage.setEnabled(true);
            presense_ground_cable.setEnabled(true);
            luku_reading_timein.setEnabled(true);
            luku_reading_timeout.setEnabled(true);
            earthing_system_value.setEnabled(true);
            voltage_btn_r_y.setEnabled(true);
            voltage_btn_r_b.setEnabled(true);
            voltage_btn_b_n.setEnabled(true);
            voltage_btn_n_e.setEnabled(true);
            voltage_btn_r_n.setEnabled(true);
            voltage_btn_y_b.setEnabled(true);
            voltage_btn_y_n.setEnabled(true);
            current_r.setEnabled(true);
            current_y.setEnabled(true);
            current_b.setEnabled(true);
            current_n.setEnabled(true);
            avr_type.setEnabled(true);
            avr_capacity.setEnabled(true);
            avr_status.setEnabled(true);
            run_hrs.setEnabled(true);
            plc_make.setEnabled(true);


        }



       
    }

    /**
     * Registers again each time the activity returns to the foreground, pairing with the
     * unregister in onPause.
     */
    @Override
    public void onResume(){
        super.onResume();
        registerReceiver(mReceiver, mIntentFilter);
    }
    @Override
    protected void onPause(){
        // Unregisters before the superclass call, so no broadcast reaches the receiver while
        // paused.
        this.unregisterReceiver(this.mReceiver);
        super.onPause();
    }
    /**
     * Builds the JSON for one maintenance record. It then either posts it to "maintanance/store"
     * when mode_post is 0, or hands it to SendData for any other mode_post. The arguments are the
     * text field values read by the save button; spinner choices come from the *_str fields.
     */
    public void postMaintain(final String plan_date,final String date_done,final String login_time,
                             final String logout_time,final String luku_eb_timein
            ,final String luku_eb_timeout,final String earthing,final String voltage_r_y,
                             final String voltage_r_b,final String voltage_y_b,
                             final String voltage_r_n,final String voltage_y_n,final String voltage_b_n,
                             final String voltage_n_e,final String current_r,final String current_n,
                             final String current_b,final String current_y,final String avr,
                             final String run_hrs,final String dc_power_s_1_v , final String dc_power_s_2_v,
                             final String dc_power_s_3_v,final String dc_power_s_1_l,final String dc_power_s_2_l,
                             final String dc_power_s_3_l,final String battery_bank_1,final String battery_bank_2,
                             final String battery_bank_3,final String comment_hybrid,final String comment) {

        String url = config.BASE_URL + "maintanance/store";


        final JSONObject maintain = new JSONObject();
        // Generator readings travel as a nested object under "generators".
        JSONObject generator = new JSONObject();

        try {
            generator.put("avr_status", avr_status_str);
            // Each numeric reading follows one rule: blank or spaces send 0, anything else goes
            // through Float.valueOf, so an id "3" is sent as 3.0. A non-numeric value throws
            // NumberFormatException into the catch below, and the object keeps only the keys put
            // before it. For example, "abc" for voltage_rb leaves avr_status through voltage_ry.
            generator.put("avr_type_id", avr_type_str.trim().length()<1?0:Float.valueOf(avr_type_str));
            generator.put("avr_capacity",avr.trim().length()<1?0:Float.valueOf(avr));
            generator.put("plc_make_id", plc_make_str.trim().length()<1?0:Float.valueOf(plc_make_str));
            generator.put("voltage_ry", voltage_r_y.trim().length()<1?0:Float.valueOf(voltage_r_y));
            generator.put("voltage_rb", voltage_r_b.trim().length()<1?0:Float.valueOf(voltage_r_b));
            generator.put("voltage_yb",voltage_y_b.trim().length()<1?0:Float.valueOf(voltage_y_b));
            generator.put("voltage_rn", voltage_r_n.trim().length()<1?0:Float.valueOf(voltage_r_n));
            generator.put("voltage_yn", voltage_y_n.trim().length()<1?0:Float.valueOf(voltage_y_n));
            generator.put("voltage_bn", voltage_b_n.trim().length()<1?0:Float.valueOf(voltage_b_n));
            generator.put("voltage_ne",voltage_n_e.trim().length()<1?0:Float.valueOf(voltage_n_e));
            generator.put("r_phase", current_r.trim().length()<1?0:Float.valueOf(current_r));
            generator.put("b_phase",current_b.trim().length()<1?0:Float.valueOf(current_b));
            generator.put("y_phase", current_y.trim().length()<1?0:Float.valueOf(current_y));
            generator.put("n_phase", current_n.trim().length()<1?0:Float.valueOf(current_n));
            // Run hours go as the typed text.
            generator.put("run_hours", run_hrs);
            // Integer.valueOf throws for a null or non-numeric generator_id. The catch swallows
            // that, so "id" is simply left out.
            generator.put("id",Integer.valueOf(generator_id));
            
        } catch (JSONException e) {
        } catch (Exception e) {
        }
        // Top-level record fields. The observation choices replace spaces with underscores, for
        // example "A B" becomes "A_B". The hybrid, surge and LCU choices and all typed values are
        // sent unchanged. The replaced strings must be non-null, because replace on null throws
        // NullPointerException, which this catch does not take.
        try {
            maintain.put("generators",generator);
            maintain.put("login_time", login_time);
            maintain.put("logout_time", logout_time);
            maintain.put("site_id", site_id);
            maintain.put("staff_id", noc_id);
            maintain.put("date", date_done);
            maintain.put("planned_date", plan_date);
            maintain.put("luku_time_in", luku_eb_timein);
            maintain.put("luku_time_out", luku_eb_timeout);
            maintain.put("aviation_light_present", presence_aviation_light_str.replace(" ", "_"));
            maintain.put("aviation_light_status", status_aviation_light_str.replace(" ", "_"));
            maintain.put("aircondition_services", aircon_service_str.replace(" ", "_"));
            maintain.put("aircondition_status", aircon_status_str.replace(" ", "_"));
            maintain.put("tower_maintanance", tower_maintaince_str.replace(" ", "_"));
            maintain.put("site_perimeter_maintanance", site_perimeter_maintainance_str.replace(" ", "_"));
            maintain.put("site_janitorial_service", site_janitoral_services_str.replace(" ", "_"));
            maintain.put("shelter_maintanance", shelter_maintanance_str.replace(" ", "_"));
            maintain.put("site_infrastructure", site_infrastructure_str.replace(" ", "_"));
            maintain.put("grid_utility_power", grid_utility_power_str.replace(" ", "_"));
            maintain.put("power_generation_system", power_generation_system_str.replace(" ", "_"));
            maintain.put("fire_extinguisher_present", presence_fire_extingusher_str.replace(" ", "_"));
            maintain.put("fire_extinguisher_service", fire_extingusher_due_service_str.replace(" ", "_"));
            maintain.put("airtel_signage_present", presences_airtel_signage_str.replace(" ", "_"));
            maintain.put("ground_cable_present", presense_ground_cable_str.replace(" ", "_"));
            maintain.put("earthing_system_value", earthing);
            maintain.put("hybrid_type_id", hybrid_type_str);
            maintain.put("hybrid_status",hybrid_status_str);
            maintain.put("hybrid_controller_make_id",controller_make_str);
            maintain.put("hybrid_comments",comment_hybrid);
            maintain.put("surge_arrestor_type1_status_dg", surge_type_1_dg_str);
            maintain.put("surge_arrestor_type2_status_rectifier", surge_type_2_dg_str);
            maintain.put("lcu_piu", lcu_piu_str);
            maintain.put("dc_power_system1_voltage", dc_power_s_1_v);
            maintain.put("dc_power_system2_voltage", dc_power_s_2_v);
            maintain.put("dc_power_system3_voltage", dc_power_s_3_v);
            maintain.put("dc_power_system1_current", dc_power_s_1_l);
            maintain.put("dc_power_system2_current", dc_power_s_2_l);
            maintain.put("dc_power_system3_current", dc_power_s_3_l);
            maintain.put("battery_bank1_autonomy", battery_bank_1);
            maintain.put("battery_bank2_autonomy", battery_bank_2);
            maintain.put("battery_bank3_autonomy", battery_bank_3);
            maintain.put("remarks", comment);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the full record before it is sent or queued.
        Log.d("Maintain",maintain.toString());
        // mode_post 0 posts now; any other value queues the JSON.
        if(mode_post==0){

            AndroidNetworking.post(url)
                    .addJSONObjectBody(maintain)
                    .setTag(TAG)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            Log.d("response", response.toString());
                            try {

                                // A "code" of "1" means saved, and the new record's "id" becomes
                                // maintain_id, which postImages needs. A missing "code" or "id"
                                // raises JSONException and ends in the system error toast.
                                if (response.getString("code").equals("1")) {

                                    maintain_id = response.getString("id");
                                    self.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Asks whether to add images now, using the custom
                                            // dialog_layout.
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(self);
                                            View v = getLayoutInflater().inflate(R.layout.dialog_layout, null);
                                            TextView title = v.findViewById(R.id.title);
                                            TextView subtitle = v.findViewById(R.id.subtitle);
                                            TextView msg = v.findViewById(R.id.msg);
                                            ImageView img = v.findViewById(R.id.image);

                                            title.setText("ADD IMAGE");
                                            subtitle.setText("Upload image for future references");
                                            msg.setText("Do you want to add image now?");
                                            img.setImageResource(R.drawable.ic_image_black_24dp);

                                            builder.setView(v);


                                            final Dialog dialog = builder.create();
                                            final Button ok = v.findViewById(R.id.yes);
                                            ok.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    // Yes switches the save button to image mode and
                                                    // opens the image section, as onCreate does for mode
                                                    // 1.
                                                    mode = 1;
                                                    dialog.dismiss();


                                                    layout_offgrid_details.collapse();
                                                    layout_grid_details.collapse();
                                                    layout_noc_reference.collapse();
                                                    layout_general_observation.collapse();
                                                    layout_image.expand();
                                                    layout_hybrid_details.collapse();

                                                    image_details.setCompoundDrawables(null, null, img_up, null);
                                                    offgrid_details.setCompoundDrawables(null, null, img_down, null);
                                                    grid_details.setCompoundDrawables(null, null, img_down, null);
                                                    noc_reference.setCompoundDrawables(null, null, img_down, null);
                                                    general_observation.setCompoundDrawables(null, null, img_down, null);
                                                    hybrid_details.setCompoundDrawables(null, null, img_down, null);

                                                }
                                            });

                                            final Button cancel = v.findViewById(R.id.no);
                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    // No keeps form mode, so the next save posts another
                                                    // record.
                                                    mode = 0;
                                                    dialog.cancel();
                                                }
                                            });


                                            dialog.show();

                                            // Clears the form for the next record. Dates, times,
                                            // readings and most spinners reset. The fire
                                            // extinguisher presence spinner and the hybrid, surge,
                                            // LCU, DC, battery and comment fields keep their
                                            // values.
                                            planned_site_date.setText("");
                                            date_site_done.setText("");
                                            self.login_time.setText("");
                                            self.logout_time.setText("");
                                            self.presence_aviation_light.setSelection(0);
                                            self.status_aviation_light.setSelection(0);
                                            self.aircon_service.setSelection(0);
                                            self.aircon_status.setSelection(0);
                                            self.tower_maintaince.setSelection(0);
                                            self.site_perimeter_maintainance.setSelection(0);
                                            self.site_janitoral_services.setSelection(0);
                                            self.shelter_maintanance.setSelection(0);
                                            self.site_infrastructure.setSelection(0);
                                            self.grid_utility_power.setSelection(0);
                                            self.power_generation_system.setSelection(0);
                                            self.fire_extingusher_due_service.setSelection(0);
                                            self.presences_airtel_signage.setSelection(0);
                                            self.presense_ground_cable.setSelection(0);
                                            self.luku_reading_timeout.setText("");
                                            self.luku_reading_timein.setText("");
                                            self.earthing_system_value.setText("");
                                            self.voltage_btn_y_n.setText("");
                                            self.voltage_btn_r_b.setText("");
                                            self.voltage_btn_y_b.setText("");
                                            self.voltage_btn_r_n.setText("");
                                            self.voltage_btn_r_y.setText("");
                                            self.voltage_btn_b_n.setText("");
                                            self.voltage_btn_n_e.setText("");
                                            self.current_b.setText("");
                                            self.current_n.setText("");
                                            self.current_r.setText("");
                                            self.current_y.setText("");
                                            self.avr_status.setSelection(0);
                                            self.run_hrs.setText("");
                                            self.plc_make.setSelection(0);
                                            self.avr_capacity.setText("");
                                            self.avr_type.setSelection(0);


                                            // Ends the busy state. It hides progress and stops tm,
                                            // so tm's onFinish does not cancel later requests.
                                            self.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progress.setVisibility(View.GONE);
                                                    tm.cancel();
                                                    Toast.makeText(self, "successfull saved", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });

                                } else {

                                    // Any other code means the record was not saved. The form
                                    // keeps its values for another try.
                                    self.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.setVisibility(View.GONE);
                                            tm.cancel();
                                            Toast.makeText(self, "failed to be saved, try again", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                self.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.GONE);
                                        tm.cancel();
                                        Toast.makeText(self, "system error, contact admin for help", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                                Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                                Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                            } else {
                                Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                            }

                            self.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                    tm.cancel();
                                    Toast.makeText(self, "system error, contact admin for help", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    });

        }else{
            // Queue path. It runs on the caller's thread, which is the UI thread when reached from
            // the save button with mode_post 1, so the views can be changed directly. When
            // saveUserInfo returns false, nothing is reset and the progress bar stays until tm
            // finishes.
            String json = maintain.toString();
            boolean queue = sendData.saveUserInfo("maintanance",json);
            if(queue){

                // Same reset as after an online save, but without the image dialog, since no
                // server id exists yet.
                progress.setVisibility(View.GONE);
                tm.cancel();
                planned_site_date.setText("");
                date_site_done.setText("");
                self.login_time.setText("");
                self.logout_time.setText("");
                self.presence_aviation_light.setSelection(0);
                self.status_aviation_light.setSelection(0);
                self.aircon_service.setSelection(0);
                self.aircon_status.setSelection(0);
                self.tower_maintaince.setSelection(0);
                self.site_perimeter_maintainance.setSelection(0);
                self.site_janitoral_services.setSelection(0);
                self.shelter_maintanance.setSelection(0);
                self.site_infrastructure.setSelection(0);
                self.grid_utility_power.setSelection(0);
                self.power_generation_system.setSelection(0);
                self.fire_extingusher_due_service.setSelection(0);
                self.presences_airtel_signage.setSelection(0);
                self.presense_ground_cable.setSelection(0);
                self.luku_reading_timeout.setText("");
                self.luku_reading_timein.setText("");
                self.earthing_system_value.setText("");
                self.voltage_btn_y_n.setText("");
                self.voltage_btn_r_b.setText("");
                self.voltage_btn_y_b.setText("");
                self.voltage_btn_r_n.setText("");
                self.voltage_btn_r_y.setText("");
                self.voltage_btn_b_n.setText("");
                self.voltage_btn_n_e.setText("");
                self.current_b.setText("");
                self.current_n.setText("");
                self.current_r.setText("");
                self.current_y.setText("");
                self.avr_status.setSelection(0);
                self.run_hrs.setText("");
                self.plc_make.setSelection(0);
                self.avr_capacity.setText("");
                self.avr_type.setSelection(0);


                Toast.makeText(self, "successfull saved", Toast.LENGTH_SHORT).show();

            }
           
        }
    }


    /**
     * Uploads one compressed image as multipart, with the record id, the site id and the entry's
     * list index as "key". On success it clears that slot and, while images remain, compresses and
     * uploads the new last entry. Each call thus leads to the next until the list is empty or a
     * request fails.
     */
    private void postImages(String maintain, final String site_id, File file,int key){
        String url = config.BASE_URL + "upload/maintanance/images";
        AndroidNetworking.upload(url)
                .addMultipartFile("image",file)
                .addMultipartParameter("maintanance_id",maintain)
                .addMultipartParameter("site_id",site_id)
                .addMultipartParameter("key",String.valueOf(key))
                 .setTag(TAG)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(final JSONObject response) {

                        Log.d("response", response.toString());
                        try {

                            if(response.getString("code").equals("1")){
                                // key is the list index, so po is the slot number; for example,
                                // key 0 is slot 1.
                                int po = key+1;
                                // Slot 1 is the last upload of a chain, since uploads go from the
                                // end. Emptying the list here hides slots 2 to 8. Only this case
                                // shows the success toast, hides progress and cancels tm. Slot 1
                                // itself stays visible with the empty image so a new pick can
                                // start.
                                switch (po) {
                                    case 1:
                                        try {
                                        try{
                                            imgv_1.setImageResource(R.drawable.empty);
                                            // images.remove(key) uses the int overload and removes
                                            // by index. Because key is the last index, the entry
                                            // just uploaded is the one removed.
                                            if(images.size()==1) {
                                                images.clear();
                                            }else{
                                                images.remove(key);
                                            }
                                            if(images.size()<1){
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
                                            self.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(self, "successfull uploaded", Toast.LENGTH_SHORT).show();
                                                    progress.setVisibility(View.GONE);
                                                    tm.cancel();
                                                }
                                            });
                                        }catch (IndexOutOfBoundsException e){

                                        }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        break;
                                    // Slots 2 to 8 blank and hide their own thumbnail and drop the
                                    // entry, without a toast. The chain below then continues with
                                    // the next lower index.
                                    case 2:
                                        try {
                                            try{
                                                imgv_2.setImageResource(R.drawable.empty);
                                                imgv_2.setVisibility(View.GONE);
                                                if(images.size()==1) {
                                                    images.clear();
                                                }else{
                                                    images.remove(key);
                                                }
                                                if(images.size()<1){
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
                                            }catch (IndexOutOfBoundsException e){

                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        break;
                                    case 3:
                                        try{
                                            try{
                                                imgv_3.setImageResource(R.drawable.empty);
                                                imgv_3.setVisibility(View.GONE);
                                                if(images.size()==1) {
                                                    images.clear();
                                                }else{
                                                    images.remove(key);
                                                }
                                                if(images.size()<1){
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
                                            }catch (IndexOutOfBoundsException e){

                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        break;
                                    // In cases 4 to 7 the empty check runs before the removal, so
                                    // with one entry left it does not fire in the same response.
                                    // The removal still empties the list.
                                    case 4:
                                        try {
                                            try{
                                                imgv_4.setImageResource(R.drawable.empty);
                                                imgv_4.setVisibility(View.GONE);
                                                if(images.size()<1){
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
                                                if(images.size()==1) {
                                                    images.clear();
                                                }else{
                                                    images.remove(key);
                                                }
                                            }catch (IndexOutOfBoundsException e){

                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        break;
                                    case 5:
                                        try {
                                            try {
                                                imgv_5.setImageResource(R.drawable.empty);
                                                imgv_5.setVisibility(View.GONE);
                                                if(images.size()<1){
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
                                                if(images.size()==1) {
                                                    images.clear();
                                                }else{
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
                                            try{
                                                imgv_6.setImageResource(R.drawable.empty);
                                                imgv_6.setVisibility(View.GONE);
                                                if(images.size()<1){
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
                                                if(images.size()==1) {
                                                    images.clear();
                                                }else{
                                                    images.remove(key);
                                                }
                                            }catch (IndexOutOfBoundsException e){

                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        break;
                                    case 7:
                                        try{
                                            try{
                                                imgv_7.setImageResource(R.drawable.empty);
                                                imgv_7.setVisibility(View.GONE);
                                                if(images.size()<1){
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
                                                if(images.size()==1) {
                                                    images.clear();
                                                }else{
                                                    images.remove(key);
                                                }
                                            }catch (IndexOutOfBoundsException e){

                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        break;
                                    case 8:
                                        try{
                                            try{
                                                imgv_8.setImageResource(R.drawable.empty);
                                                imgv_8.setVisibility(View.GONE);
                                                if(images.size()==1) {
                                                    images.clear();
                                                }else{
                                                    images.remove(key);
                                                }
                                                if(images.size()<1){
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
                                            }catch (IndexOutOfBoundsException e){

                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        break;
                                }
                                    // upload the next remaining image
                                    if (images.size()>0) {

                                    // Takes the new last entry after the removal above. For
                                    // example, after index 2 is removed from three entries, index
                                    // 1 is next.
                                    final File path = new File(images.get(images.size()-1));


                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() throws NullPointerException {
                                                try {
                                                    File c = new Compressor(self)
                                                            .setQuality(55)
                                                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                            .compressToFile(path);

                                                // maintain_id is read from the field, which holds
                                                // the same id that was passed in. key is again the
                                                // last index.
                                                postImages(maintain_id,site_id,c,(images.size()-1));

                                                    try {
                                                        Thread.sleep(5000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                            } catch (IOException | OutOfMemoryError e) {
                                                }

                                            }
                                        }).start();
                                }

                            }else{
                                // A code other than "1" stops the chain. The entry stays in
                                // images, so tapping save again retries from it.
                                self.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(self, "failed to uploading image", Toast.LENGTH_SHORT).show();
                                        progress.setVisibility(View.GONE);
                                        tm.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply without "code" is treated as a failure the same way.
                            self.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(self, "system error while uploading image", Toast.LENGTH_SHORT).show();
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
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }

                        self.runOnUiThread(new Runnable() {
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
         * Fetches the four dropdown lists from "maintance/list". Each array is read into its list
         * after a blank first entry, and the spinner adapters are notified. Progress is hidden and
         * tm cancelled after any response or error.
         */
        private void getLists(){
        String url = config.BASE_URL+"maintance/list";
        AndroidNetworking.get(url)
                .setTag(TAG)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());

                        try {

                            // A missing key throws JSONException after the earlier lists are
                            // already refilled. The toast reports it, and the later lists keep
                            // their old content.
                            JSONArray obj2 = response.getJSONArray("avr_types");
                            AVR.clear();
                            AVR.add(new AVR("", ""));

                            for(int i = 0; i < obj2.length(); i++){
                                JSONObject item = obj2.getJSONObject(i);
                                String id = item.getString("id");
                                String name = item.getString("name");

                                AVR.add(new AVR(id,name));
                                adapter_avr_type.notifyDataSetChanged();
                            }

                            PLC.clear();
                            PLC.add(new PLC("", ""));
                            JSONArray obj3 = response.getJSONArray("plc_makes");
                            for(int i = 0; i < obj3.length(); i++){
                                JSONObject item = obj3.getJSONObject(i);
                                String id = item.getString("id");
                                String name = item.getString("name");

                                PLC.add(new PLC(id,name));
                                adapter_plc_make.notifyDataSetChanged();

                            }

                            Controlllerlist.clear();
                            Controlllerlist.add(new ControllerMaker("", ""));
                            JSONArray obj4 = response.getJSONArray("controller_makes");
                            for(int i = 0; i < obj4.length(); i++){
                                JSONObject item = obj4.getJSONObject(i);
                                String id = item.getString("id");
                                String name = item.getString("name");

                                Controlllerlist.add(new ControllerMaker(id, name));
                                adapter_controller_make.notifyDataSetChanged();

                            }

                            hybrid_types_list.clear();
                            hybrid_types_list.add(new Hybrid_type("", ""));
                            JSONArray obj5 = response.getJSONArray("hybrid_types");
                            for(int i = 0; i < obj5.length(); i++){
                                JSONObject item = obj5.getJSONObject(i);
                                String id = item.getString("id");
                                String name = item.getString("name");

                                hybrid_types_list.add(new Hybrid_type(id, name));
                                adapter_hybrid_type.notifyDataSetChanged();



                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            self.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(self, "system error, contact admin for help", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // Runs whether or not parsing failed, so the progress bar never stays
                        // visible after a response.
                        self.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                tm.cancel();
                            }
                        });
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        // A failed request leaves the lists as they were, empty on a fresh start.
                        self.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                tm.cancel();
                                Toast.makeText(self, "system error, contact admin for help", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }


    /**
     * Stores each returned picture's path in images at a slot index. It also shows a 50 by 50
     * thumbnail built off the UI thread and reveals the next slot. There are three sources:
     * ImagePicker (request 100), the system chooser (SELECT_IMAGE, one or many pictures) and the
     * camera (CAMERA_PIC_REQUEST).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // result of the ImagePicker library
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {

            // This local list shadows the field; self.images is the field that holds the paths.
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");

            // One returned image goes to the tapped slot. Several images start at slot 1 and fill
            // in order.
            int pos=0;

            for (Image imgs : images) {
               if(images.size()<2){
                   pos=image_slot-1;
               }
                // Replacement is done by removing at pos, then adding at pos. add needs pos to be
                // no larger than the list size; for example, with one entry stored, pos may be 0
                // or 1.
                if(self.hasIndex(pos,self.images)){
                    self.images.remove(pos);
                }
                self.images.add(pos, imgs.getPath());

                // Sets the thumbnail of slot pos+1 and reveals the next slot. Slot 8 has no next
                // slot.
                switch (pos+1) {

                    case 1:
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                // decodeFile loads the full image, then extractThumbnail scales
                                // and crops it to 50 by 50 px. Both run in doInBackground, so the
                                // UI thread is not blocked.
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

                                return ThumbImage;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                imgv_1.setImageBitmap(bitmap);
                            }
                        }.execute(imgs.getPath());
                        imgv_2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                    case 3:
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                    case 4:
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                    case 5:
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                    case 6:
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                    case 7:
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                    case 8:
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                // Caps the pick at eight: once pos passes 7, the remaining pictures are ignored.
                // For example, ten picked images fill slots 1 to 8.
                if(++pos > 7){
                    break;
                }
            }


        }
        else if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK && data != null){

            ArrayList<String> images=new ArrayList<>();

            // At most eight clip items are read.
            int count = 8;

            if (data.getClipData() != null) {
                for(int i=0;i<count && i<data.getClipData().getItemCount();i++) {
                    Uri imgUri = data.getClipData().getItemAt(i).getUri();

                    String imageEncoded = getImageFilePath(imgUri);
                    // A picture with no MediaStore row has no file to upload. The slots fill in
                    // order, so the pick stops there.
                    if (imageEncoded == null) {
                        break;
                    }

                    int pos;
                    // The local list grows by one on each pass, so after the first pass pos equals
                    // i. Multiple picks therefore always fill from slot 1, whatever image_slot is.
                    // For example, picking two images from slot 5 fills slots 1 and 2.
                    if (images.size()<1){
                             pos = 0;
                    } else {
                        pos = i;
                    }
                    // An existing entry at pos is replaced.
                    if(self.hasIndex(pos, self.images)) {
                        self.images.remove(pos);
                    }
                    self.images.add(pos, imageEncoded);
                    switch (pos+1) {
                        case 1:
                            new AsyncTask<String,Void,Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    //Create Bitmap of specified height/width
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                            new AsyncTask<String,Void,Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    //Create Bitmap of specified height/width
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                            new AsyncTask<String,Void,Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    //Create Bitmap of specified height/width
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                            new AsyncTask<String,Void,Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    //Create Bitmap of specified height/width
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                            new AsyncTask<String,Void,Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    //Create Bitmap of specified height/width
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                            new AsyncTask<String,Void,Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    //Create Bitmap of specified height/width
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                            new AsyncTask<String,Void,Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    //Create Bitmap of specified height/width
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                            new AsyncTask<String,Void,Bitmap>(){

                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    //Create Bitmap of specified height/width
                                    String msg = strings[0];
                                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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


                    // Counts the items handled so far, which sets pos for the next pass.
                    images.add(imageEncoded);



                }

            }else if (data.getData() != null) {
                // A single pick goes to the tapped slot.
                Uri imgUri = data.getData();
                String imageEncoded = getImageFilePath(imgUri);
                // A picture with no MediaStore row has no file to upload, so the slot stays as it
                // was.
                if (imageEncoded == null) {
                    return;
                }

                // The entry at the slot is replaced.
                if(self.hasIndex(image_slot-1,self.images)){
                    self.images.remove(image_slot-1);
                }
                self.images.add(image_slot-1,imageEncoded);

                // Same thumbnail and reveal rule, keyed by image_slot.
                switch (image_slot) {

                    case 1:
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
                        new AsyncTask<String,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                //Create Bitmap of specified height/width
                                String msg = strings[0];
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(msg), 50, 50); // 50 = Height and Width of image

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
        else if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK && data != null ){

            // Without an output URI, the capture activity returns only a small Bitmap in the
            // "data" extra.
            Bitmap image = (Bitmap) data.getExtras().get("data");
            // The bitmap is inserted into MediaStore. The returned string is a content URL, and it
            // is stored in images in place of a file path.
            String path = getImageUri(self,image);

            int pos = image_slot-1;
            if(self.hasIndex(pos,self.images)){
                self.images.remove(pos);
            }
            self.images.add(pos, path);
            // The thumbnail is made on the UI thread here, because the bitmap is already in memory
            // and small.
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(image, 50, 50); // 50 = Height and Width of image

            switch (pos+1) {

                case 1:
                    imgv_1.setImageBitmap(ThumbImage);
                    imgv_2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                     imgv_2.setImageBitmap(ThumbImage);
                    imgv_3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    imgv_3.setImageBitmap(ThumbImage);
                    imgv_4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    imgv_4.setImageBitmap(ThumbImage);
                    imgv_5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    imgv_5.setImageBitmap(ThumbImage);
                    imgv_6.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    imgv_6.setImageBitmap(ThumbImage);
                    imgv_7.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    imgv_7.setImageBitmap(ThumbImage);
                    imgv_8.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    imgv_8.setImageBitmap(ThumbImage);
                    break;
            }

        }
        // Forwarded for every request code, including unhandled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the bitmap to the shared image store with the title "Title". It returns the URL string
     * that MediaStore.Images.Media.insertImage gives, or null when the insertion fails.
     */
    public String getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path;
    }


    /**
     * True when index names an existing entry. Callers pass index ≥ 0; a negative value also
     * returns true. For example, with 3 entries, 2 gives true and 3 gives false.
     */
    public boolean hasIndex(int index, ArrayList<String> list) {
        return index < list.size();
    }

    /**
     * Tapping outside the focused EditText drops its focus and hides the keyboard. The focus loss
     * also reaches the date and time listeners.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                // Raw screen coordinates match getLocationOnScreen, so both sides are measured
                // from the same origin.
                if (!isPointInsideView(ev.getRawX(), ev.getRawY(), v)) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Strict test against the view's on-screen rectangle. For example, for a view at (100, 200)
     * that is 300 by 50, the point (250, 220) is inside, while (100, 220) lies on the edge and
     * counts as outside.
     */
    private boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        return (x > viewX && x < (viewX + view.getWidth())) && (y > viewY && y < (viewY + view.getHeight()));
    }

    /**
     * Turns a picked URI into a file path. The text after the last ':' is taken as the MediaStore
     * id and its DATA column is read. Example: a path ending in "image:42" queries id 42, and a
     * path without ':' is used whole as the id. Returns null when the query gives no cursor or no
     * row.
     */
    public String getImageFilePath(Uri uri) {
        String filePath = null;
        String imageEncoded;

        List<Uri> imagesEncodedList=new ArrayList<>();

        File mImgFile = new File(uri.getPath());
        String[] filePath2 = mImgFile.getPath().split(":");
        String image_id = filePath2[filePath2.length - 1];
        // The selection uses a ? placeholder, so image_id is passed as an argument and not spliced
        // into the query text.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Media._ID + " = ? ",
                new String[]{image_id}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Reads the DATA column of the first matching row as the file path.
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imageEncoded = cursor.getString(columnIndex);
                filePath = imageEncoded;
            }
            // Closed whether or not a row was found, before the path is returned.
            cursor.close();
        }

        return filePath;
    }

    /**
     * True when the camera permission is already granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

        /**
         * Asks for the camera permission under CAMERA_PIC_REQUEST. The answer arrives in
         * onRequestPermissionsResult.
         */
        private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{CAMERA}, CAMERA_PIC_REQUEST);
    }

    /**
     * On a grant for CAMERA_PIC_REQUEST, launches the capture activity with the same code, so its
     * result lands in the camera branch of onActivityResult. A denial or an empty result array
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PIC_REQUEST:

                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
                    }
                }

                break;
        }
    }



}
