/*
 * Robolectric tests for the spare-request screen, opened as dashboard item 4. They cover paging,
 * search, refresh and rotation of the request list, the message shown to a user with no requests,
 * building a request from an items table, the validation toasts, and photo upload from an opened
 * row. The helpers drive the fragment's views directly and rely on AppTest for login, waiting and
 * the server's stored tables. Requests posted through postRequest land on the same server the
 * fragment reads, so each test arranges its data before calling openSpare.
 */
package com.torrilin.dawncloud;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SpareRequestsTest extends AppTest {

    /**
     * Waits for list rows and for more than one TT code. Spinner entry 0 is not a real code
     * (formChecksToast gets "TT code is required" for it), so a size above 1 means real codes have
     * loaded.
     */
    private SpareFragment openSpare() throws InterruptedException {
        loggedIn();
        SpareFragment spare = (SpareFragment) shown(openDashboardItem(4));
        waitFor(() -> spare.spare_adapter.getItemCount() > 0 && spare.TTCodeList.size() > 1);
        return spare;
    }

    /**
     * Stores one request with one item on the server, bypassing the form; postRequest(2, 3) sends
     * "site_id":2,"tt_id":3 as JSON numbers.
     */
    private void postRequest(int site, int tt) throws IOException {
        post("spare/store", "{\"site_id\":" + site + ",\"tt_id\":" + tt + ",\"request_date\":\"2024-06-01\","
                + "\"user_id\":\"1001\",\"spare\":[{\"sn\":1,\"name\":\"Belt\",\"serial\":\"B-1\",\"quantity\":\"1\","
                + "\"unit_price\":\"\",\"issue\":\"worn\"}]}");
    }

    /**
     * RecyclerView creates no view holders until it is measured and laid out, so after scrolling
     * the list is given an exact 1080x1920 frame; without it findViewHolderForAdapterPosition
     * returns null. Binding the last loaded row also makes the list ask for its next page.
     */
    private static SpareAdapter.ViewHolder row(SpareFragment spare, int position) {
        RecyclerView list = spare.recyclerview_spare;
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (SpareAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Idling the main looper runs the work the click posted, so the form is shown before the
     * caller asserts on it.
     */
    private static void open(SpareFragment spare, int position) {
        row(spare, position).open.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The serial is derived from the name, so "Belt" gets "Belt-1".
     */
    static void addItem(SpareFragment spare, String name) {
        spare.name.setText(name);
        spare.serial.setText(name + "-1");
        spare.quantity.setText("1");
        spare.issue.setText("worn");
        spare.next.performClick();
    }

    /**
     * Child 0 of the items table is a header, so item n sits at child n; after Belt, Filter and
     * Hose, select(spare, 2) picks Filter.
     */
    private static void select(SpareFragment spare, int row) {
        spare.table.getChildAt(row).performClick();
    }

    /**
     * Delete asks for confirmation, so the yes button of the latest dialog finishes it.
     */
    private static void deleteSelected(SpareFragment spare) {
        spare.delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
    }

    private static String nameAt(SpareFragment spare, int row) {
        return ((TextView) spare.table.getChildAt(row).findViewById(R.id.desc)).getText().toString();
    }

    private static void newForm(SpareFragment spare, int site) {
        spare.add_item.performClick();
        shadowOf(getMainLooper()).idle();
        select(spare.site_spinner, site);
        spare.request_date.setText("2024-07-01");
    }

    @Test
    public void listPagesRefreshesAndFilters() throws Exception {
        for (int i = 0; i < 20; i++) {
            postRequest(1, 1);
        }
        SpareFragment spare = openSpare();
        assertEquals(20, spare.spare_adapter.getItemCount());
        // The first page holds 20 rows; binding row 19 pulls the next page, and the count of 21
        // means one request besides the 20 posted ones, at Kibaha Hill, comes last.
        row(spare, 19);
        waitFor(() -> spare.spare_adapter.getItemCount() == 21);
        assertEquals("Kibaha Hill", row(spare, 20).name.getText().toString());

        // The test expects case-insensitive matching: "kibaha" keeps only the Kibaha Hill row.
        spare.search_btn.performClick();
        spare.search_text.setText("kibaha");
        assertEquals(1, spare.spare_adapter.getItemCount());
        row(spare, 0); // the short list asks for the page after the 21 rows held
        waitFor(() -> spare.load_more.getVisibility() == View.GONE);
        // All 21 loaded rows come back at once, with no wait.
        spare.search_text.setText("");
        assertEquals(21, spare.spare_adapter.getItemCount());

        // A request posted after loading shows only after a pull to refresh, and then at the top.
        postRequest(3, 3);
        pullToRefresh(spare.mySwipeRefreshLayout);
        waitFor(() -> row(spare, 0).name.getText().toString().equals("Kariakoo Plaza"));

        // The recreated fragment starts again from the first page of 20 rows, newest first.
        SpareFragment rotated = (SpareFragment) shown(rotate(spare.getActivity()));
        waitFor(() -> rotated.spare_adapter.getItemCount() == 20);
        assertEquals("Kariakoo Plaza", row(rotated, 0).name.getText().toString());
    }

    @Test
    public void userWithoutRequestsIsTold() throws Exception {
        // Stores user 1002 in place of loggedIn's user; that user has no requests, so the load
        // ends in the error message.
        new userInfo(RuntimeEnvironment.getApplication())
                .saveUserInfo("Juma Kombo", "1002", "1", "0712000002", "juma", "M");
        SpareFragment spare = (SpareFragment) shown(openDashboardItem(4));
        waitFor(() -> spare.error_msg.getText().toString().equals("No Request you have sent, try to sent again"));
    }

    @Test
    public void newRequestIsStoredWithItsItemsAndListed() throws Exception {
        SpareFragment spare = openSpare();
        newForm(spare, 3);
        spare.remark.setText("belt worn");
        addItem(spare, "Belt");
        addItem(spare, "Filter");
        addItem(spare, "Hose");
        addItem(spare, "Fan");
        // With header, Belt, Filter, Hose and Fan, deleting child 2 removes Filter; child 2 is
        // then Hose, whose quantity 4 is written back by previous.
        select(spare, 2);
        deleteSelected(spare);
        select(spare, 2);
        spare.quantity.setText("4");
        spare.previous.performClick();
        spare.btnsave.performClick();
        waitForToast("successfull saved");

        JsonObject stored = last(server.table("spare_requests"));
        assertEquals(3, stored.get("site_id").getAsInt());
        assertEquals(3, stored.get("tt_id").getAsInt());
        assertEquals("2024-07-01", stored.get("request_date").getAsString());
        assertEquals("belt worn", stored.get("remark").getAsString());
        JsonArray items = stored.getAsJsonArray("items");
        assertEquals(3, items.size());
        assertEquals("Belt", items.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Hose", items.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals("Fan", items.get(2).getAsJsonObject().get("name").getAsString());
        assertEquals("4", items.get(1).getAsJsonObject().get("quantity").getAsString());
        // After the save only the header row is left.
        assertEquals(1, spare.table.getChildCount());

        spare.back.performClick();
        waitFor(() -> spare.spare_adapter.getItemCount() == 2);
        assertEquals("Kariakoo Plaza", row(spare, 0).name.getText().toString());
    }

    @Test
    public void rowsFollowTheItemsThroughDeletesAndBack() throws Exception {
        SpareFragment spare = openSpare();
        newForm(spare, 1);
        addItem(spare, "Belt");
        addItem(spare, "Filter");
        addItem(spare, "Hose");
        // Two deletes at child 2: Filter goes (header, Belt, Hose), then Hose, leaving the header
        // and Belt.
        select(spare, 2);
        deleteSelected(spare);
        select(spare, 2);
        deleteSelected(spare);
        assertEquals(2, spare.table.getChildCount());
        assertEquals("Belt", nameAt(spare, 1));

        // Fan is abandoned by going back; the next form holds only the header, so unsaved items
        // are not carried over.
        addItem(spare, "Fan");
        spare.back.performClick();
        newForm(spare, 1);
        assertEquals(1, spare.table.getChildCount());
        addItem(spare, "Relay");
        spare.btnsave.performClick();
        waitForToast("successfull saved");
        JsonArray items = last(server.table("spare_requests")).getAsJsonArray("items");
        assertEquals(1, items.size());
        assertEquals(1, items.get(0).getAsJsonObject().get("sn").getAsInt()); // numbered afresh after back

        // Drops the recorded toasts, so the earlier "successfull saved" is gone before the second
        // save.
        ShadowToast.reset();
        newForm(spare, 1);
        addItem(spare, "Pump");
        spare.btnsave.performClick();
        waitForToast("successfull saved");
        assertEquals(1, last(server.table("spare_requests")).getAsJsonArray("items")
                .get(0).getAsJsonObject().get("sn").getAsInt()); // and after a save
    }

    @Test
    public void formChecksToast() throws Exception {
        SpareFragment spare = openSpare();
        // No site is chosen, so the save checks below start from an empty site.
        spare.add_item.performClick();
        shadowOf(getMainLooper()).idle();
        // Each press of next reports the first empty item field, in the order name, serial,
        // quantity, issue.
        spare.next.performClick();
        assertEquals("spare name is required", ShadowToast.getTextOfLatestToast());
        spare.name.setText("Belt");
        spare.next.performClick();
        assertEquals("spare serial is required", ShadowToast.getTextOfLatestToast());
        spare.serial.setText("B-1");
        spare.next.performClick();
        assertEquals("Quantity of spare is required", ShadowToast.getTextOfLatestToast());
        spare.quantity.setText("1");
        spare.next.performClick();
        assertEquals("Issue is required", ShadowToast.getTextOfLatestToast());
        spare.delete.performClick();
        assertEquals("Please select spare item to delete", ShadowToast.getTextOfLatestToast());

        // Save checks run in the order site, TT code, date, items.
        spare.btnsave.performClick();
        assertEquals("site is required", ShadowToast.getTextOfLatestToast());
        select(spare.site_spinner, 1);
        select(spare.tt_spinner, 0);
        spare.btnsave.performClick();
        assertEquals("TT code is required", ShadowToast.getTextOfLatestToast());
        select(spare.tt_spinner, 1);
        spare.btnsave.performClick();
        assertEquals("Request date is required", ShadowToast.getTextOfLatestToast());
        spare.request_date.setText("2024-07-01");
        spare.btnsave.performClick();
        assertEquals("At least one spare is required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowOpensPhotoModeAndUploadsEachPhoto() throws Exception {
        SpareFragment spare = openSpare();
        open(spare, 0);
        assertEquals(View.VISIBLE, spare.form_content.getVisibility());
        assertEquals("Kibaha Hill", spare.site_spinner.getSelectedItem().toString());
        assertEquals("AC-0002", spare.tt_spinner.getSelectedItem().toString());
        // The test expects a pick from downloads alone to leave nothing to upload.
        pickDownload(spare.imgv_1);
        spare.btnsave.performClick();
        assertEquals("No image found, please check and try again", ShadowToast.getTextOfLatestToast());

        pickWithImagePicker(spare.imgv_1, "a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg");
        spare.btnsave.performClick();
        waitForToast("successfull uploaded");
        assertUploadedPhotos("spare", 1, 5);

        ShadowToast.reset();
        // Both chooser picks go into the first slot; the later one replaces the earlier, so only g
        // is stored, under spare/1/0_g.
        pickWithChooser(spare.imgv_1, "f.jpg");
        pickWithChooser(spare.imgv_1, "g.jpg");
        spare.btnsave.performClick();
        waitForToast("successfull uploaded");
        String uploaded = server.table("images").toString();
        assertTrue(uploaded.contains("spare/1/0_g"));
        assertFalse(uploaded.contains("_f")); // g.jpg replaced f.jpg
    }

    @Test
    public void reopeningARequestAtTheSameSiteShowsItsTTCode() throws Exception {
        // The posted request and the existing one are both at Kibaha Hill, with AC-0003 and
        // AC-0002, so reopening at the same site must still switch the TT spinner.
        postRequest(2, 3);
        SpareFragment spare = openSpare();
        open(spare, 1);
        spare.back.performClick();
        shadowOf(getMainLooper()).idle();
        open(spare, 0);
        assertEquals("Kibaha Hill", spare.site_spinner.getSelectedItem().toString());
        assertEquals("AC-0003", spare.tt_spinner.getSelectedItem().toString());
    }
}
