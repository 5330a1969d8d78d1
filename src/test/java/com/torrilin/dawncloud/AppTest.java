package com.torrilin.dawncloud;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dalvik.system.CloseGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the job tests: each test gets a fresh stand-in server, loaded from the seed, and the
 * app's Config points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;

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

    /** Opens the dashboard and taps the item at the given position. */
    protected static DashBoardActivity openDashboardItem(int position) {
        DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getView();
        grid.scrollToPosition(position);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        ((DashBoardItemAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(position)).cardView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
