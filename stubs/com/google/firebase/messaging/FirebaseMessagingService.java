// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService (Firebase
// is not served here): the Service base whose onMessageReceived/onNewToken the app overrides. A
// push message is delivered by calling onMessageReceived on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
