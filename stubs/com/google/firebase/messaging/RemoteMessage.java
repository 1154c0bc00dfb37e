// Stand-in for Firebase Messaging's com.google.firebase.messaging.RemoteMessage (Firebase is not
// served here): one push message, holding its data map. Tests and runs build it from a Map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Firebase's public constructor takes a Bundle, not a Map.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
