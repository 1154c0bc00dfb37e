package com.utilities;

import android.os.Build;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Device id sent with every request ("token" header) and at login/signup ("device_id").
 */
public class DeviceUtils {

    private static String uniqueDeviceId;

    /**
     * Built from the fixed build properties of the device, so it needs no context, no permission
     * and stays the same across reinstalls.
     */
    public static synchronized String getUniqueDeviceId() {
        // Computed once per process.
        if (uniqueDeviceId == null) {
            String deviceInfo = Build.BOARD + "/" + Build.BRAND + "/" + Build.DEVICE + "/"
                    + Build.HARDWARE + "/" + Build.MANUFACTURER + "/" + Build.MODEL + "/"
                    + Build.PRODUCT + "/" + Build.FINGERPRINT;
            // A name-based UUID: the same build strings always give the same id, and an update
            // that changes FINGERPRINT changes it.
            uniqueDeviceId = UUID.nameUUIDFromBytes(deviceInfo.getBytes(Charset.forName("UTF-8"))).toString();
        }
        return uniqueDeviceId;
    }
}
