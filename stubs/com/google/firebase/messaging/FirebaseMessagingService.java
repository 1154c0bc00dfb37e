// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService (Firebase
// is not served here): the Service base whose onMessageReceived/onNewToken the app overrides. A
// push message is delivered by calling onMessageReceived on the created service; a new token comes
// as a NEW_TOKEN intent, as Firebase sends it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String EXTRA_TOKEN = "token";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            // This runs on the main thread. Firebase calls onNewToken on a background thread.
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
