/*
 * Checks that the sync started from drawer item 4 sends each record queued through SendData and
 * keeps only the one the server refuses. Three records are queued: luku, spare, luku. Afterwards
 * each server table has grown by one, the spare queue is empty and the luku queue still holds the
 * second luku record.
 */
package com.torrilin.dawncloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTest {

    @Test
    public void syncSendsEachQueuedRecordAndKeepsTheRefusedOne() throws Exception {
        loggedIn();
        DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        SendData sendData = new SendData(activity);
        sendData.saveUserInfo("luku", "{\"id\":\"\",\"site_id\":\"1\",\"request_date\":\"2024-05-01\",\"balance\":\"10\","
                + "\"reading_date\":\"2024-04-30\",\"topup_date\":\"\",\"user_id\":\"1001\"}");
        sendData.saveUserInfo("spare", "{\"site_id\":\"2\",\"tt_id\":\"2\",\"request_date\":\"2024-05-02\",\"remark\":\"fan\","
                + "\"user_id\":\"1001\",\"emergence\":\"0\",\"spare\":[{\"sn\":1,\"name\":\"Fan\",\"serial\":\"F-1\","
                + "\"quantity\":\"1\",\"unit_price\":\"\",\"issue\":\"noisy\"}]}");
        sendData.saveUserInfo("luku", "{\"id\":\"\",\"site_id\":\"2\",\"request_date\":\"2024-05-03\",\"balance\":\"4\","
                + "\"reading_date\":\"2024-05-02\",\"topup_date\":\"\",\"user_id\":\"1001\"}");
        // The sizes are taken before the sync, so the growth is checked whatever the seed data
        // holds.
        int lukuBefore = server.table("luku_requests").size();
        int spareBefore = server.table("spare_requests").size();

        drawerItem(activity, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> count(sendData.getSpecific("spare")) == 0 && count(sendData.getSpecific("luku")) == 1);
        assertEquals(lukuBefore + 1, server.table("luku_requests").size());
        assertEquals(spareBefore + 1, server.table("spare_requests").size());
        waitForToast("failed to complete sync");
        assertEquals(1, ShadowToast.shownToastCount()); // one toast, once all three rows have answered
        // Column 1 of the queued row holds the record's JSON; its site_id of 2 shows that the
        // second luku record is the one kept.
        Cursor refused = sendData.getSpecific("luku");
        refused.moveToFirst();
        assertEquals("2", new org.json.JSONObject(refused.getString(1)).getString("site_id"));
        refused.close();
    }
}
