/*
 * Holds app-wide state for the driver app as the process singleton: onCreate sets the static
 * instance, wires the user preferences listener, loads database tables, builds the city, toll and
 * web request helpers, takes a wake lock and tries to start the location service. The cached
 * logged-in user is kept current by the UserPrefs callbacks and is read when signing requests.
 * Running bookings live in an in-memory map keyed by seat number and can be queried by seat
 * substring, booking id or status. Distance matrix results fan out to registered listeners, and
 * every outgoing web request gets device headers plus basic auth when a user is cached.
 */
package com.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.renleto.LocationModelFull;
import com.crashlytics.android.Crashlytics;
import com.distancematrix.DistanceMatrixHandler;
import com.distancematrix.DistanceMatrixModel;
import com.driver.R;
import com.driver.database.DaoManager;
import com.driver.database.tables.BookingRequestTable;
import com.driver.database.tables.BookingTable;
import com.driver.database.tables.TravelRouteTable;
import com.driver.fcm.AppNotificationMessagingService;
import com.driver.locationservice.AppBaseLocationservice;
import com.driver.model.BookCabModel;
import com.driver.model.UserModel;
import com.driver.preferences.UserPrefs;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.utilities.CityHelper;
import com.driver.ui.utilities.TollHelper;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.gson.Gson;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceBaseResponseModel;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;
import com.models.DeviceInfoModal;
import com.permissions.PermissionHelperNew;
import com.pusher.PusherConfig;
import com.utilities.DeviceUtils;
import com.utilities.Utils;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends MultiDexApplication implements UserPrefs.UserPrefsListener, WebServiceResponseListener, WebRequestConstants {

    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static MyApplication instance;

    private UserPrefs userPrefs;
    /**
     * Cached copy of the logged-in user, or null when logged out; replaced by the UserPrefs
     * listener callbacks and used to sign web requests.
     */
    private UserModel userModel;

    private PushNotificationHelper pushNotificationHelper;

    /**
     * Created on the first add and stays null until then, which is why remove, clear and trigger
     * each check for null first.
     */
    private List<DistanceMatrixHandler.DistanceMatrixListener> distanceMatrixListeners;

    PowerManager pm;
    /**
     * Acquired in onCreate and released only through awakReleaseApp.
     */
    PowerManager.WakeLock wakeLock;

    //Running Booking Data Holder
    private Map<String, BookCabModel> runningBookingModel = new HashMap<>();
    private CityHelper cityHelper;
    private TollHelper tollHelper;
    WebRequestHelper webRequestHelper;

    public WebRequestHelper getWebRequestHelper() {
        return webRequestHelper;
    }

    /**
     * Matches when the seat key contains seat as a substring, not only on equality; if several
     * keys match, HashMap iteration order decides which booking is returned. Returns null when
     * nothing matches or the map is empty.
     */
    public BookCabModel getRunningBookingModel(String seat) {
        for (String key : runningBookingModel.keySet()) {
            if (key.contains(seat)) {
                return runningBookingModel.get(key);
            }
        }
        return null;
    }

    /**
     * Linear scan over the running bookings; returns null when no booking has that id.
     */
    public BookCabModel getRunningBookingModelById(long bookingId) {
        Collection<BookCabModel> list = getRunningBookings();
        for (BookCabModel model : list) {
            if (model.getBooking_id() == bookingId) return model;
        }
        return null;
    }

    public boolean isAnySharingBooking() {
        Collection<BookCabModel> list = getRunningBookings();
        for (BookCabModel model : list) {
            if (model.isSharingBooking()) return true;
        }
        return false;
    }

    public boolean isAnyIndividualBooking() {
        Collection<BookCabModel> list = getRunningBookings();
        for (BookCabModel model : list) {
            if (model.isIndividualBooking()) return true;
        }
        return false;
    }

    /**
     * Returns the map's live values view, so later puts and removes show through it, and removing
     * from the view removes from the map.
     */
    public Collection<BookCabModel> getRunningBookings() {
        return runningBookingModel.values();
    }

    public boolean isAnyRunningBookingStart() {
        Collection<BookCabModel> list = getRunningBookings();
        for (BookCabModel model : list) {
            // status 4: booking started
            if (model.getStatus() == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keyed by exact seat number, so a second booking for the same seat replaces the first one.
     */
    public void setRunningBookingModel(BookCabModel model) {
        String key = model.getSeat_no();
        runningBookingModel.put(key, model);
    }

    /**
     * Needs the exact key, unlike the substring lookups; an absent seat is ignored.
     */
    public void removeRunningBookingModel(String seat) {
        if (runningBookingModel.containsKey(seat)) {
            runningBookingModel.remove(seat);
        }
    }

    public void clearRunningBookingModel() {
        runningBookingModel.clear();
    }

    /**
     * Removes only the first matching entry; the break ends iteration right after the removal, so
     * the loop never advances over a map it has just changed.
     */
    public void removeRunningBookingModelById(long bookingId) {
        for (Map.Entry<String, BookCabModel> entry : runningBookingModel.entrySet()) {
            if (bookingId == entry.getValue().getBooking_id()) {
                runningBookingModel.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * The first seat key containing seat picks the colour by booking state: pending gives the
     * select colour, arrived or accepted gives the booked colour, and any other state gives the
     * started colour. Returns -1 when no key matches, for example for a seat with no running
     * booking.
     */
    public int getSeatColor(String seat) {
        int seatColor = -1;
        for (String key : runningBookingModel.keySet()) {
            if (key.contains(seat)) {
                BookCabModel model = runningBookingModel.get(key);
                if (model.isBookingPending()) {
                    return getResources().getColor(R.color.selectSeatColor);
                } else if (model.isBookingArrived() || model.isBookingAccepted()) {
                    return getResources().getColor(R.color.bookedSeatColor);
                } else {
                    return getResources().getColor(R.color.startedSeatColor);
                }
            }
        }
        return seatColor;
    }

    /**
     * Same substring lookup as getRunningBookingModel, returning the first match or null.
     */
    public BookCabModel getSeatDetail(String seat) {
        for (String key : runningBookingModel.keySet()) {
            if (key.contains(seat)) {
                return runningBookingModel.get(key);
            }
        }
        return null;
    }


    /**
     * Null and duplicate listeners are ignored, so each registered listener is called once per
     * trigger.
     */
    public void addDistanceMatrixListener(DistanceMatrixHandler.DistanceMatrixListener listener) {
        if (listener == null) return;
        if (distanceMatrixListeners == null) distanceMatrixListeners = new ArrayList<>();
        if (!distanceMatrixListeners.contains(listener)) distanceMatrixListeners.add(listener);
    }

    public void removeDistanceMatrixListener(DistanceMatrixHandler.DistanceMatrixListener listener) {
        if (listener == null) return;
        if (distanceMatrixListeners == null) return;
        if (distanceMatrixListeners.contains(listener)) {
            distanceMatrixListeners.remove(listener);
        }
    }

    public void clearDistanceMatrixListener() {
        if (distanceMatrixListeners == null) return;
        distanceMatrixListeners.clear();
    }

    /**
     * Calls each listener in registration order with the same list; does nothing when none are
     * registered.
     */
    public void triggerDistanceMatrixListener(List<DistanceMatrixModel> data) {
        if (distanceMatrixListeners == null || distanceMatrixListeners.size() == 0) return;
        for (DistanceMatrixHandler.DistanceMatrixListener listener : distanceMatrixListeners) {
            listener.onDistanceMatrixRequestEnd(data);
        }
    }

    public UserPrefs getUserPrefs() {
        return userPrefs;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public PushNotificationHelper getPushNotificationHelper() {
        return this.pushNotificationHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helpers below are built, so getInstance is non-null from here on.
        instance = this;
        AppNotificationMessagingService.createNotificationChannel(this);
        pushNotificationHelper = new PushNotificationHelper(this);

        PusherConfig.getInstance().setupPusher("YOUR_PUSHER_APP_KEY", "https://api.example/admin/apis/driver/v2/pusher_auth_private");
        Fabric.with(this, new Crashlytics());
        userPrefs = new UserPrefs(this);
        // The listener is registered before the stored user is read, so later login, update and
        // clear events keep userModel in step.
        userPrefs.addListener(this);
        userModel = userPrefs.getLoggedInUser();
        setUpDao();
        cityHelper = CityHelper.getNewInstances(this);
        tollHelper = TollHelper.getNewInstances(this);
        webRequestHelper = new WebRequestHelper(this);

        //Allow app run without sleep
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired without a timeout, so it stays held until awakReleaseApp releases it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                ":driverapp");
        wakeLock.acquire();

        //Start location service
        startLocationService(null);
    }

    public CityHelper getCityHelper() {
        return cityHelper;
    }

    public TollHelper getTollHelper() {
        return tollHelper;
    }

    /**
     * Clears the stored user, then the cached copy, and then opens the login screen with the
     * server response attached.
     */
    public void unAuthorizedResponse(WebServiceBaseResponseModel unAuthResponse) {
        final UserPrefs userPrefs = getUserPrefs();
        userPrefs.clearLoggedInUser();
        loggedInUserClear();
        moveToLoginActivity(unAuthResponse);
    }

    /**
     * A non-null response is serialized with Gson into the "unAuth" extra. The flags start login
     * in a new task and clear the existing one, so back does not return to the old screens.
     */
    public void moveToLoginActivity(WebServiceBaseResponseModel unAuthResponse) {
        final Intent it = new Intent(getApplicationContext(), LoginActivity.class);
        if (unAuthResponse != null) {
            final Bundle bundle = new Bundle();
            final Gson gson = new Gson();
            final String unAuthString = gson.toJson(unAuthResponse);
            bundle.putString("unAuth", unAuthString);
            it.putExtras(bundle);
        }
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    /**
     * Returns without doing anything when Play services are unavailable or location permission is
     * missing; with no logged-in user it stops the service instead. If the service is already
     * running, it only binds, and only when a connection is given. Otherwise a null connection
     * starts the service, and a non-null one binds with BIND_AUTO_CREATE, which creates the
     * service.
     */
    public void startLocationService(ServiceConnection serviceConnection) {
        int playServiceStatus = Utils.getGooglePlayServicesAvailableStatus(this);
        if (playServiceStatus != ConnectionResult.SUCCESS) return;
        final UserModel userModel = userPrefs.getLoggedInUser();
        if (userModel == null) {
            stopLocationService();
            return;
        }
        boolean permissionGranted = PermissionHelperNew.hasLocationPermission(this);
        if (!permissionGranted) return;
        Intent it = new Intent(this, AppBaseLocationservice.class);
        boolean isRunning = AppBaseLocationservice.isRunning(this);
        if (isRunning) {
            if (serviceConnection != null) bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        // startService and bindService can throw IllegalStateException when the app may not start
        // services in its current state; the exception is swallowed, so the call quietly has no
        // effect.
        try {
            if (serviceConnection == null) {
                startService(it);
            } else {
                bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (IllegalStateException e) {
            // service start not allowed in the current app state
        }
    }

    public void stopLocationService() {
        Intent it = new Intent(this, AppBaseLocationservice.class);
        try {
            stopService(it);
        } catch (IllegalStateException e) {
            // service stop not allowed in the current app state
        }
    }

    /**
     * The three tables are touched before the DaoManager loads its DAOs.
     */
    private void setUpDao() {
        TravelRouteTable.getInstance();
        BookingTable.getInstance();
        BookingRequestTable.getInstance();
        DaoManager daoManager = DaoManager.getInstance();
        daoManager.loadDao();
    }

    @Override
    public void userLoggedIn(UserModel model) {
        this.userModel = model;
    }

    @Override
    public void loggedInUserUpdate(UserModel model) {
        this.userModel = model;
    }

    @Override
    public void loggedInUserClear() {
        this.userModel = null;
    }

    /**
     * Country filter for place autocomplete; null when no location is set or its country is blank.
     */
    private String autoCompleteCountry;

    public String getAutoCompleteCountry() {
        return autoCompleteCountry;
    }

    private RectangularBounds autoCompleteBound;

    public RectangularBounds getAutoCompleteBound() {
        return autoCompleteBound;
    }

    /**
     * Corners of the box that Utils.getLatLngBounds builds around the point with distance 50
     * become the autocomplete bounds; a null model or point clears the bound.
     */
    private void setAutoCompleteBound(LocationModelFull.LocationModel model) {
        if (model == null || model.getLatLng() == null) {
            autoCompleteBound = null;
            return;
        }
        final LatLng latLng = model.getLatLng();
        double distance = 50.0;
        final LatLngBounds latLngBounds = Utils.getLatLngBounds(latLng, distance);
        autoCompleteBound = RectangularBounds.newInstance(latLngBounds.southwest, latLngBounds.northeast);
    }

    /**
     * A null model clears both filters. Otherwise the bound is set from the point first and then
     * the country; a blank country, such as "  ", leaves the country null but keeps any bound.
     */
    public void setAutocompleteFilter(LocationModelFull.LocationModel model) {
        if (model == null) {
            autoCompleteBound = null;
            autoCompleteCountry = null;
            return;
        }
        setAutoCompleteBound(model);
        final String country = model.getCountry();
        if (country == null || country.trim().isEmpty()) {
            autoCompleteCountry = null;
            return;
        }
        autoCompleteCountry = country;
    }

    /**
     * Does nothing unless a user is cached and the model is non-null. It only writes through
     * UserPrefs; userModel itself changes only when loggedInUserUpdate is called.
     */
    public void updateDriverProfile(UserModel model) {
        if (userModel == null || model == null) return;
        UserPrefs userPrefs = getUserPrefs();
        userPrefs.updateLoggedInUser(model);
    }

    /**
     * Reads BuildConfig.DEBUG by reflection from the package named in the manifest meta-data key
     * "manifest_pkg", falling back to the app's package name. Any failure, such as a missing class
     * or field, yields false.
     */
    public boolean isDebugBuild() {
        final String packageName = getPackageName();
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            String packageString = null;
            if (metaData != null) {
                packageString = metaData.getString("manifest_pkg", null);
            }
            packageString = packageString != null ? packageString : packageName;
            Class<?> aClass = Class.forName(packageString+".BuildConfig");
            Field field = aClass.getField("DEBUG");
            field.setAccessible(true);
            return field.getBoolean(null);
        } catch (Throwable e) {
            String message = e.getMessage();
            if (message != null && message.contains("BuildConfig")) {
            }
        }
        return false;
    }

    /**
     * Logs at error level only when Utils reports a debug build; null strings are dropped.
     */
    public static void printLog(Context context, String logString) {
        if (logString == null) return;
        if (Utils.isDebugBuild(context)) {
            Log.e(TAG, logString);
        }
    }

    /**
     * Checks isHeld first, so a repeated call, or a call after the lock was released, does
     * nothing.
     */
    public void awakReleaseApp() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onWebRequestPreResponse(WebRequest webRequest) {

    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {

    }

    /**
     * Runs for each web request and adds language, device type, device info, app info and device
     * id headers. Basic auth uses the cached user's mobile code joined to the phone as the user
     * name, with the password; without a cached user, no auth is set.
     */
    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        webRequest.addHeader("lang", "1");
        DeviceInfoModal deviceInfoModal = new DeviceInfoModal(this);
        webRequest.addHeader("devicetype", "A");
        webRequest.addHeader("deviceinfo", deviceInfoModal.toString());
        webRequest.addHeader("appinfo", deviceInfoModal.getAppInfo());
        webRequest.addHeader("token", DeviceUtils.getUniqueDeviceId());
        if (userModel != null) {
            webRequest.setBasicAuth(userModel.getMobile_code() + userModel.getPhone(), userModel.getPassword());
        }
    }
}
