/*
 * Static logging helpers for the table classes; the one-argument form uses the default TAG.
 */
package com.driver.database;

public class DaoLogger {

    public static final String TAG = "DaoLogger";

    public static void printLog(String message) {
        printLog(TAG, message);
    }

    public static void printLog(String tag, String message) {
    }
}
