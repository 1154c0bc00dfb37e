// Stand-in for Firebase's com.google.firebase.FirebaseApp (Firebase is not served here): the default
// app and its application context. On a device Firebase's init provider hands the application to
// the default app; here it is the application of the running process.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public class FirebaseApp {

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp getInstance() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        // This makes a new object on every call. Firebase returns the same default app each time.
        return new FirebaseApp(application);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
