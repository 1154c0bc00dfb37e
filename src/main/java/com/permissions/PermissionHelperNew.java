package com.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions asked by request code: 1225 location, 1229 SMS, 1230 background location
 * (Android 10 and later). The activity forwards its onRequestPermissionsResult to
 * onSpecificRequestPermissionsResult, and the listener given with the request hears the outcome.
 */
public class PermissionHelperNew {

    private static final int REQUEST_LOCATION = 1225;
    private static final int REQUEST_SMS = 1229;
    private static final int REQUEST_BACKGROUND_LOCATION = 1230;

    /**
     * Set when the app settings screen is opened from the never-ask alert, so the activity can
     * check the permission again when it resumes.
     */
    public static boolean requestingPermissionFromSetting;
    /**
     * Only meaningful while requestingPermissionFromSetting is true.
     */
    public static int requestingPermissionFromSettingCode;

    // Listeners are held weakly so a finished activity is not kept alive by a pending request.
    private static final Map<Integer, WeakReference<OnSpecificPermissionGranted>> listeners = new HashMap<>();

    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True when location permission is missing; it is then requested and the listener hears the
     * result. False when it is already granted.
     */
    public static boolean needLocationPermission(Activity activity, OnSpecificPermissionGranted listener) {
        return needPermissions(activity, listener, REQUEST_LOCATION);
    }

    /**
     * Background location exists only from Android 10; before that it is never needed.
     */
    public static boolean needBackroundLocationPermission(Activity activity, OnSpecificPermissionGranted listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        return needPermissions(activity, listener, REQUEST_BACKGROUND_LOCATION);
    }

    public static boolean needSMSPermission(Activity activity, OnSpecificPermissionGranted listener) {
        return needPermissions(activity, listener, REQUEST_SMS);
    }

    /**
     * Reports the result of a request made here to its listener: granted when every permission
     * was granted, otherwise the first refused permission, with withNeverAsk set when the system
     * will no longer show the request. An interrupted request (no permissions) reports nothing.
     */
    public static void onSpecificRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        OnSpecificPermissionGranted listener = getListener(requestCode);
        // Nothing is reported if no listener was stored, or if the stored one has been collected.
        if (listener == null || permissions.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // The first refused permission stops the loop, and only that one is reported.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // After a refusal, a false rationale means the system will not show the prompt
                // again. A context that is not an Activity reports false.
                boolean neverAsk = context instanceof Activity
                        && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i]);
                listener.onPermissionGranted(false, neverAsk, permissions[i], requestCode);
                return;
            }
        }
        // When everything is granted, the first permission of the set is reported.
        listener.onPermissionGranted(true, false, permissions[0], requestCode);
    }

    /**
     * Explains why the refused permission is needed and offers to ask again. A cancelable alert
     * can also be closed without asking.
     */
    public static void showSpecificDenyAlert(Context context, String permission, final int requestCode, boolean cancelable) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setMessage(getPermissionName(requestCode) + " permission is required to continue. Please allow it.")
                .setCancelable(cancelable)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Asks for the whole set again. The answer goes through the activity's
                        // forwarding as before, and reaches the earlier listener only if it is
                        // still referenced.
                        ActivityCompat.requestPermissions(activity, getPermissions(requestCode), requestCode);
                    }
                });
        if (cancelable) {
            builder.setNegativeButton("Cancel", null);
        }
        builder.show();
    }

    /**
     * The system no longer asks for this permission, so the alert leads to the app's settings
     * screen; requestingPermissionFromSetting tells the activity to check again on return.
     */
    public static void showNeverAskAlert(Context context, boolean cancelable, final int requestCode) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setMessage(getPermissionName(requestCode)
                        + " permission was denied. Please allow it from Settings > Permissions.")
                .setCancelable(cancelable)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Set before leaving, so the flags are already in place when the activity
                        // resumes from settings.
                        requestingPermissionFromSetting = true;
                        requestingPermissionFromSettingCode = requestCode;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                });
        if (cancelable) {
            builder.setNegativeButton("Cancel", null);
        }
        builder.show();
    }

    private static boolean needPermissions(Activity activity, OnSpecificPermissionGranted listener, int requestCode) {
        String[] permissions = getPermissions(requestCode);
        boolean allGranted = true;
        // One missing permission is enough to request the whole set again.
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            return false;
        }
        synchronized (listeners) {
            // Stored before the request, so the result can find it. Only a weak reference is kept,
            // so the caller must keep its listener alive until the answer arrives.
            listeners.put(requestCode, new WeakReference<>(listener));
        }
        // The result goes to the activity's onRequestPermissionsResult, which must forward it to
        // onSpecificRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return true;
    }

    private static OnSpecificPermissionGranted getListener(int requestCode) {
        synchronized (listeners) {
            WeakReference<OnSpecificPermissionGranted> reference = listeners.get(requestCode);
            return reference == null ? null : reference.get();
        }
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Fine and coarse location are asked together. Newer Android versions require
                // coarse location whenever fine location is requested.
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case REQUEST_SMS:
                return new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
            case REQUEST_BACKGROUND_LOCATION:
                // Asked on its own, separately from the location set.
                return new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            default:
                return null;
        }
    }

    private static String getPermissionName(int requestCode) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                return "Location";
            case REQUEST_SMS:
                return "SMS";
            case REQUEST_BACKGROUND_LOCATION:
                return "Background location (Allow all the time)";
            default:
                // Gives "This permission is required…" for an unknown code.
                return "This";
        }
    }

    public interface OnSpecificPermissionGranted {
        void onPermissionGranted(boolean isGranted, boolean withNeverAsk, String permission, int requestCode);
    }
}
