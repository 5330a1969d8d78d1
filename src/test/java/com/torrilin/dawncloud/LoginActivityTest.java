/*
 * Drives the login screen under Robolectric. Each test launches LoginActivity through the
 * package's launcher intent, fills the username and password fields and taps login. It then checks
 * the toast, the next started activity and the row that userInfo stores. launch first asserts that
 * the launcher intent names LoginActivity, so every test also checks the app's entry point. The
 * last test stores a user before launching and expects the screen to forward to DashBoardActivity
 * and finish itself.
 */
package com.torrilin.dawncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginActivityTest extends AppTest {

    /**
     * Resolves the launch intent from the package manager and builds LoginActivity with it through
     * setup, so the screen receives the same intent a home-screen tap would give it.
     */
    private LoginActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private void logIn(LoginActivity activity, String username, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        // Runs what the click posted to the main looper; without it, toasts or activity starts
        // queued by the click would not exist yet when the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherIntentOpensTheLoginForm() {
        LoginActivity activity = launch();
        assertTrue(activity.findViewById(R.id.username) instanceof EditText);
        assertTrue(activity.findViewById(R.id.password) instanceof EditText);
        assertEquals("LOGIN", ((Button) activity.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void seededUserLogsInAndIsStored() throws Exception {
        LoginActivity activity = launch();
        logIn(activity, "asha", "asha12345");
        // The dashboard starts only after the login round trip, so the test lets simulated time
        // pass until some activity has started; the next line then reads and consumes that start.
        waitAsTimePasses(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DashBoardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The assertions below fix the stored row's column order 0 to 5, so reordering that
        // table's columns breaks this test.
        Cursor user = new userInfo(activity).getRecord();
        assertTrue(user.moveToFirst());
        assertEquals("Asha Mrema", user.getString(0));
        assertEquals("1001", user.getString(1));
        assertEquals("1", user.getString(2));
        assertEquals("0712000001", user.getString(3));
        assertEquals("asha", user.getString(4));
        assertEquals("F", user.getString(5));
        user.close();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = launch();
        logIn(activity, "asha", "not-her-password");
        waitAsTimePasses(() -> "Incorrect credential".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves nothing stored: getRecord gives a cursor with count 0.
        assertEquals(0, new userInfo(activity).getRecord().getCount());
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        LoginActivity activity = launch();
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.findViewById(R.id.login).performClick();
        // The empty-field message is read straight after the click with no waiting, so both checks
        // happen before any request; first only the password is filled, then only the username.
        assertEquals("username is required", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.username)).setText("asha");
        ((EditText) activity.findViewById(R.id.password)).setText("");
        activity.findViewById(R.id.login).performClick();
        assertEquals("password is required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedUserGoesStraightToTheDashboard() {
        loggedIn();
        LoginActivity activity = launch();
        // loggedIn stored a user before launch, so the form is skipped; the forward is expected
        // within eight seconds of simulated main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(DashBoardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
