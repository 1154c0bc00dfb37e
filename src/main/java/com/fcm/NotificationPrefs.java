package com.fcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push token of this install; the messaging service stores it and the login, signup and
 * token-update requests read it.
 */
public class NotificationPrefs {

    private static final String PREFS_NAME = "notification_prefs";
    private static final String KEY_NOTIFICATION_TOKEN = "notification_token";

    private static NotificationPrefs instance;

    private final SharedPreferences preferences;

    private NotificationPrefs(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized NotificationPrefs getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity. The first call
            // fixes it for the life of the process.
            instance = new NotificationPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null until a token has been stored.
     */
    public String getNotificationToken() {
        return preferences.getString(KEY_NOTIFICATION_TOKEN, null);
    }

    public void setNotificationToken(String token) {
        // apply writes to disk in the background; getNotificationToken sees the new value at once.
        preferences.edit().putString(KEY_NOTIFICATION_TOKEN, token).apply();
    }
}
