/*
 * A DeviceScreenModel subclass whose only constructor is private, passing the DisplayMetrics to
 * the parent.
 */
package com.driver.appbase;

import android.util.DisplayMetrics;

import com.models.DeviceScreenModel;

public class AppDeviceScreenModel extends DeviceScreenModel {

    private AppDeviceScreenModel(DisplayMetrics displayMetrics) {
        super(displayMetrics);
    }
}
