/*
 * Stand-in for Firebase Cloud Messaging's service (Google's push service, not served by a
 * registry): a plain Service whose callbacks subclasses override; nothing pushes to it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
