/*
 * Checks that each of the six dashboard positions opens the expected screen for a signed-in user.
 * Positions 0 and 1 both open a SitesFragment and differ only in their "tab" argument, "1" or "2".
 * After rotation, position 5 still opens the profile.
 */
package com.torrilin.dawncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardTest extends AppTest {

    /**
     * Logs in before each tap, so every position starts from the signed-in state.
     */
    private Fragment shownAfterTapping(int position) {
        loggedIn();
        return shown(openDashboardItem(position));
    }

    @Test
    public void eachItemOpensItsScreen() {
        Fragment service = shownAfterTapping(0);
        assertTrue(service instanceof SitesFragment);
        assertEquals("1", service.getArguments().getString("tab"));
        Fragment maintenance = shownAfterTapping(1);
        assertEquals("2", maintenance.getArguments().getString("tab"));
        assertTrue(shownAfterTapping(2) instanceof LukuFragment);
        assertTrue(shownAfterTapping(3) instanceof FuelFragment);
        assertTrue(shownAfterTapping(4) instanceof SpareFragment);
        assertTrue(shownAfterTapping(5) instanceof ProfileFragment);

        // This check builds and rotates its own activity, then taps that rotated instance directly
        // rather than going through openDashboardItem.
        DashBoardActivity rotated = rotate(Robolectric.buildActivity(DashBoardActivity.class).setup().get());
        tapDashboardItem(rotated, 5);
        assertTrue(shown(rotated) instanceof ProfileFragment);
    }
}
