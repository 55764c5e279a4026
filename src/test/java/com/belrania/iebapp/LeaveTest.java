/*
 * Robolectric tests of the leave flow. They fill the new-leave tab, check what it saves to
 * preferences, submit from NewLeaveDetailSubmitActivity, and check the applied-leave list online,
 * from the cache when offline, and with the server stopped. Helpers switch tabs by clicking the
 * tab strip and waiting for the matching fragment's view, and set dates through the
 * DatePickerDialog. Others fill in the remaining fields, cut the network by clearing the active
 * network info, and relaunch the launcher, which must go straight to MainActivity for a member who
 * is already signed in.
 */
package com.belrania.iebapp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.leave.MyAppliedLeaveFragment;
import com.belrania.leave.NewLeaveDetailSubmitActivity;
import com.belrania.leave.NewLeaveFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaveTest extends AppTestBase {

    /**
     * Indexes of the two leave tabs among the tab strip's children; tab() chooses the fragment
     * class it waits for from these values.
     */
    private static final int NEW_LEAVE_TAB = 7, APPLIED_LEAVE_TAB = 8;

    @Test
    public void newLeaveWithPickedDatesIsSavedSubmittedAndListed() {
        MainActivity main = signIn("F-09339", "pass1234");
        View form = tab(main, NEW_LEAVE_TAB);
        fillForm(form, R.id.radioSickLeave);
        // fillForm passes month 6, which is zero-based July, so the button reads day/month/year as
        // 1/7/2024.
        assertEquals("1/7/2024", text(form, R.id.bLeaveStartDate));
        form.findViewById(R.id.bNewLeaveNext).performClick();

        SharedPreferences saved = app().getSharedPreferences("dblpref", Context.MODE_PRIVATE);
        assertEquals("Sick Leave", saved.getString("sLeaveType", null));
        // The end date is picked as 2024, 6, 3 and is stored as 3/7/2024 in the same
        // day/month/year form.
        assertEquals("3/7/2024", saved.getString("sEndDate", null));
        NewLeaveDetailSubmitActivity submit = follow(main, NewLeaveDetailSubmitActivity.class);
        assertTrue(((TextView) submit.findViewById(R.id.leaveDetail)).getText().toString().startsWith(
                "Sick Leave leave from 1/7/2024 to 3/7/2024\n\nNumber of days: 3\nReason: Fever"));
        submit.findViewById(R.id.bLeaveSubmit).performClick();
        await(submit::isFinishing);
        assertEquals("Your application has been submitted", lastToast());

        ListView tickets = appliedLeave(reopen());
        // The seed holds two tickets, so a count of three means the new ticket was added.
        await(() -> tickets.getCount() == 3);
        View row = tickets.getAdapter().getView(0, null, tickets);
        // The headline is shown cut to its start and followed by "...".
        assertEquals("Sick Leave leave from 1/7...", text(row, R.id.noticeListHeadline));
        // The row's date is the submission date, today, not the leave's start date.
        assertEquals(LocalDate.now().toString(), text(row, R.id.noticeListDate));
        assertEquals("Pending", text(row, R.id.ticketStatus));
    }

    @Test
    public void appliedLeaveIsListedAndShownFromTheCacheOffline() {
        ListView online = appliedLeave(signIn("F-09339", "pass1234"));
        await(() -> online.getCount() == 2);
        // With no active network, the reopened tab must list tickets from the cached copy.
        goOffline();
        ListView offline = appliedLeave(reopen());
        await(() -> offline.getCount() == 2);
        View row = offline.getAdapter().getView(1, null, offline);
        assertEquals("Sick leave", text(row, R.id.noticeListHeadline));
        assertEquals("Leave for one day, fever.", text(row, R.id.noticeListDetail));
        assertEquals("Approved", text(row, R.id.ticketStatus));
    }

    @Test
    public void ticketsThatArriveAfterTheirTabWasLeftAreStillKeptForOffline() {
        MainActivity main = signIn("F-09339", "pass1234");
        // The tab is opened and then left while the test holds the server's monitor.
        synchronized (server) {
            ListView tickets = appliedLeave(main);
            ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
            // A detached list shows that the tab really changed before the lock is released.
            await(() -> !tickets.isAttachedToWindow());
        }
        // After the lock is released, the reply for the tab that was already left must still be
        // written to ticketJsonString.
        await(() -> storage().getString("ticketJsonString", "").contains("Sick leave"));
    }

    @Test
    public void aTicketWithoutASubjectIsListed() {
        signIn("F-09339", "pass1234");
        goOffline();
        // A cached ticket whose subject is empty; commit writes synchronously, so the reopened
        // screen reads it.
        storage().edit().putString("ticketJsonString", "{\"ticketInfo\":[{\"subject\":\"\",\"body\":\"Leave for one day.\","
                + "\"date1\":\"2024-06-02\",\"status\":\"Pending\"}]}").commit();
        ListView tickets = appliedLeave(reopen());
        // A child count of 1 means the row was actually laid out, not just counted by the adapter.
        await(() -> tickets.getCount() == 1 && tickets.getChildCount() == 1);
        assertEquals("Leave for one day.", text(tickets.getChildAt(0), R.id.noticeListDetail));
        // An empty subject leaves the row's button text empty, and the row is still shown.
        assertEquals("", text(tickets.getChildAt(0), R.id.noticeButton));
    }

    @Test
    public void leaveFormWithoutALeaveTypeIsRefused() {
        MainActivity main = signIn("F-09339", "pass1234");
        View form = tab(main, NEW_LEAVE_TAB);
        // Passing 0 skips the radio click, so no leave type is selected.
        fillForm(form, 0);
        form.findViewById(R.id.bNewLeaveNext).performClick();
        assertEquals("Fill up Correctly", lastToast());
        // No activity start is recorded after the refusal.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void appliedLeaveShowsEachTicketOnceWhenItsTabIsShownAgain() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView first = appliedLeave(main);
        await(() -> first.getCount() == 2);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
        await(() -> !first.isAttachedToWindow());
        ListView again = appliedLeave(main);
        // The count is read once the new adapter is set, so a ticket shown twice would make it
        // larger than 2.
        await(() -> again.getAdapter() != null);
        assertEquals(2, again.getCount());
    }

    @Test
    public void withTheServerDownSubmitSaysServerErrorAndTheTicketListIsEmpty() {
        MainActivity main = signIn("F-09339", "pass1234");
        View form = tab(main, NEW_LEAVE_TAB);
        fillForm(form, R.id.radioEarnedLeave);
        form.findViewById(R.id.bNewLeaveNext).performClick();
        NewLeaveDetailSubmitActivity submit = follow(main, NewLeaveDetailSubmitActivity.class);
        // The server stops after the form has been saved but before submit, so only the submit and
        // the later list fetch fail.
        server.stop();
        submit.findViewById(R.id.bLeaveSubmit).performClick();
        await(() -> "Server Error, Please try again later".equals(lastToast()));
        // The submit activity stays open after the error.
        assertFalse(submit.isFinishing());

        View tickets = tab(reopen(), APPLIED_LEAVE_TAB);
        // This test never listed tickets before the server stopped, so nothing is cached and the
        // tab shows its empty message.
        await(() -> "No Notice for you sir".equals(text(tickets, R.id.NoNoticeFound)));
    }

    private static SharedPreferences storage() {
        return app().getSharedPreferences("dblpref", Context.MODE_PRIVATE);
    }

    private static void goOffline() {
        // A null active network makes ConnectionDetector report false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static MainActivity reopen() {
        // No credentials are entered; follow asserts that the launcher starts MainActivity on its
        // own.
        return follow(start(SignInPage.class, new Intent(app(), SignInPage.class)), MainActivity.class);
    }

    /** Clicks the tab and returns the view of its fragment once it is shown. */
    private static View tab(MainActivity main, int index) {
        // The strip is the first child of the tabs view, and its children are the tab views in
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(index).performClick();
        Class<?> type = index == NEW_LEAVE_TAB ? NewLeaveFragment.class : MyAppliedLeaveFragment.class;
        View[] shown = new View[1];
        await(() -> {
            // All fragments are scanned on each round because the tab's fragment is added
            // asynchronously.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment)) shown[0] = fragment.getView();
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static ListView appliedLeave(MainActivity main) {
        return (ListView) tab(main, APPLIED_LEAVE_TAB).findViewById(R.id.lvNotice);
    }

    private static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        // Only a showing DatePickerDialog counts, so a dialog dismissed earlier is not picked up.
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based, as DatePickerDialog expects.
        dialog.updateDate(year, month, day);
        // The positive button passes the chosen date to the form's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !dialog.isShowing());
    }

    private static void fillForm(View form, int leaveType) {
        // A leaveType of 0 leaves the leave type unset, which the refusal test relies on.
        if (leaveType != 0) form.findViewById(leaveType).performClick();
        // Both dates fall in July 2024: the 1st for the start and the 3rd for the end.
        pickDate(form.findViewById(R.id.bLeaveStartDate), 2024, 6, 1);
        pickDate(form.findViewById(R.id.bLeaveEndDate), 2024, 6, 3);
        ((TextView) form.findViewById(R.id.numberOfDays)).setText("3");
        ((TextView) form.findViewById(R.id.leaveReason)).setText("Fever");
        ((TextView) form.findViewById(R.id.leaveAddress)).setText("House 12, Dhaka");
        ((TextView) form.findViewById(R.id.leaveCarridOutBy)).setText("Nusrat Jahan");
    }
}
