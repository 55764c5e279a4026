/*
 * Feeds push messages straight into the messaging service and checks the notifications it posts: a
 * blood request with a Call action, and post notifications with a Share action. Each
 * notification's id is the message's contentId. Its pending intents are unwrapped to their saved
 * intents so the test can start them as a tap would.
 */
package com.belrania.iebapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.belrania.iebapp.model.News;
import com.belrania.model.MyFirebaseMessagingService;
import com.belrania.post.shareActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends AppTestBase {

    @Test
    public void bloodRequestNotificationCallsTheNumberAndOpensTheBloodRequestsAfterAPostNotification() {
        // A blood message without its title, type and contact fields posts no notification.
        receive("Blood", "12", "contentDetails", "audiovideopart");
        assertEquals(0, notifications().size());
        receive("Blood", "12", "contentTitle", "Rafiq Hasan", "contentType", "A+",
                "contentDetails", "Two%20bags%20needed", "contentShortDetails", "01811000012");
        Notification notification = notifications().getNotification(12);
        assertEquals("Blood Request by Rafiq Hasan", notification.extras.getString(Notification.EXTRA_TITLE));
        // The type and the URL-decoded details are joined with a comma.
        assertEquals("A+, Two bags needed", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Call", notification.actions[0].title);
        Intent call = intentOf(notification.actions[0].actionIntent);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:01811000012", call.getDataString());
        // A later post notification must not change where the earlier blood notification leads.
        receivePost("13", "Road safety week");

        signIn("F-09339", "pass1234");
        MainActivity main = start(MainActivity.class, intentOf(notification.contentIntent));
        // Opening the blood notification shows page 2 of the view pager.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void postNotificationShareActionSharesItsOwnPostAndCountsIt() {
        MainActivity main = signIn("F-09339", "pass1234");
        receivePost("13", "Road safety week");
        receivePost("12", "Site visit");
        // With two posts received, notification 13 still carries its own title and Share action.
        Notification notification = notifications().getNotification(13);
        assertEquals("Road safety week", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Share", notification.actions[0].title);
        Intent intent = intentOf(notification.actions[0].actionIntent);
        assertEquals(shareActivity.class.getName(), intent.getComponent().getClassName());

        shareActivity share = start(shareActivity.class, intent);
        assertEquals("Road safety week", text(share.getWindow().getDecorView(), R.id.share_post_title));
        // The share screen starts the Facebook share activity and then reports success.
        assertEquals("com.facebook.FacebookActivity", shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        await(() -> "Post shared successfully".equals(text(share.getWindow().getDecorView(), R.id.share_result)));
        ListView list = main.newsFragment.getView().findViewById(R.id.listview_post);
        main.newsFragment.onRefresh();
        await(() -> list.getCount() == 11);
        // After a refresh, the shared post at row 1 shows the count from the server.
        assertEquals("15", ((News) list.getItemAtPosition(1)).getContentPostShare());
    }

    /**
     * Builds a text post message of type TX with a portal link and an empty picture link.
     */
    private static void receivePost(String id, String title) {
        receive(null, id, "contentTitle", title, "contentDetails", title + " details", "contentType", "TX",
                "postLink", System.getProperty("memberPortal.url") + "pages/road-safety", "contentPictureLinkOpt", "");
    }

    /**
     * contentId is always set and notificationType only when given; the remaining arguments are
     * read as key, value pairs, so they must come in even numbers.
     */
    private static void receive(String type, String id, String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("members@push").addData("contentId", id);
        if (type != null) message.addData("notificationType", type);
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        // Calls onMessageReceived directly on a service created by Robolectric.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Reads the intent saved in the pending intent, which is what a tap would send.
     */
    private static Intent intentOf(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }
}
