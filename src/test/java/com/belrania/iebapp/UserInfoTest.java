/*
 * Robolectric tests of what the main screen does when it is reopened with a stored sign-in. It
 * refreshes the stored name, email and picture from the profile. It signs out to the form when the
 * stored password is rejected. It keeps the member signed in when the server cannot be reached.
 */
package com.belrania.iebapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class UserInfoTest extends AppTestBase {

    @Test
    public void mainScreenRefreshesTheStoredNameEmailAndPictureFromTheProfile() {
        signIn("F-09339", "pass1234");
        // Removing the three values means any value found later was written by the refresh.
        storage().edit().remove("userName").remove("userImagePath").remove("memberEmail").commit();
        reopen();
        await(() -> "Prof. Dr. Arlen Quist, PEng".equals(pref("userName")));
        assertEquals("arlen.quist@mail.example", pref("memberEmail"));
        // The picture path is built on the local server's port.
        assertEquals("http://127.0.0.1:" + server.port() + "/upload/member-1.png", pref("userImagePath"));
    }

    @Test
    public void wrongStoredPasswordSignsOutToFormsPrefilledWithTheMemberIdWithoutTheDash() {
        signIn("F-09339", "pass1234");
        // A stored password that no longer matches makes the main screen sign the member out.
        storage().edit().putString("password", "changed-elsewhere").commit();
        MainActivity main = reopen();
        await(main::isFinishing);
        assertNull(pref("loggedInEzCom"));
        SignInPage form = follow(main, SignInPage.class);
        // The form is filled with the member ID without its dash, turning F-09339 into F09339, and
        // the forgotten-password page reached through text00 gets the same value.
        assertEquals("F09339", text(form, R.id.userMobileNumber));
        form.findViewById(R.id.text00).performClick();
        assertEquals("F09339", text(follow(form, ForgetPasswordPage.class), R.id.userMobileNumber));
    }

    @Test
    public void unreachableServerKeepsTheMemberSignedIn() {
        signIn("F-09339", "pass1234");
        server.stop();
        MainActivity main = reopen();
        // A failed request only shows a toast; the main screen stays open and the sign-in flag
        // stays "1".
        await(() -> ShadowToast.showedToast("Error while making the request"));
        assertFalse(main.isFinishing());
        assertEquals("1", pref("loggedInEzCom"));
    }

    private static SharedPreferences storage() {
        return app().getSharedPreferences("eZcomStorage", Context.MODE_PRIVATE);
    }

    /**
     * Starts the launcher, which with a stored sign-in goes on to MainActivity, and returns that
     * screen.
     */
    private static MainActivity reopen() {
        SignInPage launcher = start(SignInPage.class, new Intent(app(), SignInPage.class));
        return follow(launcher, MainActivity.class);
    }

    private static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }
}
