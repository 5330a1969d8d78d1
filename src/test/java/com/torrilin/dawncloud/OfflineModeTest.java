/*
 * Switching offline mode on must fill the local caches from the server, and the sites screen must
 * then search those caches with the network gone. Toggling again turns the mode off. modePost
 * reads 1 once the switch has finished, so the cache counts are read only after that wait.
 */
package com.torrilin.dawncloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OfflineModeTest extends AppTest {

    @Test
    public void switchFillsTheCachesThenTheSitesScreenReadsThem() throws Exception {
        loggedIn();
        DashBoardActivity activity = openDashboardItem(0);
        toggleOfflineMode(activity);
        waitFor(() -> modePost() == 1);
        Context app = RuntimeEnvironment.getApplication();
        // The expected counts follow the server's seed: 3 sites, 2 luku files, 6 spare rows and 1
        // each of the service and maintenance files.
        assertEquals(3, count(new SiteData(app).getRecord()));
        assertEquals(2, count(new FileData(app).getSpecific("luku")));
        assertEquals(6, count(new SpareFuelData(app).getSpecific("spare")));
        assertEquals(1, count(new FileServiceData(app).getRecord()));
        assertEquals(1, count(new FileMaintainData(app).getRecord()));

        // From here the server cannot be reached, so the search below can only be answered from
        // the cache.
        loseTheNetwork();
        DashBoardActivity offline = openDashboardItem(0);
        EditText search = (EditText) offline.findViewById(R.id.tx);
        search.requestFocus();
        search.setText("kib");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = (RecyclerView) offline.findViewById(R.id.item_list);
        // "kib" matches exactly one cached site.
        assertEquals(1, results.getAdapter().getItemCount());
        firstResult((SitesFragment) shown(offline))
                .findViewById(R.id.open).performClick();
        assertEquals(View.GONE, results.getVisibility()); // the chosen site's details take the list's place

        toggleOfflineMode(offline);
        // With no network the mode still drops back to 0 at once, without any wait.
        assertEquals(0, modePost());
    }
}
