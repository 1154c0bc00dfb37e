package com.driver.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.driver.model.UserModel;
import com.driver.ui.MyApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the logged-in driver (as JSON) and the disclaimer flag in shared preferences, and tells
 * the registered listeners when the driver is saved, updated or cleared.
 */
public class UserPrefs {

    private static final String PREFS_NAME = "user_prefs";
    private static final String KEY_LOGGED_IN_USER = "logged_in_user";
    private static final String KEY_DISCLAIMER_READ = "disclaimer_read";
    private static final String DISCLAIMER_READ = "True";

    private final SharedPreferences sharedPreferences;
    private final List<UserPrefsListener> listeners = new ArrayList<>();

    public UserPrefs(MyApplication application) {
        sharedPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void addListener(UserPrefsListener listener) {
        // A listener added twice is kept once, so it hears each change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserPrefsListener listener) {
        listeners.remove(listener);
    }

    /**
     * The stored driver, or null when nobody is logged in.
     */
    public UserModel getLoggedInUser() {
        // With no user, getString gives null and Gson.fromJson of a null string returns null, so
        // the result is null.
        return new Gson().fromJson(sharedPreferences.getString(KEY_LOGGED_IN_USER, null), UserModel.class);
    }

    /**
     * Stores first, so listeners that read the user back see the new one.
     */
    public void saveLoggedInUser(UserModel userModel) {
        storeUser(userModel);
        // Walks a copy for the same reason as clearLoggedInUser.
        for (UserPrefsListener listener : new ArrayList<>(listeners)) {
            listener.userLoggedIn(userModel);
        }
    }

    /**
     * Same store as saveLoggedInUser, but listeners get loggedInUserUpdate, not userLoggedIn.
     */
    public void updateLoggedInUser(UserModel userModel) {
        storeUser(userModel);
        for (UserPrefsListener listener : new ArrayList<>(listeners)) {
            listener.loggedInUserUpdate(userModel);
        }
    }

    public void clearLoggedInUser() {
        // apply updates the in-memory preferences at once, so getLoggedInUser gives null right
        // away even before the disk write.
        sharedPreferences.edit().remove(KEY_LOGGED_IN_USER).apply();
        // A copy is walked, so listeners may remove themselves while being told.
        for (UserPrefsListener listener : new ArrayList<>(listeners)) {
            listener.loggedInUserClear();
        }
    }

    /**
     * "True" once the disclaimer was accepted on this device, "" before.
     */
    public String getDiscalimar() {
        return sharedPreferences.getString(KEY_DISCLAIMER_READ, "");
    }

    public void saveDiscalimarRead() {
        sharedPreferences.edit().putString(KEY_DISCLAIMER_READ, DISCLAIMER_READ).apply();
    }

    private void storeUser(UserModel userModel) {
        sharedPreferences.edit().putString(KEY_LOGGED_IN_USER, new Gson().toJson(userModel)).apply();
    }

    public interface UserPrefsListener {
        void userLoggedIn(UserModel userModel);

        void loggedInUserUpdate(UserModel userModel);

        void loggedInUserClear();
    }
}
