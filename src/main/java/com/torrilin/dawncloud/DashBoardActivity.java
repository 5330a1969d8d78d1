/*
 * Sets up the drawer and the first dashboard fragment from the user row read in onCreate, and
 * starts GPS updates once location permission is held. The offline switch starts five parallel
 * downloads in fillOfflineCaches; each answer goes through a CacheFill, which writes its table and
 * calls cacheStored, and the shared counters cachesLeft and cacheFailed decide, at the last
 * answer, whether mode_post becomes 1. sync counts the queued rows of all five types first, then
 * hands each row, with that total, the progress dialog and its timer, to one shared Config.
 */
package com.torrilin.dawncloud;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.nguyenhoanglam.imagepicker.model.Image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen after login: a toolbar, the drawer, and fragment_container, which starts with the
 * dashboard. It sends each device location fix as the broadcast the screens listen for. The
 * drawer's offline-mode switch fills the local caches the screens read offline, and its sync item
 * sends the records the screens queued in SendData.
 */
public class DashBoardActivity extends AppCompatActivity implements SitesFragment.OnFirstFragmentListener, MyInterface {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    static final int LOCATION_REQUEST = 300;
    Toolbar toolbar;
    Drawer drawer;
    Config config;
    LocationManager locationManager;
    userInfo user;
    String staff_id;
    SwitchDrawerItem offlineItem;
    /**
     * Answers of the current fillOfflineCaches still awaited: set to 5 at its start and counted
     * down by cacheStored.
     */
    int cachesLeft;
    /**
     * Set by any answer of the current fill that fails or cannot be parsed; cleared at the start
     * of each fill.
     */
    boolean cacheFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        config = new Config(this);
        user = new userInfo(this);
        // Without a user row the switch starts off and staff_id stays null, and the site requests
        // below send it as it is.
        int mode_post = 0;
        Cursor data = user.getRecord();
        if (data.moveToFirst()) {
            // staff_id is what the site list requests of fillOfflineCaches send as the user.
            staff_id = data.getString(1);
            mode_post = data.getInt(8);
        }
        data.close();
        // Checking the switch only starts the downloads, and mode_post becomes 1 after they all
        // succeed; unchecking writes 0 at once and leaves the cached tables as they are.
        offlineItem = new SwitchDrawerItem().withIdentifier(4).withName("Offline mode").withSelectable(false)
                .withChecked(mode_post == 1)
                .withOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            fillOfflineCaches();
                        } else {
                            user.upDateUserInfoMode(0);
                        }
                    }
                });
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .addDrawerItems(
                        new PrimaryDrawerItem().withIdentifier(1).withName("Dashboard"),
                        new PrimaryDrawerItem().withIdentifier(2).withName("Profile"),
                        new PrimaryDrawerItem().withIdentifier(3).withName("Contacts"),
                        offlineItem,
                        new PrimaryDrawerItem().withIdentifier(5).withName("Sync").withSelectable(false))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Identifiers match the items built above; 4, the offline switch, is
                        // handled by its own listener, and 5 only runs sync without changing the
                        // screen.
                        if (drawerItem.getIdentifier() == 1) {
                            open(DashboardFragment.newInstance(toolbar, DashBoardActivity.this));
                        } else if (drawerItem.getIdentifier() == 2) {
                            open(ProfileFragment.newInstance(toolbar, DashBoardActivity.this));
                        } else if (drawerItem.getIdentifier() == 3) {
                            open(ContactsFragment.newInstance(toolbar, DashBoardActivity.this));
                        } else if (drawerItem.getIdentifier() == 5) {
                            sync();
                        }
                        return false;
                    }
                })
                .build();
        // On a recreation the fragment manager restores the fragment that was shown, so adding the
        // dashboard again would put a second one into the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, DashboardFragment.newInstance(toolbar, this))
                    .commit();
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Without permission the request is made, and listening starts later from
        // onRequestPermissionsResult only if it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            listenToLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
        }
    }

    /**
     * The replaced screen goes onto the back stack, so Back returns to it with the exit animation.
     */
    private void open(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Downloads each list the screens read offline into its local table, replacing the old rows,
     * and turns offline mode on (mode_post 1) once all five are stored.
     */
    private void fillOfflineCaches() {
        // Five is the number of requests started below; it must change with them, or offline mode
        // is turned on early or never.
        cachesLeft = 5;
        cacheFailed = false;
        // An empty name searches all sites for this user; the answer's data array replaces the
        // whole site table, each row kept with its numeric id.
        AndroidNetworking.post(config.BASE_URL + "test/search/sites")
                .addBodyParameter("name", "")
                .addBodyParameter("user_id", staff_id)
                .build()
                .getAsJSONObject(new CacheFill() {
                    @Override
                    void store(JSONObject response) throws JSONException {
                        JSONArray sites = response.getJSONArray("data");
                        SiteData siteData = new SiteData(DashBoardActivity.this);
                        siteData.Delete();
                        for (int i = 0; i < sites.length(); i++) {
                            siteData.saveUserInfo("site", sites.getJSONObject(i).toString(), sites.getJSONObject(i).getInt("id"));
                        }
                    }
                });
        AndroidNetworking.get(config.BASE_URL + "luku/sites/list")
                .build()
                .getAsJSONObject(new CacheFill() {
                    @Override
                    void store(JSONObject response) throws JSONException {
                        JSONArray sites = response.getJSONArray("sites");
                        FileData fileData = new FileData(DashBoardActivity.this);
                        // Only the luku rows are removed, so other kinds stored in FileData stay.
                        Cursor old = fileData.getSpecific("luku");
                        while (old.moveToNext()) {
                            fileData.Delete(old.getInt(old.getColumnIndex("_id")));
                        }
                        old.close();
                        for (int i = 0; i < sites.length(); i++) {
                            fileData.saveUserInfo("luku", sites.getJSONObject(i).toString(), sites.getJSONObject(i).getString("id"));
                        }
                    }
                });
        AndroidNetworking.get(config.BASE_URL + "test/spare/sites/list/{id}")
                .addPathParameter("id", staff_id)
                .build()
                .getAsJSONObject(new CacheFill() {
                    @Override
                    void store(JSONObject response) throws JSONException {
                        JSONArray sites = response.getJSONArray("sites");
                        JSONArray codes = response.getJSONArray("accesscodes");
                        SpareFuelData spareFuelData = new SpareFuelData(DashBoardActivity.this);
                        // Only the spare rows are removed before the sites and access codes are
                        // stored again.
                        Cursor old = spareFuelData.getSpecific("spare");
                        while (old.moveToNext()) {
                            spareFuelData.Delete(old.getInt(old.getColumnIndex("_id")));
                        }
                        old.close();
                        for (int i = 0; i < sites.length(); i++) {
                            spareFuelData.saveUserInfo("spare", sites.getJSONObject(i).toString(), sites.getJSONObject(i).getString("id"));
                        }
                        for (int i = 0; i < codes.length(); i++) {
                            // Access codes go under the same spare type as the sites but with an
                            // empty id, which keeps them apart from the site rows.
                            spareFuelData.saveUserInfo("spare", codes.getJSONObject(i).toString(), "");
                        }
                    }
                });
        AndroidNetworking.get(config.BASE_URL + "services/list")
                .build()
                .getAsJSONObject(new CacheFill() {
                    @Override
                    void store(JSONObject response) {
                        // The services and maintenance answers are kept whole, each as one stored
                        // string.
                        FileServiceData fileServiceData = new FileServiceData(DashBoardActivity.this);
                        fileServiceData.Delete();
                        fileServiceData.saveUserInfo(response.toString());
                    }
                });
        AndroidNetworking.get(config.BASE_URL + "maintance/list")
                .build()
                .getAsJSONObject(new CacheFill() {
                    @Override
                    void store(JSONObject response) {
                        FileMaintainData fileMaintainData = new FileMaintainData(DashBoardActivity.this);
                        fileMaintainData.Delete();
                        fileMaintainData.saveUserInfo(response.toString());
                    }
                });
    }

    /**
     * Stores one answer of fillOfflineCaches; offline mode turns on after the last one, unless one
     * failed.
     */
    private abstract class CacheFill implements JSONObjectRequestListener {
        /**
         * Writes one answer into its table; a JSONException marks the fill as failed instead of
         * escaping.
         */
        abstract void store(JSONObject response) throws JSONException;

        @Override
        public void onResponse(JSONObject response) {
            try {
                store(response);
            } catch (JSONException e) {
                cacheFailed = true;
            }
            // Runs after a parse failure as after a success, so a malformed answer still counts
            // down and the last answer still reports.
            cacheStored();
        }

        @Override
        public void onError(ANError anError) {
            cacheFailed = true;
            cacheStored();
        }
    }

    /**
     * Counts this answer off; only the call that takes cachesLeft from 1 to 0 goes on, e.g. the
     * fifth of five.
     */
    private void cacheStored() {
        if (--cachesLeft > 0) {
            return;
        }
        if (cacheFailed) {
            // On failure the switch is shown off again and mode_post is not written; tables
            // already replaced by successful answers keep their new rows.
            offlineItem.withChecked(false);
            drawer.updateItem(offlineItem);
            Toast.makeText(this, "failed to load offline data, try again", Toast.LENGTH_SHORT).show();
        } else {
            user.upDateUserInfoMode(1);
            Toast.makeText(this, "offline mode on", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends every queued record through Config's post method for its type. One Config counts the
     * accepted records of the whole batch, and each accepted row leaves SendData.
     */
    private void sync() {
        // First pass only counts: the total goes to every post call as rows, so it must cover all
        // types before the first record is sent.
        SendData sendData = new SendData(this);
        String[] types = {"service", "maintanance", "spare", "luku", "fuel"};
        int rows = 0;
        for (String type : types) {
            Cursor queued = sendData.getSpecific(type);
            rows += queued.getCount();
            queued.close();
        }
        // With nothing queued no dialog is shown and no request is made.
        if (rows == 0) {
            Toast.makeText(this, "nothing to sync", Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("wait...");
        progress.show();
        // The dialog cannot be cancelled by the user; the timer dismisses it after 60 s at the
        // latest, and both go to every post call.
        CountDownTimer tm = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                progress.dismiss();
            }
        }.start();
        Config batch = new Config(this);
        for (String type : types) {
            Cursor queued = sendData.getSpecific(type);
            while (queued.moveToNext()) {
                // The row's _id goes with its record, so Config can remove exactly that queued
                // row.
                int id = queued.getInt(queued.getColumnIndex("_id"));
                try {
                    // A row whose data is not valid JSON is skipped and stays queued, though it
                    // was counted in rows.
                    JSONObject record = new JSONObject(queued.getString(queued.getColumnIndex("data")));
                    if (type.equals("service")) {
                        batch.postServices(record, progress, tm, id, rows);
                    } else if (type.equals("maintanance")) {
                        batch.postMaintanance(record, progress, tm, id, rows);
                    } else if (type.equals("spare")) {
                        batch.postSpare(record, progress, tm, id, rows);
                    } else if (type.equals("luku")) {
                        batch.PostLuku(record, progress, tm, id, rows);
                    } else {
                        // Given the types array, only fuel rows reach this branch.
                        batch.PostFuel(record, progress, tm, id, rows);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            queued.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request gives empty results, hence the length check before
        // reading the first one.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listenToLocation();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void listenToLocation() {
        // GPS fixes come at most every 10 s and only after a move of at least 10 m.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each fix goes out as doubles under the Latitude and Longitude extras, with config's
            // action string as the intent action that receivers filter on.
            Intent broadcast = new Intent(config.mBroadcastStringAction);
            broadcast.putExtra("Latitude", location.getLatitude());
            broadcast.putExtra("Longitude", location.getLongitude());
            sendBroadcast(broadcast);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates so the location manager no longer calls into this destroyed activity.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void openDrawer() {
        // Lets a fragment open the drawer through MyInterface.
        drawer.openDrawer();
    }

    /**
     * Required of the host by ProfileFragment and LukuFragment; no screen hands images on to it.
     */
    @Override
    public void passData(Image images) {
    }
}
