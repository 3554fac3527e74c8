/*
 * Stand-in for Firebase Cloud Messaging (FirebaseMessagingService): the app's service that
 * receives pushes and new tokens. There is no push server here: a push is delivered by calling
 * onMessageReceived on the service, as the host would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
