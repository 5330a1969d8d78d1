/*
 * Tests the password change on the profile screen, dashboard item 5, against the server's users
 * table, whose first row is the seeded user. save fills the three password fields and taps save.
 * ashasPassword reads the stored password back so each test can see whether the change reached the
 * server. Local checks must refuse bad input before any request, and the recreated screen after a
 * rotation must still save.
 */
package com.torrilin.dawncloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileFragmentTest extends AppTest {

    private static void save(Activity profile, String current, String fresh, String confirm) {
        ((EditText) profile.findViewById(R.id.current_pass)).setText(current);
        ((EditText) profile.findViewById(R.id.new_pass)).setText(fresh);
        ((EditText) profile.findViewById(R.id.conf_pass)).setText(confirm);
        profile.findViewById(R.id.save).performClick();
    }

    private String ashasPassword() {
        // Row 0 of users is the logged-in user.
        return server.table("users").get(0).getAsJsonObject().get("password").getAsString();
    }

    @Test
    public void changesThePasswordOnTheServer() throws Exception {
        loggedIn();
        Activity profile = openDashboardItem(5);
        assertEquals("Asha Mrema", ((TextView) profile.findViewById(R.id.username)).getText().toString());
        save(profile, "asha12345", "newpass123", "newpass123");
        waitForToast("successfull changed");
        assertEquals("newpass123", ashasPassword());
        // A successful change clears the new-password field.
        assertEquals("", ((EditText) profile.findViewById(R.id.new_pass)).getText().toString());

        // rotate gives back the recreated activity; this change starts from the password set by
        // the first one, so it only succeeds if that one took effect.
        save(rotate(profile), "newpass123", "newpass456", "newpass456");
        waitFor(() -> "newpass456".equals(ashasPassword()));
    }

    @Test
    public void wrongCurrentPasswordIsRefused() throws Exception {
        loggedIn();
        Activity profile = openDashboardItem(5);
        save(profile, "not-her-password", "newpass123", "newpass123");
        waitForToast("wrong current password");
        assertEquals("asha12345", ashasPassword());
    }

    @Test
    public void checksComeBeforeTheServer() {
        loggedIn();
        Activity profile = openDashboardItem(5);
        // A current password of a single space is treated as missing.
        save(profile, " ", "newpass123", "newpass123");
        assertEquals("Current password is required", ShadowToast.getTextOfLatestToast());
        save(profile, "asha12345", "", "");
        assertEquals("New password is required", ShadowToast.getTextOfLatestToast());
        // A matching pair that is too short gets the length message, and a long enough pair that
        // differs gets the mismatch message.
        save(profile, "asha12345", "newpass123", "newpass124");
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        save(profile, "asha12345", "short", "short");
        assertEquals("Password must be at least 8 characters", ShadowToast.getTextOfLatestToast());
        // Each message is read at once with no wait, and the stored password is unchanged, so none
        // of the four attempts changed it on the server.
        assertEquals("asha12345", ashasPassword());
    }
}
