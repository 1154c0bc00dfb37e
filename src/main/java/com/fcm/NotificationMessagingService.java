package com.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

/**
 * Receives push messages: each message is turned into the app's own model by
 * getNotificationModal and passed to pushMessageReceived, where the app decides between
 * generatePushNotification (app in the background) and its in-app listeners.
 */
public abstract class NotificationMessagingService<T extends NotificationModal> extends FirebaseMessagingService {

    public abstract T getNotificationModal(RemoteMessage remoteMessage);

    public abstract void pushMessageReceived(T notificationModal);

    public abstract void generatePushNotification(T notificationModal);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Every message is turned into the model before the app decides where it goes.
        pushMessageReceived(getNotificationModal(remoteMessage));
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is stored on every change, so NotificationPrefs always holds the latest one.
        NotificationPrefs.getInstance(this).setNotificationToken(token);
    }

    /**
     * The app counts as in the foreground only while its process has foreground importance.
     */
    public boolean isAppIsInBackground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // With no process list, the app is treated as in the background.
        if (processes == null) {
            return true;
        }
        String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            // Visible, service and cached processes all count as background here.
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            for (String activePackage : processInfo.pkgList) {
                if (activePackage.equals(packageName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Channels exist only from API 26; on older versions nothing is created.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName, int importance, String channelDescription) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        // If a channel with this id already exists, the platform updates its name and description
        // but keeps its original importance.
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Asks for this install's token and stores it in NotificationPrefs when it arrives (on the main
     * thread), so it is read from there by the requests that send it.
     */
    public static void generateLatestToken() {
        // The listener holds the application context, so no activity or service is kept alive
        // while the token is pending.
        final Context context = FirebaseApp.getInstance().getApplicationContext();
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed request leaves the stored token unchanged.
                if (!task.isSuccessful()) {
                    return;
                }
                NotificationPrefs.getInstance(context).setNotificationToken(task.getResult());
            }
        });
    }
}
