/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads the
 * payload map, drops messages whose contentDetails is "audiovideopart", and builds one of two
 * notifications. One is a blood request with a dial action and a tap that opens MainActivity; the
 * other is a general post with a share action that passes the post's fields to shareActivity. On
 * Android O and later both branches register the "my_channel_01" channel before posting and switch
 * to a version-specific small icon. The contentId also serves as the notification id, so a
 * repeated id replaces the shown notification instead of adding one.
 */
package com.belrania.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrania.iebapp.MainActivity;
import com.belrania.iebapp.R;
import com.belrania.post.shareActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The body is empty, so a refreshed token is neither stored nor sent anywhere.
     */
    @Override
    public void onNewToken(String s) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only a data payload produces a notification; an empty data map skips straight to the
        // logging at the end.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> params = remoteMessage.getData();
            String notificationType = params.get("notificationType");
            Log.d("FireNoti","noti received "+ params.get("contentTitle")+" "+params.get("postLink") +" "+
                    params.get("contentPictureLinkOpt")+ "h "+params.get("notificationType"));

            String contentTitle = params.get("contentTitle");
            String contentDetails = params.get("contentDetails");
            String contentShortDetails = params.get("contentShortDetails");
            String contentType = params.get("contentType");
            String contentId = params.get("contentId");
            String postLink = params.get("postLink");
            String contentPictureLink = params.get("contentPictureLinkOpt");
            // Each message's own request code, so a later message doesn't rewrite the extras of one still shown
            int requestCode = contentId != null ? Integer.parseInt(contentId) : 0;

            // This check runs after the request code is computed, so a contentId that is not a
            // number makes parseInt throw even for a message that would be dropped here.
            if("audiovideopart".equals(contentDetails))
                return;

            // A missing notificationType (null) or any value other than "Blood" goes to the
            // general-post branch.
            if (notificationType != null && notificationType.equals("Blood")) {
                String iTitle = "Blood Request by " + contentTitle;
                String iDes = contentType+", "+contentDetails;
                // Only %20 is decoded, and other escapes stay as sent: contentType "A+" with
                // contentDetails "City%20Hospital" gives "A+, City%20Hospital" and then "A+, City
                // Hospital". A null field shows as "null".
                iDes = iDes.replace("%20"," ");

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.blood)
                        .setContentTitle(iTitle)
                        .setContentText(iDes)
                        .setColorized(true)
                        .setColor(Color.parseColor("#ff8c94"))
                        .setChannelId("my_channel_01")
                        .setAutoCancel(true);

                // The short details of a blood request carry the phone number to call
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer, so the user still has to place the call; a
                // missing contentShortDetails gives "tel:null".
                callIntent.setData(Uri.parse("tel:" + contentShortDetails));

                Intent viewIntent = new Intent(this, MainActivity.class);
                viewIntent.putExtra("type", "bloodRequest");

                // FLAG_UPDATE_CURRENT makes a later message with the same contentId overwrite the
                // extras of the pending intent already registered under that request code.
                PendingIntent viewPendingIntent =
                        PendingIntent.getActivity(this, requestCode, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, requestCode, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(R.drawable.icon_call_26,"Call", pendingIntent);
                mBuilder.setContentIntent(viewPendingIntent);

// Gets an instance of the NotificationManager service
                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Creating a channel whose id already exists does not add a duplicate, so this can
                // run on every message; the channel must exist before notify for the notification
                // to show on O and later.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String CHANNEL_ID = "my_channel_01";// The id of the channel.
                    CharSequence name = "Firebase Channel";// The user-visible name of the channel.
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mNotifyMgr.createNotificationChannel(mChannel);
                    mBuilder.setSmallIcon(R.drawable.ic_blood_noti);
                }

            String inotification_id_val = "0";
			if (contentId != null) {
				inotification_id_val = contentId;
			}
                // A contentId of "42" posts under id 42 and replaces anything already shown under
                // 42. Messages without a contentId all share id 0, so each one replaces the
                // previous one.
                mNotifyMgr.notify(Integer.parseInt(inotification_id_val), mBuilder.build());
            }
            else {

                // Title and details are used exactly as received, without the %20 decoding done in
                // the blood branch.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(contentTitle)
                        .setContentText(contentDetails)
                        .setChannelId("my_channel_01")
                        .setAutoCancel(true);


                Intent viewIntent = new Intent(this, MainActivity.class);
                viewIntent.putExtra("type", "newPost");
                PendingIntent viewPendingIntent =
                        PendingIntent.getActivity(this, requestCode, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(viewPendingIntent);

                // contentId is passed as the raw string, and any field missing from the payload
                // arrives in shareActivity as a null extra.
                Intent shareIntent = new Intent(this, shareActivity.class);
                shareIntent.putExtra("type",contentType);
                shareIntent.putExtra("id",contentId);
                shareIntent.putExtra("des",contentDetails);
                shareIntent.putExtra("link",postLink);
                shareIntent.putExtra("title",contentTitle);
                shareIntent.putExtra("photoLink",contentPictureLink);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, requestCode, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(R.drawable.share_26x26,"Share", pendingIntent);

// Gets an instance of the NotificationManager service
                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String CHANNEL_ID = "my_channel_01";// The id of the channel.
                    CharSequence name = "Firebase Channel";// The user-visible name of the channel.
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mNotifyMgr.createNotificationChannel(mChannel);
                    mBuilder.setSmallIcon(R.drawable.ic_gen_noti);
                }

                String inotification_id_val = "0";
                if (contentId != null) {
                    inotification_id_val = contentId;
                }
                mNotifyMgr.notify(Integer.parseInt(inotification_id_val), mBuilder.build());
            }
        }

        // A notification payload is only logged here; any notification shown for it is not built
        // by this method.
        if (remoteMessage.getNotification() != null) {
            Log.d("FireNoti","noti sent");
            Log.d("FireNoti", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

}
