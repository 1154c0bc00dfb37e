/*
 * Static helpers for showing an OTP toast, checking the GPS provider and Play services, debug-only
 * logging, and building a square map bounds around a point. The bounds are made from two corners
 * placed on a sphere with the spherical destination formula.
 */
package com.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.driver.ui.MyApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class Utils {

    /**
     * Request code handed to the Play services error dialog. The activity gets the user's result
     * back under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Divides metres into an angular distance in radians.
     */
    private static final double EARTH_RADIUS_METERS = 6371009;

    /**
     * The server sends the OTP back in its reply; it is shown to the user here.
     */
    public static void showOtp(Context context, String otp) {
        if (context == null || TextUtils.isEmpty(otp)) {
            return;
        }
        Toast.makeText(context, "OTP: " + otp, Toast.LENGTH_LONG).show();
    }

    public static boolean isGpsProviderEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only the GPS provider. Network location is not considered.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static int getGooglePlayServicesAvailableStatus(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * When Play services are missing or out of date, the user is shown how to fix it if that is
     * possible.
     */
    public static boolean isValidPlayServices(Activity activity) {
        int status = getGooglePlayServicesAvailableStatus(activity);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        }
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog is shown only for errors the user can fix. Either way the method returns
        // false.
        if (apiAvailability.isUserResolvableError(status)) {
            Dialog dialog = apiAvailability.getErrorDialog(activity, status, PLAY_SERVICES_RESOLUTION_REQUEST);
            if (dialog != null) {
                dialog.show();
            }
        }
        return false;
    }

    /**
     * Bounds of the square around center whose sides are distanceKm away from it.
     */
    public static LatLngBounds getLatLngBounds(LatLng center, double distanceKm) {
        // A corner lies on the diagonal, so its distance is the half-side times √2. For 1 km that
        // is about 1414.2 m, which puts the southwest corner about 1000 m south and 1000 m west of
        // the center.
        double diagonalMeters = distanceKm * 1000 * Math.sqrt(2.0);
        LatLng southwest = computeOffset(center, diagonalMeters, 225);
        LatLng northeast = computeOffset(center, diagonalMeters, 45);
        return LatLngBounds.builder().include(southwest).include(northeast).build();
    }

    public static void printLog(Context context, String tag, String message) {
        if (message == null) {
            return;
        }
        if (isDebugBuild(context)) {
            // Logs at error level, and only when MyApplication reports a debug build. Null
            // messages are skipped before that check.
            Log.e(tag, message);
        }
    }

    public static boolean isDebugBuild(Context context) {
        // Requires the application context to be a MyApplication.
        return ((MyApplication) context.getApplicationContext()).isDebugBuild();
    }

    private static LatLng computeOffset(LatLng from, double distanceMeters, double heading) {
        // For example, 1414.2 m / 6371009 m is about 0.000222 radians.
        double distance = distanceMeters / EARTH_RADIUS_METERS;
        double headingRad = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double sinFromLat = Math.sin(fromLat);
        double cosFromLat = Math.cos(fromLat);
        double sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * Math.cos(headingRad);
        double dLng = Math.atan2(
                sinDistance * cosFromLat * Math.sin(headingRad),
                cosDistance - sinFromLat * sinLat);
        // The longitude is not wrapped here. The Maps LatLng constructor normalises it into [-180,
        // 180) and clamps the latitude.
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
    }
}
