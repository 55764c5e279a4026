/*
 * Covers the forgot-password screen and the forced password change for a member who signs in with
 * a temporary password. Tests start the sign-in page and move to the next screen with follow().
 * They fill fields by id, press the page's button, then read the message view, awaiting it where
 * the reply comes from the server.
 */
package com.belrania.iebapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PasswordTest extends AppTestBase {

    @Test
    public void forgotPasswordFromTheSignInScreenShowsTheServerReply() {
        ForgetPasswordPage page = openForgotPassword();
        fill(page, R.id.userMblNumber, "01711000001");
        submit(page, "F-09339", "arlen.quist@mail.example");
        await(() -> text(page, R.id.message_view).equals("A password reset has been sent to 01711000001"));
        // After a successful request, the member id field is emptied.
        assertEquals("", text(page, R.id.userMobileNumber));
    }

    @Test
    public void forgotPasswordNamesTheMissingFieldAndShowsARefusalInRed() {
        ForgetPasswordPage page = openForgotPassword();
        // Missing fields are named one at a time: member id first, then e-mail, then mobile
        // number.
        submit(page, "", "");
        assertEquals("Please Log In First", text(page, R.id.message_view));
        submit(page, "F-09339", "");
        assertEquals("Please insert E-mail Address", text(page, R.id.message_view));
        submit(page, "F-09339", "arlen.quist@mail.example");
        assertEquals("Please insert Mobile Number", text(page, R.id.message_view));
        fill(page, R.id.userMblNumber, "01799999999");
        submit(page, "F-09339", "arlen.quist@mail.example");
        TextView message = page.findViewById(R.id.message_view);
        await(() -> message.getText().toString().equals("The member id and mobile number do not match"));
        // A refusal from the server is shown in red.
        assertEquals(Color.RED, message.getCurrentTextColor());
    }

    @Test
    public void forcedChangeStoresTheNewPasswordRegistersTheDeviceAndSignsInNextTimeInsteadOfTheOldOne() {
        UpdatePasswordPage page = forcedSignIn();
        // The signed-in flag is not set until the password has been changed.
        assertNull(pref("loggedInEzCom"));
        changePassword(page, "fresh5678", "fresh5678");
        await(page::isFinishing);
        follow(page, MainActivity.class);
        assertEquals("1", pref("loggedInEzCom"));
        // Changing the password also registers this member's device token on the server.
        await(() -> server.deviceTokenOf("M-22019") != null);
        assertEquals("fresh5678", pref("password"));

        // Removes the stored sign-in flag and password so the next sign-in page starts without
        // saved credentials.
        app().getSharedPreferences("eZcomStorage", Context.MODE_PRIVATE).edit().remove("loggedInEzCom").remove("password").commit();
        SignInPage old = start(SignInPage.class, new Intent(app(), SignInPage.class));
        submit(old, "M-22019", "temp1234");
        // The temporary password is now refused, and the new one signs in.
        await(() -> text(old, R.id.message_view).equals("Password is incorrect"));
        signIn("M-22019", "fresh5678");
    }

    @Test
    public void forcedChangeAsksForBothEqualPasswords() {
        UpdatePasswordPage page = forcedSignIn();
        // An empty confirmation and a mismatched one are each refused with their own message.
        changePassword(page, "fresh5678", "");
        assertEquals("Please insert the new password", text(page, R.id.message_view));
        changePassword(page, "fresh5678", "fresh8765");
        assertEquals("Passwords do not match", text(page, R.id.message_view));
    }

    /**
     * Reaches the forgot-password page through the link on the sign-in page.
     */
    private ForgetPasswordPage openForgotPassword() {
        SignInPage signIn = start(SignInPage.class, new Intent(app(), SignInPage.class));
        signIn.findViewById(R.id.text00).performClick();
        return follow(signIn, ForgetPasswordPage.class);
    }

    /** Signs in as the member who must change the password first; NewsFeedTest uses it too. */
    static UpdatePasswordPage forcedSignIn() {
        SignInPage signIn = start(SignInPage.class, new Intent(app(), SignInPage.class));
        submit(signIn, "M-22019", "temp1234");
        // The sign-in page finishes and hands over to the update-password page.
        await(signIn::isFinishing);
        return follow(signIn, UpdatePasswordPage.class);
    }

    /**
     * Fills both password fields and presses update, leaving the result for the caller to await or
     * read.
     */
    static void changePassword(UpdatePasswordPage page, String newPassword, String confirmation) {
        fill(page, R.id.newPassword, newPassword);
        fill(page, R.id.confirmPassword, confirmation);
        page.findViewById(R.id.updatePassword).performClick();
    }

    /**
     * The sign-in and forgot-password pages share these ids: the first field takes the member id,
     * the second the password or the e-mail.
     */
    private static void submit(Activity page, String memberId, String second) {
        fill(page, R.id.userMobileNumber, memberId);
        fill(page, R.id.userPwNumber, second);
        page.findViewById(R.id.signIn).performClick();
    }

    private static void fill(Activity page, int id, String value) {
        ((TextView) page.findViewById(id)).setText(value);
    }

    /**
     * Reads from the window's decor view so any view in the activity can be found.
     */
    private static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }
}
