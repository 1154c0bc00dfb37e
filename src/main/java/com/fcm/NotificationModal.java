package com.fcm;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The data of one push message as key/value text. The map is a plain field, so the model can be
 * stored and passed on as JSON with Gson.
 */
public class NotificationModal {

    /**
     * Keys are unique; a later put for the same key overwrites the earlier value.
     */
    private Map<String, String> data = new HashMap<>();

    public NotificationModal(RemoteMessage remoteMessage) {
        data.putAll(remoteMessage.getData());
    }

    /**
     * Every non-null extra is kept as its text, so a bundle made by getBundle gives the same data.
     */
    public NotificationModal(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                // Numbers and booleans become text, for example int 5 becomes "5". Null extras are
                // dropped, so they read back as a missing key.
                data.put(key, String.valueOf(value));
            }
        }
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Every value goes back as a String, so an extra that was typed before comes back as
            // text.
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Returns null when the message has no such key.
     */
    public String getDataFromKey(String key) {
        return data.get(key);
    }
}
