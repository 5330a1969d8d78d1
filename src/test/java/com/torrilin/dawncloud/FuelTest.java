/*
 * Tests the fuel request screen at dashboard position 3, checking both its views and what the
 * server stored. Covers the request list, including ordering, refresh, search, paging and
 * rotation. Covers the new-request form, whose fields are filled from the chosen site, and its
 * validation. Covers the delivery form, which completes a request with one generator line per
 * generator, and its refusals. Covers photo slots uploaded to the images table. Some tests change
 * server data first, by posting requests or restarting with an edited seed, so the list starts
 * from a known state.
 */
package com.torrilin.dawncloud;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

public class FuelTest extends AppTest {

    /**
     * Robolectric's spinner shadow calls onItemSelected at once on setSelection, even for an item an
     * empty list lacks (the station spinner when a request is opened before its stations load); a
     * device selects on layout, as the real spinner does here.
     */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        // Clearing the property keeps the real-selection mode from leaking into other test classes
        // run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private FuelFragment open() throws InterruptedException {
        loggedIn();
        FuelFragment fuel = (FuelFragment) shown(openDashboardItem(3));
        // Both the request list and the site list load asynchronously; later steps read rows and
        // the site spinner, so both must be non-empty first.
        waitFor(() -> fuel.fuel_adapter.getItemCount() > 0 && fuel.SiteList.size() > 0);
        return fuel;
    }

    private static FuelAdapter.ViewHolder row(FuelFragment fuel, int position) {
        // A RecyclerView binds holders only for laid-out positions, so the row is scrolled into
        // view and the looper idled before looking it up. Otherwise
        // findViewHolderForAdapterPosition could return null.
        fuel.recyclerview_fuel.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return (FuelAdapter.ViewHolder) fuel.recyclerview_fuel.findViewHolderForAdapterPosition(position);
    }

    private static void assertRow(FuelAdapter.ViewHolder row, String site, String date, String status, int edit, int open) {
        assertEquals(site, row.name.getText().toString());
        assertEquals(date, row.subname.getText().toString());
        assertEquals(status, row.status.getText().toString());
        // edit and open take View visibility constants, such as View.GONE or View.VISIBLE,
        // compared as ints.
        assertEquals(edit, row.edit.getVisibility());
        assertEquals(open, row.open.getVisibility());
    }

    /** Posts a request for site 1 to the server's fuel/store, as another device would. */
    private void postRequest(String date) throws IOException {
        // The same date fills date and current_date; login_time 07:00 is the time that later shows
        // in the row's status, as in "PENDING, 07:00".
        post("fuel/store", "{\"site_id\":\"1\",\"noc_operator_id\":\"1001\",\"date\":\"" + date + "\",\"login_time\":\"07:00\","
                + "\"logout_time\":\"08:00\",\"current_date\":\"" + date + "\",\"current_quantity\":\"100\"}");
    }

    @Test
    public void listShowsTheRequestsByStatusAndRefreshesAndFilters() throws Exception {
        FuelFragment fuel = open();
        // The seed holds 4 requests, listed newest date first. Each row's status text is the
        // status, a comma and a time. In these rows, edit shows only on the APPROVED one and open
        // only on the COMPLETE one.
        assertEquals(4, fuel.fuel_adapter.getItemCount());
        assertRow(row(fuel, 0), "Mbezi Tower", "2024-06-10", "PENDING, 11:00", View.GONE, View.GONE);
        assertRow(row(fuel, 1), "Kibaha Hill", "2024-06-01", "APPROVED, 08:45", View.VISIBLE, View.GONE);
        assertRow(row(fuel, 3), "Kibaha Hill", "2024-05-02", "COMPLETE, 08:30", View.GONE, View.VISIBLE);

        // The new 2024-07-01 request is newer than every seeded one, so after a refresh it becomes
        // row 0 and the count rises from 4 to 5.
        postRequest("2024-07-01");
        pullToRefresh(fuel.mySwipeRefreshLayout);
        waitFor(() -> fuel.fuel_adapter.getItemCount() == 5);
        assertRow(row(fuel, 0), "Mbezi Tower", "2024-07-01", "PENDING, 07:00", View.GONE, View.GONE);

        fuel.search_btn.performClick();
        // The filter matches regardless of case: "kibaha" keeps the 2 Kibaha Hill rows out of 5,
        // and clearing the text restores all 5.
        fuel.search_text.setText("kibaha");
        assertEquals(2, fuel.fuel_adapter.getItemCount());
        assertEquals("Kibaha Hill", row(fuel, 1).name.getText().toString());
        Thread.sleep(500); // the short list asks for the page after the 5 rows held, which is empty and leaves load_more shown
        shadowOf(getMainLooper()).idle();
        fuel.search_text.setText("");
        assertEquals(5, fuel.fuel_adapter.getItemCount());

        FuelFragment rotated = (FuelFragment) shown(rotate(fuel.getActivity()));
        // The rotated fragment is a new instance that loads its list again, so it waits for the 5
        // rows before reading one.
        waitFor(() -> rotated.fuel_adapter.getItemCount() == 5);
        assertRow(row(rotated, 0), "Mbezi Tower", "2024-07-01", "PENDING, 07:00", View.GONE, View.GONE);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Days 10 through 30 post 21 requests, giving 25 with the 4 seeded. The first page shows
        // 20, and binding row 19 fetches the remaining 5. The oldest seeded row then lands at
        // position 24.
        for (int day = 10; day < 31; day++) {
            postRequest("2024-07-" + day);
        }
        FuelFragment fuel = open();
        assertEquals(20, fuel.fuel_adapter.getItemCount());
        row(fuel, 19);
        waitFor(() -> fuel.fuel_adapter.getItemCount() == 25);
        assertRow(row(fuel, 24), "Kibaha Hill", "2024-05-02", "COMPLETE, 08:30", View.GONE, View.VISIBLE);
    }

    /** Clicks and lets the slide animations (700 ms) run. */
    private static void clickAndSettle(View view) {
        view.performClick();
        // One second covers the 700 ms slide, so the form is in place before its fields are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void newRequestFillsFromTheSiteAndIsStored() throws Exception {
        FuelFragment fuel = open();
        clickAndSettle(fuel.add_item);
        // The site and access-code spinners each hold 4 entries here, and the operator spinner
        // already has the logged-in operator selected.
        assertEquals(4, fuel.site_spinner.getCount());
        assertEquals(4, fuel.access_code.getCount());
        assertEquals("Asha Mrema", fuel.noc_spinner.getSelectedItem().toString());

        // Choosing a site fills the previous-request fields from that site's latest request, here
        // 2024-06-10 and 150. A site with a single generator shows gen_layout_one and hides
        // switch_layout.
        select(fuel.site_spinner, 1);
        waitFor(() -> fuel.previous_request_date.getText().toString().equals("2024-06-10"));
        assertEquals("150", fuel.previous_request_quantity.getText().toString());
        assertEquals("GEN-1", fuel.generator.getText().toString());
        assertEquals(View.VISIBLE, fuel.gen_layout_one.getVisibility());
        assertEquals(View.GONE, fuel.switch_layout.getVisibility());

        // A site with two generators shows switch_layout with both generator names. It also loads
        // that site's stations, 3 here, and selects its access code.
        select(fuel.site_spinner, 2);
        waitFor(() -> fuel.previous_request_date.getText().toString().equals("2024-06-01"));
        assertEquals("GEN-A", fuel.switch_one.getText().toString());
        assertEquals("GEN-B", fuel.switch_two.getText().toString());
        assertEquals(View.VISIBLE, fuel.switch_layout.getVisibility());
        assertEquals(3, fuel.station.getCount());
        assertEquals("AC-0002", fuel.access_code.getSelectedItem().toString());

        // The date, quantity and grid remark asserted below are not set in this test, so they come
        // from fillFuelRequest.
        fillFuelRequest(fuel);
        fuel.remarks_hybrid.setText("hybrid off");
        fuel.btnSave.performClick();
        waitForToast("successfull saved");

        // One save writes to three tables. The request goes in as PENDING, a login row records
        // site 2 and operator 1001, and a power reading records the selected access code.
        JsonObject stored = last(server.table("fuel_requests"));
        assertEquals("2024-07-02", stored.get("date").getAsString());
        assertEquals("250", stored.get("quantity").getAsString());
        assertEquals("PENDING", stored.get("status").getAsString());
        assertEquals("grid down", stored.get("grid_remarks").getAsString());
        assertEquals("hybrid off", stored.get("hybrid_remarks").getAsString());
        JsonObject login = last(server.table("noc_logins"));
        assertEquals(2, login.get("site_id").getAsInt());
        assertEquals("1001", login.get("noc_operator_id").getAsString());
        assertEquals("AC-0002", last(server.table("power_readings")).get("access_code").getAsString());
    }

    @Test
    public void newRequestNamesTheFirstMissingField() throws Exception {
        FuelFragment fuel = open();
        clickAndSettle(fuel.add_item);
        // Fields are checked one at a time in a fixed order: site, then date, then current
        // quantity. Each failure names one field and stops the save, so the table still holds the
        // 4 seeded requests.
        fuel.btnSave.performClick();
        assertEquals("Site is required", ShadowToast.getTextOfLatestToast());
        select(fuel.site_spinner, 1);
        fuel.btnSave.performClick();
        assertEquals("Date is required", ShadowToast.getTextOfLatestToast());
        fuel.date.setText("2024-07-01");
        fuel.current_request_date.setText("2024-07-02");
        fuel.btnSave.performClick();
        assertEquals("Current quantity is required", ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.table("fuel_requests").size());
    }

    /**
     * Scans the rows in order and returns the first row with a matching id, or null when none
     * matches.
     */
    private static JsonObject byId(JsonArray rows, int id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                return rows.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens a row's delivery form once its generators have loaded: the form and its site spinner each ask for them. */
    private static void edit(FuelFragment fuel, int position) throws InterruptedException {
        // The form and its site spinner each request the generators, so the progress bar can hide
        // after the first reply and show again for the second. After each wait, the loop sleeps
        // 300 ms and idles, and it exits only if the bar is still hidden after that pause.
        clickAndSettle(row(fuel, position).edit);
        do {
            waitFor(() -> fuel.progress.getVisibility() == View.GONE);
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();
        } while (fuel.progress.getVisibility() != View.GONE);
    }

    private static void fillDelivery(FuelFragment fuel, String receipt) {
        // These fields are shared by the delivery tests; luku_units is 12 unless a test changes
        // it.
        fuel.delivery_date.setText("2024-07-03");
        fuel.refuel_date.setText("2024-07-04");
        fuel.luku_units.setText("12");
        fuel.receipt_number.setText(receipt);
        fuel.comment.setText("filled");
    }

    @Test
    public void refuelWithOneGeneratorCompletesTheRequest() throws Exception {
        FuelFragment fuel = open();
        // Row 2 is request 2, which has a single generator, so only gen_layout_one shows.
        edit(fuel, 2);
        assertEquals("GEN-1", fuel.generator.getText().toString());
        assertEquals(View.VISIBLE, fuel.gen_layout_one.getVisibility());
        fillDelivery(fuel, "7788");
        select(fuel.station, 1);
        fuel.run_hrs.setText("1600");
        fuel.pre_balance.setText("30");
        fuel.refuel_quantity.setText("170");
        // With luku_units emptied, the save is refused with the generic required-fields message;
        // refilling it lets the save go through.
        fuel.luku_units.setText("");
        fuel.btnSave.performClick();
        assertEquals("All fields * are required", ShadowToast.getTextOfLatestToast());
        fuel.luku_units.setText("12");
        fuel.btnSave.performClick();
        waitForToast("successfull saved");
        // The list entry changes to COMPLETE only after the save returns, so the row is read once
        // fuelList shows that status.
        waitFor(() -> "COMPLETE".equals(fuel.fuelList.get(2).status));
        assertRow(row(fuel, 2), "Mbezi Tower", "2024-05-20", "COMPLETE, 09:00", View.GONE, View.VISIBLE);

        JsonObject request = byId(server.table("fuel_requests"), 2);
        assertEquals("COMPLETE", request.get("status").getAsString());
        JsonObject delivery = request.getAsJsonObject("delivery");
        // The receipt typed as "7788" is stored as the number 7788. Station position 1 is stored
        // as fuel_station_id 2.
        assertEquals(7788, delivery.get("receipt_number").getAsInt());
        assertEquals(2, delivery.get("fuel_station_id").getAsInt());
        assertEquals("2024-07-04", delivery.get("refueling_date").getAsString());
        JsonArray lines = request.getAsJsonArray("generator_lines");
        assertEquals(1, lines.size());
        assertEquals(1, lines.get(0).getAsJsonObject().get("generator_id").getAsInt());
        assertEquals(170, lines.get(0).getAsJsonObject().get("refueling_quantity").getAsInt());
    }

    @Test
    public void refuelWithTwoGeneratorsSendsALinePerGenerator() throws Exception {
        FuelFragment fuel = open();
        // Row 1 is request 3, whose site has two generators, as the two ids asserted below show.
        edit(fuel, 1);
        assertEquals("AC-0002", fuel.access_code.getSelectedItem().toString());
        assertEquals("GEN-A", fuel.switch_one.getText().toString());
        fillDelivery(fuel, "1234");
        fuel.run_hrs.setText("1600");
        fuel.refuel_quantity.setText("150");
        // Clicking the second generator's switch reveals gen_layout_two, which carries its own
        // run-hours and quantity fields.
        clickAndSettle(fuel.switch_two);
        assertEquals(View.VISIBLE, fuel.gen_layout_two.getVisibility());
        assertEquals("GEN-B", fuel.generator_2.getText().toString());
        fuel.run_hrs_2.setText("990");
        fuel.refuel_quantity_2.setText("130");
        fuel.btnSave.performClick();
        waitForToast("successfull saved");

        JsonObject request = byId(server.table("fuel_requests"), 3);
        assertEquals("COMPLETE", request.get("status").getAsString());
        assertEquals(1234, request.getAsJsonObject("delivery").get("receipt_number").getAsInt());
        JsonArray lines = request.getAsJsonArray("generator_lines");
        // Lines keep the generators' order: generator 2 with 150 first, then generator 3 with 130.
        assertEquals(2, lines.get(0).getAsJsonObject().get("generator_id").getAsInt());
        assertEquals(150, lines.get(0).getAsJsonObject().get("refueling_quantity").getAsInt());
        assertEquals(3, lines.get(1).getAsJsonObject().get("generator_id").getAsInt());
        assertEquals(130, lines.get(1).getAsJsonObject().get("refueling_quantity").getAsInt());
    }

    @Test
    public void refuelInOfflineModeIsPostedWhileTheNetworkIsUp() throws Exception {
        loggedIn();
        // A separate activity switches offline mode on, and modePost() reaching 1 marks the switch
        // as done before the fuel screen opens.
        toggleOfflineMode(Robolectric.buildActivity(DashBoardActivity.class).setup().get());
        waitFor(() -> modePost() == 1);
        FuelFragment fuel = (FuelFragment) shown(openDashboardItem(3));
        waitFor(() -> fuel.fuel_adapter.getItemCount() > 0);
        edit(fuel, 2);
        fillDelivery(fuel, "7788");
        select(fuel.station, 1);
        fuel.refuel_quantity.setText("170");
        fuel.btnSave.performClick();
        waitForToast("successfull saved");
        assertEquals("COMPLETE", byId(server.table("fuel_requests"), 2).get("status").getAsString());
        // Besides the server marking request 2 COMPLETE, no "fuel" entry is left in SendData.
        assertEquals(0, count(new SendData(fuel.getContext()).getSpecific("fuel")));
    }

    /** Restarts the stand-in server with request 2 moved to asha's login at site 3, which has no generator. */
    private void moveRequest2ToSiteWithoutGenerator() throws IOException {
        JsonObject seed = seed();
        // Index 1 of the seed's fuel_requests array is given noc_login_id 3 before the server
        // restarts with the edited seed.
        seed.getAsJsonArray("fuel_requests").get(1).getAsJsonObject().addProperty("noc_login_id", 3);
        restartServer(seed);
    }

    @Test
    public void refuelIsRefusedWithoutGeneratorAndForACompletedRequest() throws Exception {
        moveRequest2ToSiteWithoutGenerator();
        FuelFragment fuel = open();
        edit(fuel, 2);
        fillDelivery(fuel, "7788");
        fuel.refuel_quantity.setText("170");
        fuel.btnSave.performClick();
        // The refusal toast is read only after the progress bar hides.
        waitFor(() -> fuel.progress.getVisibility() == View.GONE);
        assertEquals("You can't change request, no generator available", ShadowToast.getTextOfLatestToast());

        clickAndSettle(fuel.back);
        edit(fuel, 3); // a COMPLETE row hides edit, whose listener still opens the delivery form
        fuel.refuel_quantity.setText("100");
        fuel.luku_units.setText("0");
        fuel.btnSave.performClick();
        // Neither save changed the server: request 2 stays APPROVED and request 1 keeps its
        // receipt 50231.
        assertEquals("You can't change completed request", ShadowToast.getTextOfLatestToast());
        assertEquals("APPROVED", byId(server.table("fuel_requests"), 2).get("status").getAsString());
        assertEquals(50231, byId(server.table("fuel_requests"), 1).getAsJsonObject("delivery").get("receipt_number").getAsInt());
    }

    private void assertUploaded(int count) throws InterruptedException {
        // The images table fills as uploads arrive, so the count is awaited before the photos are
        // checked against request 1.
        waitFor(() -> server.table("images").size() == count);
        assertUploadedPhotos("fuel", 1, count);
    }

    @Test
    public void photosPickedOnePerSlotAreUploaded() throws Exception {
        FuelFragment fuel = open();
        // Row 3 is the COMPLETE request with id 1, the only seeded row whose open button shows.
        clickAndSettle(row(fuel, 3).open);
        pickDownload(fuel.imgv_1);
        assertEquals(View.GONE, fuel.imgv_2.getVisibility()); // a file with no MediaStore row is left out
        // Once slot 1 holds a photo, the next slot, imgv_2, is shown.
        pickWithImagePicker(fuel.imgv_1, "uno.jpg");
        pickWithImagePicker(fuel.imgv_1, "one.jpg"); // replaces uno
        assertEquals(View.VISIBLE, fuel.imgv_2.getVisibility());
        pickWithImagePicker(fuel.imgv_2, "two.jpg");
        waitFor(() -> showsPhoto(fuel.imgv_2));
        fuel.btnSave.performClick();
        assertUploaded(2);
        waitForToast("successfull uploaded");
    }

    @Test
    public void severalPhotosPickedAtOnceTakeASlotEachAndAreUploaded() throws Exception {
        FuelFragment fuel = open();
        clickAndSettle(row(fuel, 3).open);
        // Two images picked together fill slots 1 and 2 and reveal slot 3, and one save uploads
        // both.
        pickWithChooser(fuel.imgv_1, "11.jpg", "12.jpg");
        waitFor(() -> showsPhoto(fuel.imgv_1) && showsPhoto(fuel.imgv_2));
        assertEquals(View.VISIBLE, fuel.imgv_3.getVisibility());
        fuel.btnSave.performClick();
        assertUploaded(2);
    }
}
