/*
 * Runs an unbound Android service that owns a GoogleApiClientHelper, creating it in onCreate and
 * destroying it in onDestroy. START_STICKY asks the system to restart it after a kill. Location
 * callbacks are only logged.
 */
package com.norsano;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.google.android.gms.location.LocationListener;
import com.utilities.GoogleApiClientHelper;
import com.utilities.Utils;

public class LocationService extends Service implements LocationListener {
    private static final String TAG = LocationService.class.getSimpleName();
    private GoogleApiClientHelper googleApiClientHelper;

    public GoogleApiClientHelper getGoogleApiClientHelper() {
        return googleApiClientHelper;
    }

    public LocationService(){
    }

    @Override
    public void onCreate() {
        super.onCreate();
        printLog("onCreate: ");
        // The helper is built here and not in the constructor, because the service has no usable
        // Context until onCreate.
        googleApiClientHelper = new GoogleApiClientHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        printLog("onBind: ");
        return null;
    }

    @Override
    public void onDestroy() {
        printLog("onDestroy: ");
        if (googleApiClientHelper != null)
            googleApiClientHelper.destroy();
        super.onDestroy();
    }

    public void stopService() {
        printLog("stopService: ");
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        printLog("onStartCommand: ");
        // After a restart the intent may be null; it is not read here.
        return START_STICKY;
    }


    @Override
    public void onLocationChanged(Location location) {
        // Unlike printLog, this logs in every build.
        Utils.printLog(this, TAG, "onLocationChanged: ");
    }

    public void printLog(String msg) {
        if (Utils.isDebugBuild(this))
            Utils.printLog(this, TAG, msg);
    }
}
