/*
 * Tests the luku request screen, dashboard item 2, against the test server. It covers paging,
 * search, pull-to-refresh, restore after process death, status badges, saving new requests online
 * and queued offline, top-ups and photo uploads. The helpers all read the luku field, which show
 * sets and a rebuilt dashboard replaces, so show or open must run before any helper that looks up
 * views. open waits until both the request list and the site list have loaded.
 */
package com.torrilin.dawncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

public class LukuFragmentTest extends AppTest {
    /**
     * The fragment under test; every view lookup goes through it, and the restore test points it
     * at the rebuilt dashboard's fragment.
     */
    private LukuFragment luku;

    private void open() throws InterruptedException {
        loggedIn();
        show();
        // Both lists arrive asynchronously; tests that read rows or choose a site need both filled
        // first.
        waitFor(() -> luku.lukuList.size() > 0 && luku.SiteList.size() > 0);
    }

    private void show() {
        luku = (LukuFragment) shown(openDashboardItem(2));
    }

    private <T extends View> T view(int id) {
        return luku.getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private RecyclerView list() {
        return view(R.id.recycler);
    }

    private LukuAdapter.ViewHolder row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list
        // scrolls to the position and the looper idles to bind it before the lookup.
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (LukuAdapter.ViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    private void chooseSite(int position, String previousDate) throws InterruptedException {
        ((Spinner) view(R.id.site)).setSelection(position);
        // Choosing a site makes the screen fetch that site's previous date; waiting for the
        // expected date shows the answer came back before the test types into other fields.
        waitFor(() -> previousDate.equals(text(R.id.previous_date)));
    }

    private void postRequest(String siteId, String date) throws Exception {
        // The body is built by string concatenation, so siteId and date must not contain quotes;
        // balance 9 and user 1001 are fixed for every posted request.
        post("luku/save", "{\"site_id\":\"" + siteId + "\",\"request_date\":\"" + date
                + "\",\"balance\":\"9\",\"reading_date\":\"" + date + "\",\"user_id\":\"1001\"}");
    }

    /** Picks, with the system chooser, a file that the Downloads provider serves, one the MediaStore does not list. */
    private boolean drawn(int slot) {
        return showsPhoto((ImageView) view(slot));
    }

    /** Kariakoo Plaza, with its previous date loaded, dates, balance and emergence ticked. */
    private void fillNewRequest() throws InterruptedException {
        chooseSite(1, "2024-05-25");
        type(R.id.current_date, "2024-07-01");
        type(R.id.balance, "5.5");
        type(R.id.balance_date, "2024-06-30");
        click(R.id.emergence);
    }

    @Test
    public void listPagesRefreshesAndFilters() throws Exception {
        // Posts 20 requests dated 2024-07-10 to 2024-07-29; with the 3 seeded ones that makes 23,
        // so a first page of 20 leaves 3 for the second page.
        for (int day = 10; day < 30; day++) {
            postRequest("1", "2024-07-" + day);
        }
        open();
        assertEquals(20, list().getAdapter().getItemCount());
        // Scrolling to the last row of the first page loads the next page, taking the count from
        // 20 to 23.
        row(19);
        waitFor(() -> list().getAdapter().getItemCount() == 23);
        assertEquals("2024-05-01", row(22).subname.getText().toString());

        click(R.id.filter_item);
        type(R.id.search_tx, "kariakoo");
        // The test takes the load-more view turning GONE as the sign that the filtered answer has
        // replaced the list.
        waitFor(() -> view(R.id.load_more).getVisibility() == View.GONE);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Kariakoo Plaza", row(0).name.getText().toString());

        postRequest("3", "2024-08-01");
        // A refresh reloads from the first page, so the request dated 2024-08-01 heads the list
        // and the count falls back to one page of 20.
        pullToRefresh(view(R.id.swiperefresh));
        waitFor(() -> "2024-08-01".equals(luku.lukuList.get(0).request_date));
        assertEquals(20, list().getAdapter().getItemCount());

        // Robolectric's activity controller is private to the shadow, so reflection fetches it to
        // save state and destroy the dashboard the way the system would.
        ActivityController<?> killed = ReflectionHelpers.getField(shadowOf(luku.getActivity()), "controller");
        Bundle saved = new Bundle();
        killed.saveInstanceState(saved).pause().stop().destroy(); // the process dies in the background
        // A dashboard set up from the saved bundle must recreate the fragment and reload its first
        // page, which still starts with the 2024-08-01 request.
        luku = (LukuFragment) shown(Robolectric.buildActivity(DashBoardActivity.class).setup(saved).get()); // rebuilt through the no-argument constructor
        waitFor(() -> luku.lukuList.size() == 20);
        assertEquals("2024-08-01", luku.lukuList.get(0).request_date);
    }

    @Test
    public void statusFollowsTopupAndPurchaseDates() throws Exception {
        open();
        // Seeded rows 0, 1 and 2 cover the three statuses. PENDING shows neither button, PURCHASED
        // shows edit (which opens the top-up form), and COMPLETE shows open (which opens the photo
        // form).
        LukuAdapter.ViewHolder pending = row(0);
        assertEquals("PENDING", pending.status.getText().toString());
        assertEquals(View.GONE, pending.edit.getVisibility());
        assertEquals(View.GONE, pending.open.getVisibility());
        LukuAdapter.ViewHolder purchased = row(1);
        assertEquals("PURCHASED", purchased.status.getText().toString());
        assertEquals(View.VISIBLE, purchased.edit.getVisibility());
        assertEquals(View.GONE, purchased.open.getVisibility());
        LukuAdapter.ViewHolder complete = row(2);
        assertEquals("COMPLETE", complete.status.getText().toString());
        assertEquals(View.GONE, complete.edit.getVisibility());
        assertEquals(View.VISIBLE, complete.open.getVisibility());
    }

    @Test
    public void userWithoutRequestsIsToldSo() throws Exception {
        // Stores user 1002 in place of the seeded user; the list answer for that user is empty, so
        // the error panel shows with its message.
        new userInfo(RuntimeEnvironment.getApplication()).saveUserInfo("Juma Said", "1002", "1", "0712000002", "juma", "M");
        show();
        waitFor(() -> "No Request you have sent, try to sent again".equals(text(R.id.error_msg)));
        assertEquals(View.VISIBLE, view(R.id.error).getVisibility());
    }

    @Test
    public void leavingWhileTheListRefreshesIsHarmless() throws Exception {
        open();
        postRequest("3", "2024-08-01");
        // Holding the server's store lock keeps the server from answering the refresh until the
        // back press has been handled. When the block ends, the late answer must still land in the
        // old fragment's list without a crash.
        synchronized (ReflectionHelpers.<Object>getField(server, "store")) { // the server answers once the user has left
            pullToRefresh(view(R.id.swiperefresh));
            luku.getActivity().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> "2024-08-01".equals(luku.lukuList.get(0).request_date));
    }

    @Test
    public void newRequestIsSavedAndListed() throws Exception {
        open();
        click(R.id.new_item);
        // Two sites in the spinner; index 1, used by fillNewRequest, is queued as site_id 3 in the
        // offline test.
        assertEquals(2, ((Spinner) view(R.id.site)).getCount());
        fillNewRequest();
        click(R.id.save);
        waitForToast("successfull saved");
        // The newest row in the server table is the one just saved; emergence is "1" because
        // fillNewRequest ticked its checkbox.
        JsonObject saved = last(server.table("luku_requests"));
        assertEquals("2024-07-01", saved.get("request_date").getAsString());
        assertEquals("1", saved.get("emergence").getAsString());

        click(R.id.back);
        // Back returns to the list and reloads it: 3 seeded requests plus the new one make 4, and
        // the new request comes first as PENDING.
        waitFor(() -> luku.lukuList.size() == 4);
        LukuAdapter.ViewHolder first = row(0);
        assertEquals("Kariakoo Plaza", first.name.getText().toString());
        assertEquals("PENDING", first.status.getText().toString());
    }

    @Test
    public void saveWithoutStarredFieldIsRefused() throws Exception {
        open();
        click(R.id.new_item);
        chooseSite(1, "2024-05-25");
        type(R.id.current_date, "2024-07-01");
        type(R.id.balance_date, "2024-06-30");
        click(R.id.save);
        // Balance, a starred field, was left empty, so save is refused before any request and the
        // toast can be read at once.
        assertEquals("All field with * required", ShadowToast.getTextOfLatestToast());

        click(R.id.back);
        // Clears earlier toasts so the next check reads only the top-up form's message.
        ShadowToast.reset();
        row(1).edit.performClick();
        type(R.id.new_balance, "158");
        click(R.id.save);
        assertEquals("All field with * required", ShadowToast.getTextOfLatestToast());
        // The top-up form with a new balance but no top-up date is refused as well; the server
        // still has only the 3 seeded requests, so neither save reached it.
        assertEquals(3, server.table("luku_requests").size());
    }

    @Test
    public void offlineRequestIsQueuedWithItsEmergence() throws Exception {
        loggedIn();
        // Mode 1 puts the stored user in offline mode, so save queues the request in SendData
        // instead of posting it.
        new userInfo(RuntimeEnvironment.getApplication()).upDateUserInfoMode(1);
        show();
        waitFor(() -> luku.SiteList.size() > 0);
        click(R.id.new_item);
        fillNewRequest();
        click(R.id.save);
        assertEquals("successfull saved", ShadowToast.getTextOfLatestToast());
        Cursor queued = new SendData(RuntimeEnvironment.getApplication()).getSpecific("luku");
        assertTrue(queued.moveToFirst());
        // Column 1 of the queued row holds the request body as JSON text.
        JSONObject body = new JSONObject(queued.getString(1));
        assertEquals("3", body.getString("site_id"));
        assertEquals("1", body.getString("emergence"));
    }

    @Test
    public void topUpCompletesPurchasedRequest() throws Exception {
        open();
        // Row 1 is the PURCHASED request; its edit button opens the top-up form filled with that
        // request's dates and units.
        row(1).edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-05-25", text(R.id.current_date));
        assertEquals("2024-05-26", text(R.id.purchased_date));
        assertEquals("150", text(R.id.unit));
        type(R.id.topup_date, "2024-06-01");
        type(R.id.new_balance, "158");
        click(R.id.save);
        waitForToast("successfull saved");
        // The test relies on server index 1 and list position 1 being the same request.
        assertEquals("2024-06-01", server.table("luku_requests").get(1).getAsJsonObject().get("topup_date").getAsString());

        click(R.id.back);
        waitFor(() -> "2024-06-01".equals(luku.lukuList.get(1).topup_date));
        // Once a top-up date is set the row turns COMPLETE, and the balance becomes the 158 just
        // typed.
        assertEquals("COMPLETE", row(1).status.getText().toString());
        assertEquals("158", luku.lukuList.get(1).balance);
    }

    @Test
    public void photosOfCompleteRequestUploadOneByOne() throws Exception {
        open();
        row(2).open.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Slot 1 gets a download, then z.jpg, then a.jpg, each pick replacing the previous one, so
        // only a.jpg is uploaded from slot 1.
        pickDownload(view(R.id.image_preview_1));
        pickWithImagePicker(view(R.id.image_preview_1), "z.jpg");
        pickWithImagePicker(view(R.id.image_preview_1), "a.jpg"); // replaces z
        // Two files picked through slot 2 fill slots 2 and 3, and slot 4 becomes visible once both
        // previews are drawn.
        pickWithChooser(view(R.id.image_preview_2), "b.jpg", "c.jpg");
        waitFor(() -> drawn(R.id.image_preview_2) && drawn(R.id.image_preview_3));
        assertEquals(View.VISIBLE, view(R.id.image_preview_4).getVisibility());
        // Of d.jpg and e.jpg only d is expected on the server; the expected set below has four
        // files.
        pickWithImagePicker(view(R.id.image_preview_4), "d.jpg", "e.jpg");
        click(R.id.save);
        // Leaving the screen straight after save must not stop the uploads; the success toast
        // still has to arrive.
        luku.getActivity().onBackPressed();
        waitForToast("successfull uploaded");
        Set<String> stored = new HashSet<>();
        for (JsonElement image : server.table("images")) {
            // Each name is cut to the length of "luku/1/0_a": request id 1, slot index and the
            // first letter of the picked file, so whatever the server adds after that is ignored.
            stored.add(image.getAsJsonObject().get("file").getAsString().substring(0, "luku/1/0_a".length()));
        }
        assertEquals(Set.of("luku/1/0_a", "luku/1/1_b", "luku/1/2_c", "luku/1/3_d"), stored);
    }

    @Test
    public void uploadForAnUnknownRequestIsRefused() throws Exception {
        open();
        row(2).open.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickWithImagePicker(view(R.id.image_preview_1), "a.jpg");
        // Restarts the server with a seed that lacks request 1, the request on row 2, so the
        // upload targets a request the server no longer has.
        restartServerWithoutLukuRequest(1);
        click(R.id.save);
        waitForToast("failed to be uploaded");
        assertEquals(0, server.table("images").size());
    }

    /** The same address now serves a store in which the back office has removed that request. */
    private void restartServerWithoutLukuRequest(int id) throws Exception {
        JsonObject seed = seed();
        JsonArray requests = seed.getAsJsonArray("luku_requests");
        // Walks backwards so that removing an element does not shift entries still to be checked;
        // every entry with that id is removed.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                requests.remove(i);
            }
        }
        restartServer(seed);
    }
}
