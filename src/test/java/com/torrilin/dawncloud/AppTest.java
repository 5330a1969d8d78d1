package com.torrilin.dawncloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nguyenhoanglam.imagepicker.model.Image;

import dalvik.system.CloseGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the job tests: each test gets a fresh stand-in server, loaded from the seed, and the
 * app's Config points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    private final List<NetworkInfo> lostNetworks = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        CloseGuard.setEnabled(false); // the app leaves cursors open; their warnings hide the test output
        server = StandInServer.start(0, Paths.get("stubs/server/seed.json"), Files.createTempDirectory("uploads"));
        System.setProperty("dawncloud.base_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("dawncloud.base_url");
    }

    /** Runs the main looper until the condition holds, while the network's worker threads answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** As waitFor, but the app's clock also moves on, 100 ms a step, so its timers and pauses run. */
    protected static void waitAsTimePasses(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Stores seeded user asha (staff id 1001) as a login does, so the app starts logged in. */
    protected static void loggedIn() {
        new userInfo(RuntimeEnvironment.getApplication()).saveUserInfo("Asha Mrema", "1001", "1", "0712000001", "asha", "F");
    }

    /** The drawer's item at a position: 0 Dashboard, 1 Profile, 2 Contacts, 3 Offline mode, 4 Sync. */
    protected static View drawerItem(DashBoardActivity activity, int position) {
        RecyclerView items = activity.drawer.getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 800, 1920);
        return items.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(Cursor rows) {
        int count = rows.getCount();
        rows.close();
        return count;
    }

    /** Fills every starred field of the service form, picks access code 1 and ticks spare 1. */
    protected static void fillServiceForm(ServiceActivity form) {
        ((Spinner) form.findViewById(R.id.access_code)).setSelection(1);
        LinearLayout spares = form.findViewById(R.id.parent_checkbox);
        setText(form, R.id.service_date, "2024-07-01");
        setText(form, R.id.planned_date, "2024-06-30");
        setText(form, R.id.login_time, "08:00");
        setText(form, R.id.logout_time, "09:30");
        setText(form, R.id.run_hours, "1600");
        setText(form, R.id.lube_oil, "2");
        setText(form, R.id.distilled_water, "1");
        setText(form, R.id.kva_rating, "20");
        setText(form, R.id.load_current_r_phase, "10");
        setText(form, R.id.load_current_y_phase, "11");
        setText(form, R.id.load_current_b_phase, "12");
        setText(form, R.id.comments, "filters changed");
        ((CheckBox) spares.getChildAt(1)).performClick();
    }

    /** Fills the maintenance form's dates, times and readings, and picks AVR 2, PLC 1, hybrid 1, controller 2. */
    protected static void fillMaintenanceForm(MaintanceActivity form) {
        setText(form, R.id.planned_site_date, "2024-07-01");
        setText(form, R.id.date_site_done, "2024-07-02");
        setText(form, R.id.login_time, "10:00");
        setText(form, R.id.logout_time, "12:00");
        setText(form, R.id.run_hours, "1600");
        setText(form, R.id.avr_capacity, "30");
        setText(form, R.id.comment_hybrid, "solar panels dusty");
        setText(form, R.id.comments, "site clean");
        ((Spinner) form.findViewById(R.id.avr_type)).setSelection(2);
        ((Spinner) form.findViewById(R.id.plc_make)).setSelection(1);
        ((Spinner) form.findViewById(R.id.hybrid_type)).setSelection(1);
        ((Spinner) form.findViewById(R.id.controller_make)).setSelection(2);
    }

    /** Fills the new fuel request's visit, current request and grid remark. */
    protected static void fillFuelRequest(FuelFragment fuel) {
        fuel.date.setText("2024-07-01");
        fuel.login_time.setText("08:00");
        fuel.logout_time.setText("09:30");
        fuel.current_request_date.setText("2024-07-02");
        fuel.current_request_quantity.setText("250");
        fuel.remarks_grid.setText("grid down");
    }

    /** Opens the dashboard and taps the item at the given position. */
    protected static DashBoardActivity openDashboardItem(int position) {
        DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tapDashboardItem(activity, position);
        return activity;
    }

    /** Taps the item at the given position of the dashboard that the host shows. */
    protected static void tapDashboardItem(DashBoardActivity activity, int position) {
        RecyclerView grid = (RecyclerView) shown(activity).getView();
        grid.scrollToPosition(position);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        ((DashBoardItemAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(position)).cardView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recreates the host as a rotation does: it re-adds its fragments through their no-argument constructors. Gives the new host. */
    protected static DashBoardActivity rotate(Activity host) {
        ActivityController<DashBoardActivity> controller = ReflectionHelpers.getField(shadowOf(host), "controller");
        controller.recreate();
        return controller.get();
    }

    /** The fragment a host shows. */
    protected static Fragment shown(DashBoardActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static JsonObject seed() throws IOException {
        return JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
    }

    /** The same address now serves a fresh store loaded from the given seed. */
    protected void restartServer(JsonObject seed) throws IOException {
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString());
        int port = new URL(server.baseUrl()).getPort();
        server.stop();
        server = StandInServer.start(port, file, Files.createTempDirectory("uploads"));
    }

    /** Posts a JSON body straight to the stand-in server, as another device would. */
    protected void post(String path, String jsonBody) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }

    /** Takes every connected network away (Config.isNetworkAvailable reads getAllNetworkInfo), and with it the server. */
    protected void loseTheNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            if (network.isConnected()) {
                shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
                lostNetworks.add(network);
            }
        }
        server.stop();
    }

    /** Brings the lost networks back, and the server, from the seed, at the same address. */
    protected void bringTheNetworkBack() throws IOException {
        for (NetworkInfo network : lostNetworks) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }
        restartServer(seed());
    }

    /** userInfo's mode_post: 1 while offline mode is on. */
    protected static int modePost() {
        Cursor user = new userInfo(RuntimeEnvironment.getApplication()).getRecord();
        user.moveToFirst();
        int mode = user.getInt(8);
        user.close();
        return mode;
    }

    protected static void toggleOfflineMode(DashBoardActivity activity) {
        ((CompoundButton) drawerItem(activity, 3).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_switch)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric draws nothing, so the spinner animation that ends a pull never ends: call the listener the screen set. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    protected static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void setText(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    protected static void save(Activity screen) {
        screen.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static JsonObject last(JsonArray rows) {
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    /** Lays the sites screen's result list out and gives its first row, or null when it has none. */
    protected static View firstResult(SitesFragment sites) {
        RecyclerView list = sites.getView().findViewById(R.id.item_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView;
    }

    protected static void waitForFirstResult(SitesFragment sites, String siteName) throws InterruptedException {
        waitFor(() -> firstResult(sites) != null
                && siteName.equals(((TextView) firstResult(sites).findViewById(R.id.name)).getText().toString()));
    }

    /** Searches the site by its first five letters on the sites screen, opens it and taps button there; gives the intent that starts. */
    protected static Intent fromChosenSite(SitesFragment sites, String siteName, int button) throws InterruptedException {
        EditText search = sites.getView().findViewById(R.id.tx);
        search.requestFocus();
        search.setText(siteName.substring(0, 5));
        waitForFirstResult(sites, siteName);
        firstResult(sites).findViewById(R.id.open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sites.getView().findViewById(button).performClick();
        return shadowOf(sites.getActivity()).getNextStartedActivity();
    }

    /** Writes a small real JPEG to the file; gives its path. */
    private static String writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The slot shows a picked photo's thumbnail: a bitmap other than the "ADD PHOTO" placeholder's. */
    protected static boolean showsPhoto(ImageView slot) {
        Drawable shown = slot.getDrawable();
        Bitmap placeholder = ((BitmapDrawable) slot.getContext().getDrawable(R.drawable.empty)).getBitmap();
        return shown instanceof BitmapDrawable && !((BitmapDrawable) shown).getBitmap().sameAs(placeholder);
    }

    /** Taps a preview slot, picks an item of its gallery dialog (0 the system chooser, 1 ImagePicker) and delivers that picker's answer. */
    private static void pickThroughSlot(View slot, int galleryItem, Intent answer) {
        slot.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(galleryItem);
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = (Activity) slot.getContext();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks, through the system chooser, a download whose Uri names no MediaStore image. */
    protected static void pickDownload(View slot) {
        pickThroughSlot(slot, 0, new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/raw:/sdcard/Download/a.jpg")));
    }

    /** Picks photos of these names, written to the app's files dir, with ImagePicker. */
    protected static void pickWithImagePicker(View slot, String... names) throws IOException {
        ArrayList<Image> picked = new ArrayList<>();
        for (String name : names) {
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            picked.add(new Image(picked.size(), name, writeJpeg(photo)));
        }
        pickThroughSlot(slot, 1, new Intent().putParcelableArrayListExtra("ImagePickerImages", picked));
    }

    /**
     * Picks photos of these names with the system chooser, which answers with document Uris of the
     * device's MediaStore images (one as the data Uri, several as ClipData), where the app looks up each file.
     */
    protected static void pickWithChooser(View slot, String... names) throws IOException {
        Intent answer = new Intent();
        for (String name : names) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
            Uri stored = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            try (Cursor row = media.query(stored, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                writeJpeg(new File(row.getString(0)));
            }
            Uri document = Uri.parse("content://com.android.providers.media.documents/document/image:" + stored.getLastPathSegment());
            if (names.length == 1) {
                answer.setData(document);
            } else if (answer.getClipData() == null) {
                answer.setClipData(ClipData.newRawUri("", document));
            } else {
                answer.getClipData().addItem(new ClipData.Item(document));
            }
        }
        pickThroughSlot(slot, 0, answer);
    }

    /** The uploads are chained from the last picked photo's key down to 0. */
    protected void assertUploadedPhotos(String kind, int record, int count) {
        JsonArray images = server.table("images");
        assertEquals(count, images.size());
        for (int i = 0; i < count; i++) {
            JsonObject image = images.get(i).getAsJsonObject();
            assertEquals(kind, image.get("kind").getAsString());
            assertEquals(record, image.get("record_id").getAsInt());
            assertEquals(count - 1 - i, image.get("key").getAsInt());
        }
    }
}
