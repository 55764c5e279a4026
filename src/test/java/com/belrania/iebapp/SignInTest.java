/*
 * Robolectric tests of signing in through the launcher's form, which covers member ID, password
 * and the sign-in button. The tests check the message view, the stored preferences, the toast, and
 * whether the launcher finishes on its own. Checks on empty fields are asserted at once. Replies
 * that depend on the server are awaited.
 */
package com.belrania.iebapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void goodCredentialsReachTheMainScreenAndStoreTheMember() {
        signIn("F-09339", "pass1234");
        // A good sign-in stores the flag "1" and the member ID with its dash.
        assertEquals("1", pref("loggedInEzCom"));
        assertEquals("F-09339", pref("memberId"));
        // The device token reaches the server some time after sign-in, so the test waits for it
        // instead of asserting at once.
        await(() -> server.deviceTokenOf("F-09339") != null);
    }

    @Test
    public void launcherShowsTheFormUntilSignedInThenGoesStraightToTheMainScreen() {
        SignInPage form = launch();
        assertFalse(form.isFinishing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.signIn).getVisibility());

        // Once the member is signed in, a new launch finishes straight away and leads on to
        // MainActivity.
        signIn("F-09339", "pass1234");
        SignInPage again = launch();
        assertTrue(again.isFinishing());
        follow(again, MainActivity.class);
    }

    @Test
    public void missingFieldsRejectedCredentialsAndNoConnectionShowTheirMessageWithoutSigningIn() {
        SignInPage page = launch();
        // Empty fields are rejected before any request, so a plain assertEquals is enough here.
        submit(page, "", "pass1234");
        assertEquals("Please insert Member ID", text(page, R.id.message_view));
        submit(page, "F-09339", "");
        assertEquals("Please insert Password", text(page, R.id.message_view));
        submit(page, "F-99999", "pass1234");
        await(() -> text(page, R.id.message_view).equals("Sorry, You are not Registered with IEB"));
        submit(page, "F-09339", "wrong");
        await(() -> text(page, R.id.message_view).equals("Password is incorrect"));

        // With no active network, the form reports the missing connection and sends nothing. The
        // final checks show that none of the failed attempts stored the sign-in flag.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(page, "F-09339", "pass1234");
        assertEquals("Please Connect to Internet", text(page, R.id.message_view));
        assertFalse(page.isFinishing());
        assertNull(pref("loggedInEzCom"));
    }

    @Test
    public void unreachableServerToastsAServerError() {
        SignInPage page = launch();
        // With the server stopped, the failure shows as a toast instead of in the message view.
        server.stop();
        submit(page, "F-09339", "pass1234");
        await(() -> "Server Error, Please try again later".equals(lastToast()));
        assertFalse(page.isFinishing());
    }

    private static SignInPage launch() {
        return start(SignInPage.class, new Intent(app(), SignInPage.class));
    }

    /**
     * The member ID goes into the field with the id userMobileNumber.
     */
    private static void submit(Activity page, String memberId, String password) {
        ((TextView) page.findViewById(R.id.userMobileNumber)).setText(memberId);
        ((TextView) page.findViewById(R.id.userPwNumber)).setText(password);
        page.findViewById(R.id.signIn).performClick();
    }

    private static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }
}
