/*
 * Drives the side drawer reached from the sites screen at dashboard position 0. The first test
 * opens the drawer and checks that items 1, 2 and 0 show profile, contacts and dashboard. The
 * second test checks what the contacts screen's call and email thumbnails start, both before and
 * after rotation. Both tests pick drawer items with the same helper, which runs pending
 * main-thread work before reading the shown fragment.
 */
package com.torrilin.dawncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;

public class DrawerTest extends AppTest {

    private static Fragment pick(DashBoardActivity activity, int position) {
        drawerItem(activity, position).performClick();
        // Idling the main looper runs any fragment change the click posted, so shown() sees the
        // new screen rather than the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity);
    }

    @Test
    public void sitesScreenOpensTheDrawerWhoseItemsOpenTheirScreens() throws Exception {
        loggedIn();
        DashBoardActivity activity = openDashboardItem(0);
        activity.findViewById(R.id.open_drawer).performClick();
        // A 320x470 offscreen bitmap gives the decor view somewhere to draw; each draw advances
        // the slide, and the loop stops once isDrawerOpen is true.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        waitAsTimePasses(() -> {
            activity.getWindow().getDecorView().draw(screen); // the drawer slides open as it is drawn
            return activity.drawer.isDrawerOpen();
        });
        // Item 0 is picked last, so the drawer is checked to lead back to the dashboard after
        // leaving it.
        assertTrue(pick(activity, 1) instanceof ProfileFragment);
        assertTrue(pick(activity, 2) instanceof ContactsFragment);
        assertTrue(pick(activity, 0) instanceof DashboardFragment);
    }

    @Test
    public void contactsDialAndMailSupport() {
        loggedIn();
        DashBoardActivity activity = openDashboardItem(0);
        pick(activity, 2);
        activity.findViewById(R.id.thumbnail_call).performClick();
        // getNextStartedActivity consumes the intent it returns, so the later call reads the email
        // intent and not the dial one.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+255700000000", dial.getData().getSchemeSpecificPart());
        activity.findViewById(R.id.thumbnail_email).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is carried inside the chooser as EXTRA_INTENT, so its action and
        // recipient are read from there.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        DashBoardActivity rotated = rotate(activity);
        rotated.findViewById(R.id.thumbnail_email).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(rotated).getNextStartedActivity().getAction());
    }
}
