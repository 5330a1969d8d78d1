/*
 * Every test follows the same order. offlineModeThenNoNetwork switches the mode on while the
 * server can be reached, so the caches fill, and then cuts the network. The test then opens one
 * form, checks that its lists came from the caches, fills and saves it, and reads the single
 * queued body with queued. syncOnceOnline then restores the network and taps Sync until that
 * type's queue is empty. After the sync each server table holds its seeded count plus one, which
 * shows the queued save arrived exactly once.
 */
package com.torrilin.dawncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J25-J27 on the screens: with offline mode on and no network, each form reads its lists from the caches and queues its save, and Sync sends it once the network is back. */
public class OfflineScreensTest extends AppTest {

    /** Turns offline mode on from the drawer while online, then takes the network, and with it the server, away. */
    private void offlineModeThenNoNetwork() throws Exception {
        loggedIn();
        // A dashboard is built here only to reach its drawer toggle.
        toggleOfflineMode(Robolectric.buildActivity(DashBoardActivity.class).setup().get());
        // The wait lets the caches fill before the network goes; cutting it earlier would leave
        // the forms' lists empty.
        waitFor(() -> modePost() == 1);
        loseTheNetwork();
    }

    /** Brings the network back and taps the drawer's Sync item until the queue is empty. */
    private void syncOnceOnline(DashBoardActivity dashboard, String type) throws Exception {
        bringTheNetworkBack();
        // Drawer item 4 is Sync.
        drawerItem(dashboard, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SendData queue = new SendData(dashboard);
        // Only rows of the given type are counted, so rows other forms queued do not hold up the
        // wait.
        waitFor(() -> count(queue.getSpecific(type)) == 0);
        waitForToast("successfull sync");
    }

    private static JSONObject queued(String type) throws Exception {
        Cursor rows = new SendData(RuntimeEnvironment.getApplication()).getSpecific(type);
        // Exactly one queued row of that type is expected; a second row would mean the save was
        // queued twice.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        JSONObject body = new JSONObject(rows.getString(1));
        rows.close();
        return body;
    }

    private static Intent addReading(DashBoardActivity dashboard, String siteName) throws InterruptedException {
        // Chooses the named site on the sites screen and returns the intent its add-reading button
        // starts, which the test then uses to build the form.
        return fromChosenSite((SitesFragment) shown(dashboard),
                siteName, R.id.add_reading);
    }

    @Test
    public void serviceFormReadsTheCacheQueuesItsSaveAndSyncs() throws Exception {
        offlineModeThenNoNetwork();
        DashBoardActivity dashboard = openDashboardItem(0);
        ServiceActivity form = Robolectric.buildActivity(ServiceActivity.class, addReading(dashboard, "Mbezi Tower")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout spares = form.findViewById(R.id.parent_checkbox);
        // Four spare checkboxes and seven access codes, all read from the caches since the server
        // is gone.
        assertEquals(4, spares.getChildCount());
        assertEquals(7, ((Spinner) form.findViewById(R.id.access_code)).getCount());
        fillServiceForm(form);
        save(form);
        assertTrue(ShadowToast.showedToast("successfull saved"));
        // Save unticks the spare that fillServiceForm ticked, leaving the form ready for another
        // entry.
        assertFalse(((CheckBox) spares.getChildAt(1)).isChecked());
        JSONObject body = queued("service");
        assertEquals("1", body.getString("site_id"));
        assertEquals("1001", body.getString("staff_id"));
        assertEquals("2", body.getString("access_code"));
        // spare_changed is a JSON array of ids, and generator_id is an object whose id is 1.
        assertEquals("[\"2\"]", body.getJSONArray("spare_changed").toString());
        assertEquals(1, body.getJSONObject("generator_id").getInt("id"));

        syncOnceOnline(dashboard, "service");
        assertEquals(2, server.table("service_records").size());
        JsonObject stored = last(server.table("service_records"));
        assertEquals("filters changed", stored.get("remarks").getAsString());
        assertEquals(1600, stored.getAsJsonObject("generator_id").get("run_hours").getAsDouble(), 0);
    }

    @Test
    public void maintenanceFormReadsTheCacheQueuesItsSaveAndSyncs() throws Exception {
        offlineModeThenNoNetwork();
        DashBoardActivity dashboard = openDashboardItem(1);
        MaintanceActivity form = Robolectric.buildActivity(MaintanceActivity.class, addReading(dashboard, "Kibaha Hill")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((Spinner) form.findViewById(R.id.avr_type)).getCount());
        assertEquals(3, ((Spinner) form.findViewById(R.id.plc_make)).getCount());
        assertEquals(3, ((Spinner) form.findViewById(R.id.hybrid_type)).getCount());
        assertEquals(3, ((Spinner) form.findViewById(R.id.controller_make)).getCount());
        fillMaintenanceForm(form);
        save(form);
        assertTrue(ShadowToast.showedToast("successfull saved"));
        JSONObject body = queued("maintanance");
        assertEquals("2", body.getString("site_id"));
        assertEquals("1001", body.getString("staff_id"));
        assertEquals("1", body.getString("hybrid_type_id"));
        assertEquals("2", body.getString("hybrid_controller_make_id"));
        assertEquals(2, body.getJSONObject("generators").getInt("avr_type_id"));
        assertEquals(1, body.getJSONObject("generators").getInt("plc_make_id"));

        syncOnceOnline(dashboard, "maintanance");
        assertEquals(2, server.table("maintenance_records").size());
        JsonObject stored = last(server.table("maintenance_records"));
        assertEquals("2024-07-01", stored.get("planned_date").getAsString());
        assertEquals("site clean", stored.get("remarks").getAsString());
    }

    @Test
    public void lukuFormReadsTheCacheQueuesItsSaveAndSyncs() throws Exception {
        offlineModeThenNoNetwork();
        DashBoardActivity dashboard = openDashboardItem(2);
        LukuFragment luku = (LukuFragment) shown(dashboard);
        Spinner sites = luku.getView().findViewById(R.id.site);
        // The site spinner fills from the cache; two entries are expected.
        waitFor(() -> sites.getCount() == 2);
        luku.getView().findViewById(R.id.new_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        select(sites, 1);
        ((TextView) luku.getView().findViewById(R.id.current_date)).setText("2024-07-01");
        ((TextView) luku.getView().findViewById(R.id.balance)).setText("5.5");
        ((TextView) luku.getView().findViewById(R.id.balance_date)).setText("2024-06-30");
        luku.getView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("successfull saved"));
        JSONObject body = queued("luku");
        assertEquals("3", body.getString("site_id"));
        assertEquals("1001", body.getString("user_id"));
        // The balance is queued as the typed text "5.5".
        assertEquals("5.5", body.getString("balance"));

        syncOnceOnline(dashboard, "luku");
        assertEquals(4, server.table("luku_requests").size());
        JsonObject stored = last(server.table("luku_requests"));
        assertEquals("2024-07-01", stored.get("request_date").getAsString());
        assertEquals("2024-06-30", stored.get("reading_date").getAsString());
    }

    @Test
    public void fuelFormReadsTheCacheQueuesItsSaveAndSyncs() throws Exception {
        offlineModeThenNoNetwork();
        DashBoardActivity dashboard = openDashboardItem(3);
        FuelFragment fuel = (FuelFragment) shown(dashboard);
        // The fuel screen's four sites and four access codes also come from the caches.
        waitFor(() -> fuel.site_spinner.getCount() == 4);
        assertEquals(4, fuel.access_code.getCount());
        fuel.add_item.performClick();
        // Advances one second of simulated time rather than only idling, so work the tap posts
        // with a delay of up to that long also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        select(fuel.site_spinner, 2);
        fillFuelRequest(fuel);
        fuel.btnSave.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("successfull saved"));
        JSONObject body = queued("fuel");
        assertEquals("2", body.getString("site_id"));
        assertEquals("2", body.getString("access_code"));
        assertEquals("1001", body.getString("staff_id"));
        assertEquals("250", body.getString("current_quantity"));

        syncOnceOnline(dashboard, "fuel");
        assertEquals(5, server.table("fuel_requests").size());
        JsonObject stored = last(server.table("fuel_requests"));
        assertEquals("2024-07-02", stored.get("date").getAsString());
        assertEquals("grid down", stored.get("grid_remarks").getAsString());
        // The same fuel save also adds a power reading, which stores the access code as text,
        // while the request body carries code id 2.
        assertEquals("AC-0002", last(server.table("power_readings")).get("access_code").getAsString());
    }

    @Test
    public void spareFormReadsTheCacheQueuesItsSaveAndSyncs() throws Exception {
        offlineModeThenNoNetwork();
        DashBoardActivity dashboard = openDashboardItem(4);
        SpareFragment spare = (SpareFragment) shown(dashboard);
        waitFor(() -> spare.site_spinner.getCount() == 3);
        assertEquals(3, spare.tt_spinner.getCount());
        spare.add_item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        select(spare.site_spinner, 2);
        spare.request_date.setText("2024-07-01");
        spare.remark.setText("belt worn");
        spare.name.setText("Belt");
        spare.serial.setText("B-1");
        spare.quantity.setText("1");
        spare.issue.setText("worn");
        // next moves the typed item into the table, and save then sends the table's items.
        spare.next.performClick();
        spare.btnsave.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("successfull saved"));
        JSONObject body = queued("spare");
        assertEquals("3", body.getString("site_id"));
        assertEquals("3", body.getString("tt_id"));
        assertEquals("Belt", body.getJSONArray("spare").getJSONObject(0).getString("name"));
        assertEquals(1, spare.table.getChildCount()); // the header row alone, ready for the next request

        syncOnceOnline(dashboard, "spare");
        assertEquals(2, server.table("spare_requests").size());
        JsonObject stored = last(server.table("spare_requests"));
        assertEquals("belt worn", stored.get("remark").getAsString());
        assertEquals("Belt", stored.getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString());

        // Adds one item the same way SpareRequestsTest does, to check the numbering of a request
        // started after the sync.
        SpareRequestsTest.addItem(spare, "Fan");
        spare.btnsave.performClick();
        assertEquals(1, queued("spare").getJSONArray("spare").getJSONObject(0).getInt("sn")); // numbered afresh
    }
}
