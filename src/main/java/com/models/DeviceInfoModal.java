package com.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Describes the app and the device for the appinfo and deviceinfo request headers.
 */
public class DeviceInfoModal {

    private final String appInfo;
    private final String deviceInfo;

    public DeviceInfoModal(Context context) {
        String packageName = context.getPackageName();
        // If the package info cannot be read, this stays the package name alone.
        String info = packageName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // The long version code also covers versionCodeMajor on newer platforms.
            info = packageName + " " + packageInfo.versionName + " (" + PackageInfoCompat.getLongVersionCode(packageInfo) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appInfo = info;
        deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Package, version name and version code, e.g. "com.driver 1.0 (1)".
     */
    public String getAppInfo() {
        return appInfo;
    }

    /**
     * Maker, model and Android version, e.g. "Google Pixel 7, Android 14 (API 34)".
     */
    @Override
    public String toString() {
        return deviceInfo;
    }
}
