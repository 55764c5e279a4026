/*
 * Robolectric tests of the settings screen's switch that hides the member's mobile number. Each
 * test signs in, opens settings from the main screen's menu, clicks the switch and checks the
 * snackbar text. Some tests then reopen the profile and a fresh settings screen to see whether the
 * change was kept. Every test reaches the screens through the helpers at the end, so all of them
 * share the same menu paths.
 */
package com.belrania.iebapp;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Snackbar text expected after an accepted change; PROBLEM below is the text expected after a
     * rejected or failed one.
     */
    private static final String SAVED = "Your changes have been saved successfully";
    private static final String PROBLEM = "There is some problem. Please try again later";

    @Test
    public void hidingAndShowingTheMobileChangesTheProfileAndTheReopenedSwitch() {
        MainActivity main = signIn("F-09339", "pass1234");
        SettingsActivity settings = settings(main);
        // After the first click, the profile hides the mobile line and a newly opened settings
        // screen shows the switch checked, so checked means hidden.
        toggle(settings, SAVED);
        assertEquals(View.GONE, myProfile(main).findViewById(R.id.member_mobile).getVisibility());
        assertTrue(((Switch) settings(main).findViewById(R.id.tb_toggle_mobile)).isChecked());
        // A second click undoes the first, which brings back the formatted mobile line and an
        // unchecked switch.
        toggle(settings, SAVED);
        assertEquals("Mobile: 01711000001", text(myProfile(main), R.id.member_mobile));
        assertFalse(((Switch) settings(main).findViewById(R.id.tb_toggle_mobile)).isChecked());
    }

    @Test
    public void aRejectedChangeShowsTheProblemAndChangesNothing() {
        MainActivity main = signIn("F-09339", "pass1234");
        // Replacing the stored password before the click is what makes this change come back with
        // PROBLEM.
        app().getSharedPreferences("eZcomStorage", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        SettingsActivity settings = settings(main);
        toggle(settings, PROBLEM);
        // After a rejected change, the switch on the same screen stays unchecked.
        assertFalse(((Switch) settings.findViewById(R.id.tb_toggle_mobile)).isChecked());
        // The good password goes back before the profile and settings are opened again, so those
        // reads use it while showing that nothing changed.
        app().getSharedPreferences("eZcomStorage", Context.MODE_PRIVATE).edit().putString("password", "pass1234").commit();
        assertEquals("Mobile: 01711000001", text(myProfile(main), R.id.member_mobile));
        assertFalse(((Switch) settings(main).findViewById(R.id.tb_toggle_mobile)).isChecked());
    }

    @Test
    public void aChangeThatCannotReachTheServerAfterASavedOneShowsTheProblem() {
        SettingsActivity settings = settings(signIn("F-09339", "pass1234"));
        // The saved toggle first proves the switch works, so the PROBLEM after server.stop() comes
        // only from the unreachable server.
        toggle(settings, SAVED);
        server.stop();
        toggle(settings, PROBLEM);
    }

    private static SettingsActivity settings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return follow(main, SettingsActivity.class);
    }

    /**
     * Opens the member's own profile and waits until the name field holds the expected name, so
     * callers read the other fields only after the profile has filled in.
     */
    private static View myProfile(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_profile);
        View profile = follow(main, MemberDetail.class).getWindow().getDecorView();
        await(() -> "Prof. Dr. Arlen Quist, PEng".equals(text(profile, R.id.member_name)));
        return profile;
    }

    private static void toggle(SettingsActivity settings, String message) {
        // The click runs inside snackbarOf, and the snackbar text it returns must equal the
        // expected message.
        assertEquals(message, snackbarOf(settings, () -> settings.findViewById(R.id.tb_toggle_mobile).performClick()));
    }
}
