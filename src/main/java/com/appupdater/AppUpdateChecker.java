package com.appupdater;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;

/**
 * Asks the server which version of this app the Play Store has and reports it to the listener
 * only when that version is newer than the installed one. A failed request is ignored: the check
 * is retried the next time the app is set up.
 */
public class AppUpdateChecker {

    // Request ids of the driver API end at 54; this one is only seen by the checker's own listener.
    private static final int ID_PLAYSTORE_APP_VERSION = 55;

    private final Activity activity;
    private final onAppUpdateAvaliable listener;

    public AppUpdateChecker(Activity activity, onAppUpdateAvaliable listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * url holds one %s, filled with the package name. The reply's data is
     * {"package_name", "version_name", "version_code"}.
     */
    public void checkForUpdate(String url) {
        // String.format ignores surplus arguments, so a url without %s is requested unchanged. The
        // id only tags the request; its reply goes to the listener below.
        WebRequest webRequest = new WebRequest(ID_PLAYSTORE_APP_VERSION,
                String.format(url, activity.getPackageName()), "GET");
        webRequest.send(activity, new WebServiceResponseListener() {
            @Override
            public void onWebRequestCall(WebRequest webRequest) {

            }

            @Override
            public void onWebRequestPreResponse(WebRequest webRequest) {

            }

            @Override
            public void onWebRequestResponse(WebRequest webRequest) {
                // Only a successful reply goes on. A failed one ends the check with no callback,
                // so the listener hears only of a newer version.
                if (webRequest.isSuccess()) {
                    handleVersionResponse(webRequest.getResponseString());
                }
            }
        });
    }

    private void handleVersionResponse(String response) {
        JsonObject data = JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("data");
        String installedVersionName = getInstalledVersionName();
        // A missing installed version name ends silently. So does a store version that is equal or
        // older, e.g. store "2.0" against installed "2.0.0".
        if (installedVersionName == null
                || compareVersionNames(data.get("version_name").getAsString(), installedVersionName) <= 0) {
            return;
        }
        // The whole data object is mapped, so AppUpdatemodal's fields take their values by key
        // name.
        listener.appUpdateAvaliable(new Gson().fromJson(data, AppUpdatemodal.class));
    }

    private String getInstalledVersionName() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Compares dotted version names part by part as numbers, so "1.10" is newer than "1.9" and
     * "1.2" equals "1.2.0". A part counts by its leading digits ("3-beta" as 3), none as 0.
     */
    private static int compareVersionNames(String first, String second) {
        // split drops trailing empty strings, so "1.2." has two parts; an inner empty part, as in
        // "1..2", counts as 0.
        String[] firstParts = first.trim().split("\\.");
        String[] secondParts = second.trim().split("\\.");
        int length = Math.max(firstParts.length, secondParts.length);
        for (int i = 0; i < length; i++) {
            // The shorter name is padded with zeros: "1.2" against "1.2.1" compares 0 with 1 and
            // gives -1.
            long firstPart = i < firstParts.length ? getLeadingNumber(firstParts[i]) : 0;
            long secondPart = i < secondParts.length ? getLeadingNumber(secondParts[i]) : 0;
            if (firstPart != secondPart) {
                return firstPart > secondPart ? 1 : -1;
            }
        }
        return 0;
    }

    private static long getLeadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // Only the digit run reaches parseLong; a run above Long.MAX_VALUE still throws
        // NumberFormatException.
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    public interface onAppUpdateAvaliable {
        void appUpdateAvaliable(AppUpdatemodal appUpdatemodal);
    }
}
