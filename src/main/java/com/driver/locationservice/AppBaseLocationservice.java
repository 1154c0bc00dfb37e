/*
 * Runs as a location service that forwards each new driver position to three places. It saves
 * route points for started bookings in the local travel route table, and it publishes the live
 * position and per-booking ETAs on the driver's private Pusher channel. It also posts throttled
 * location updates to the server. onLocationChanged drives everything: it builds the
 * started-booking id list, looks up a toll, then calls saveTravelRoute, updateOnPusher (which ends
 * in getDistanceAndTime) and, when due, updateLocationToServer. Last-sent locations and timestamps
 * in fields decide what each path skips. The service also holds the foreground notification and
 * the Pusher connection for its whole life, and stops itself through the application on a 401 or
 * 412 reply.
 */
package com.driver.locationservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.distancematrix.DistanceMatrixHandler;
import com.distancematrix.DistanceMatrixModel;
import com.driver.R;
import com.driver.database.tables.TravelRouteTable;
import com.driver.model.BookCabModel;
import com.driver.model.TaxiModel;
import com.driver.model.TollModel;
import com.driver.model.TravelRouteModel;
import com.driver.model.UserModel;
import com.driver.model.pusher.PusherEtaModel;
import com.driver.model.pusher.PusherLocationModel;
import com.driver.model.request_model.DriverLocationRequestModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.splash.SplashActivity;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.norsano.LocationService;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;
import com.models.DeviceInfoModal;
import com.pusher.PusherHandler;
import com.utilities.DeviceUtils;
import com.utilities.GoogleApiClientHelper;
import com.utilities.Utils;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppBaseLocationservice extends LocationService implements WebServiceResponseListener, WebRequestConstants {

    private static final String TAG = "AppBaseLocationservice";
    /**
     * Sixty seconds in milliseconds; a jump of 1000 m or more is accepted only after this much
     * time since the last accepted route or Pusher point.
     */
    private static final long TIME_INTERVAL = (1000 * 60);

    /**
     * Created in onCreate, so any server call made before onCreate finds it null.
     */
    private WebRequestHelper webRequestHelper;
    private DeviceInfoModal deviceInfoModal;

    private IBinder mBinder = new LocationBinder();
    /**
     * Zero until the first server update, which makes needLocationUpdateToServer return true on
     * the first fix. It is set when the request is sent, not when the reply arrives.
     */
    private long lastLocationUpdateTimeOnServer;
    /**
     * Latest fix exactly as received, stored before any distance or accuracy filtering.
     */
    private Location lastUpdatedLocation;

    @Override
    public IBinder onBind(Intent intent) {
        Utils.printLog(this, TAG, "onBind: ");
        // Every bind gets the same binder, so all bound clients reach this one service instance.
        return mBinder;
    }

    public class LocationBinder extends Binder {
        /**
         * Lets a bound activity call the public methods here directly, e.g.
         * generateForegroundNotification or checkLocationSetting.
         */
        public AppBaseLocationservice getLocationService() {
            return AppBaseLocationservice.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Utils.printLog(this, TAG, "onUnbind: ");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Pusher connection must be opened before the channel subscribe below and before any
        // publish from updateOnPusher.
        PusherHandler.getInstance().connectPusher();
        webRequestHelper = new WebRequestHelper(this);
        deviceInfoModal = new DeviceInfoModal(this);
        // Does nothing if no user is logged in yet; in that case the subscription is not retried
        // anywhere in this class.
        subscribeMyPusherChannel();
    }


    public void removeForegroundNotification() {
        // Uses id 102, the same id startForeground is given in generateForegroundNotification, so
        // the cancel removes that exact notification.
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(102);
    }

    public Notification generateForegroundNotification() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id is the app name string, so a channel with that id must exist on Android 8
        // and later for the notification to show.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.app_name))
                        .setSmallIcon(R.mipmap.ic_launcher_notification)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);
        // "On Trip" shows as soon as any running booking exists, even one not yet started. The
        // started-only filter in getRunningBookings() is not applied here.
        Collection<BookCabModel> runningBookings = ((MyApplication) getApplication()).getRunningBookings();
        String notificationText = "Waiting for new request";
        if (runningBookings != null && runningBookings.size() > 0) {
            notificationText = "On Trip";
        }

        UserModel userModel = MyApplication.getInstance().getUserModel();
        if (userModel != null) {
            notificationBuilder.setContentTitle(userModel.getFullName());
        } else {
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        }
        notificationBuilder.setContentText(notificationText);
        notificationBuilder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        Notification notification = notificationBuilder.build();

        // Promotes the service to foreground as a side effect, so each call also refreshes the
        // shown text, for example switching from waiting to on trip.
        startForeground(102, notification);
        return notification;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel != null) {
            // Unsubscribes before destroyPusher so the private channel is left while the
            // connection still exists.
            PusherHandler.getInstance().unSubscribePrivateChannel(userModel.getPusherChannelName());
        }
        PusherHandler.getInstance().destroyPusher();
        Utils.printLog(this, TAG, "onDestroy: ");
    }


    public void subscribeMyPusherChannel() {
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel == null) {
            return;
        }
        PusherHandler.getInstance().subscribePrivateChannelWithEvent(userModel.getPusherChannelName(), userModel.getPusherLocationEventName());
    }

    /**
     * Check is running
     */
    public static boolean isRunning(Context context) {
        // Scans the running services for one whose package is this app and whose class name is
        // this class. It returns false if none match, including when the list is empty.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (context.getPackageName().equals(service.service.getPackageName())) {
                if (AppBaseLocationservice.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to the application's toll helper; the toll list it loads is what getTollModel
     * later matches locations against.
     */
    public void getTolls() {
        ((MyApplication) getApplication()).getTollHelper().getTollsFromServer();
    }

    public void deleteToll(long tollId) {
        ((MyApplication) getApplication()).getTollHelper().deleteToll(tollId);
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        // Every request made through this service gets these headers. The token header carries the
        // device id, not a user credential.
        webRequest.addHeader("lang", "1");
        webRequest.addHeader("devicetype", "A");
        webRequest.addHeader("deviceinfo", deviceInfoModal.toString());
        webRequest.addHeader("appinfo", deviceInfoModal.getAppInfo());
        webRequest.addHeader("token", DeviceUtils.getUniqueDeviceId());
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        // The basic-auth user name is the mobile code joined directly to the phone, e.g. code "91"
        // and phone "98765" give "9198765". Requests without a logged-in user are sent with no
        // auth.
        if (userModel != null)
            webRequest.setBasicAuth(userModel.getMobile_code() + userModel.getPhone(), userModel.getPassword());
    }

    @Override
    public void onWebRequestPreResponse(WebRequest webRequest) {

    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // A 401 or 412 reply stops the service, and no further handling runs for that response.
        if (checkUnAuthCode(webRequest)) {
            return;
        }
        if (webRequest.checkSuccess()) {
            // Only the driver-location reply has a handler; successful replies to other request
            // ids are ignored.
            switch (webRequest.getWebRequestId()) {
                case ID_UPDATE_DRIVER_LOCATION:
                    handleDriverLocationResponse(webRequest);
                    break;
            }
        }


    }


    public boolean checkUnAuthCode(WebRequest webRequest) {
        if (webRequest.getResponseCode() == 401 || webRequest.getResponseCode() == 412) {
            // The returned base response is not used; only the status code decides what happens.
            webRequest.getBaseResponsePojo();

            ((MyApplication) getApplication()).stopLocationService();

            return true;
        }
        return false;
    }


    private void handleDriverLocationResponse(WebRequest webRequest) {
        // The location reply carries the driver profile. Only the home-enable flag and its created
        // value are copied onto the stored user.
        UserResponseModel userResponseModel = webRequest.getResponsePojo(UserResponseModel.class);
        if (userResponseModel != null && userResponseModel.getData() != null) {
            UserModel receivedUserModel = userResponseModel.getData();
            UserModel userModel = ((MyApplication) getApplication()).getUserModel();
            if (userModel != null) {
                // The profile is saved only when the flag changed, which avoids a profile write on
                // every location reply.
                if (!userModel.getHome_enable().equals(receivedUserModel.getHome_enable())) {
                    userModel.setHome_enable(receivedUserModel.getHome_enable());
                    userModel.setHome_enable_created(receivedUserModel.getHome_enable_created());
                    ((MyApplication) getApplication()).updateDriverProfile(userModel);
                }
            }
        }

    }

    //region ===========================================================================Location

    public void updateLocationToServer(Location location, String bookingIds, TollModel tollModel) {
        // Fixes with a reported accuracy worse than 200 m are dropped, a looser limit than the 35
        // m used for routes and Pusher. Fixes with no accuracy value pass.
        if (location == null) {
            return;
        }
        if (location.hasAccuracy() && (location.getAccuracy() < 0 || location.getAccuracy() > 200)) {
            return;
        }
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel == null) {
            return;
        }
        DriverLocationRequestModel requestModel = new DriverLocationRequestModel();
        requestModel.latitude = location.getLatitude();
        requestModel.longitude = location.getLongitude();
        // With no started booking the server receives "0", e.g. an empty list gives "0" and
        // "12,15" is sent as is.
        requestModel.booking_id = bookingIds.length() == 0 ? "0" : bookingIds;
        // Zero means no toll was matched for this fix.
        requestModel.paid_toll_id = tollModel == null ? 0 : tollModel.getId();
        TaxiModel onlineTaxi = userModel.getOnlineTaxi();

        requestModel.vehicle_type_id = onlineTaxi != null ? onlineTaxi.getVehicle_type_id() : 0;
        webRequestHelper.updateDriverLocation(requestModel, this);
        // Marks the time of sending, so the 50-second throttle counts from this request even if it
        // later fails.
        lastLocationUpdateTimeOnServer = System.currentTimeMillis();
    }

    /**
     * The last route point actually saved, with its time; saveTravelRoute measures distance and
     * elapsed time against these.
     */
    private Location lastRouteLocation;
    private long lastRouteLocationTime;
    /**
     * The last location actually published on Pusher, with its time, kept apart from the route
     * values so each path filters on its own.
     */
    private Location lastPusherLocation;
    private long lastPusherLocationTime;

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        lastUpdatedLocation = location;
        String runningBookings = getRunningBookings();
        TollModel tollModel = null;
        // Toll lookup happens only during a started booking, so route rows and server updates
        // carry a toll id only while on a trip.
        if (runningBookings != null && runningBookings.trim().length() > 0) {
            tollModel = getTollModel(location);
        }
        // The route is saved and Pusher is updated on every fix, each with its own filter, while
        // the server call is throttled on its own.
        saveTravelRoute(location, runningBookings, tollModel);
        updateOnPusher(location);

        if (needLocationUpdateToServer()) {
            updateLocationToServer(location, runningBookings, tollModel);
        }
    }

    public TollModel getTollModel(Location location) {
        // Returns whatever the toll helper matches for this location, or null when there is no
        // match. Callers treat null as no toll.
        return ((MyApplication) getApplication()).getTollHelper().getTollModelFromLocation(location);
    }

    public String getRunningBookings() {
        Collection<BookCabModel> runningBookings = ((MyApplication) getApplication()).getRunningBookings();
        StringBuilder stringBuilder = new StringBuilder();
        // Builds a comma-separated list of started bookings only. For example, started 12 and 15
        // plus unstarted 20 give "12,15", and no started booking gives "".
        for (BookCabModel bookCabModel : runningBookings) {
            if (bookCabModel.isBookingStarted()) {
                if (stringBuilder.length() == 0) {
                    stringBuilder.append(bookCabModel.getBooking_id());
                } else {
                    stringBuilder.append(",");
                    stringBuilder.append(bookCabModel.getBooking_id());
                }
            }
        }
        return stringBuilder.toString();
    }

    private boolean needLocationUpdateToServer() {
        // The first fix after start always goes to the server.
        if (lastLocationUpdateTimeOnServer == 0) {
            return true;
        }
        // With no started booking, updates go at most every 50 s, e.g. 30 s after the last send
        // returns false and 55 s returns true. During a trip every fix is sent.
        if (!((MyApplication) getApplication()).isAnyRunningBookingStart()) {
            if ((System.currentTimeMillis() - lastLocationUpdateTimeOnServer) < 50000L) {
                return false;
            }
        }

        return true;
    }

    /**
     * One distance matrix handler per booking id, created lazily and kept for the life of the
     * service, so each booking's request can be cancelled separately.
     */
    private Map<Long, DistanceMatrixHandler> distanceMatrixHandlers;

    private void saveTravelRoute(Location location, String bookingIdList, TollModel tollModel) {
        if (bookingIdList == null || bookingIdList.trim().length() == 0) {
            return;
        }
        if (((MyApplication) getApplication()).getUserModel() == null) {
            return;
        }
        Location lastLocation = lastRouteLocation;
        Calendar calendar = Calendar.getInstance();
        if (lastLocation != null) {
            float distance = lastLocation.distanceTo(location);
            // Movement under 5 m since the last saved point is ignored. This check runs before the
            // accuracy check, so the distance is taken from a possibly inaccurate fix.
            if (distance < 5) {
                return;
            }
            // Treats a jump of 1000 m or more as suspect until 60 s have passed. For example, 1200
            // m after 30 s is dropped, while 1200 m after 70 s is saved.
            if (distance >= 1000) {
                if (calendar.getTimeInMillis() - lastRouteLocationTime < TIME_INTERVAL) {
                    return;
                }
            }
        }
        if (location.hasAccuracy() && (location.getAccuracy() < 0 || location.getAccuracy() > 35)) {
            return;
        }
        // The same point is written once per started booking. Every element is parsed as a long,
        // which relies on getRunningBookings producing only numeric ids.
        String[] bookingIdArray = bookingIdList.split(",");
        for (String bookingId : bookingIdArray) {
            TravelRouteModel travelRouteModel = new TravelRouteModel();
            travelRouteModel.booking_id = Long.parseLong(bookingId);
            travelRouteModel.latitude = location.getLatitude();
            travelRouteModel.longitude = location.getLongitude();
            if (tollModel != null) {
                travelRouteModel.toll_id = tollModel.getId();
            }
            TravelRouteTable.getInstance().addToTravelRoutes(travelRouteModel);
        }


        // These are updated only after the rows are written, so rejected fixes never move the
        // reference point.
        lastRouteLocationTime = calendar.getTimeInMillis();
        lastRouteLocation = location;
    }


    private void updateOnPusher(Location location) {
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel == null) {
            return;
        }
        Location lastLocation = lastPusherLocation;
        Calendar calendar = Calendar.getInstance();

        if (lastLocation != null) {
            float distance = lastLocation.distanceTo(location);
            if (distance < 5) {
                return;
            }
            if (distance >= 1000) {
                if (calendar.getTimeInMillis() - lastPusherLocationTime < TIME_INTERVAL) {
                    return;
                }
            }
        }
        // Fixes worse than 35 m are not published and also skip the ETA step, which applies the
        // same limit again.
        if (location.hasAccuracy() && (location.getAccuracy() < 0 || location.getAccuracy() > 35)) {
            printLog("updateOnPusher: accuracy: "+location.getAccuracy());
            return;
        }
        // Recorded before publishing, so the next fix is measured from this one whether or not the
        // publish succeeds.
        lastPusherLocation = location;
        lastPusherLocationTime = calendar.getTimeInMillis();
        PusherLocationModel pusherLocationModel = new PusherLocationModel();
        pusherLocationModel.latitude = location.getLatitude();
        pusherLocationModel.longitude = location.getLongitude();
        pusherLocationModel.accuracy = location.getAccuracy();
        pusherLocationModel.user_id = userModel.getDriver_id();
        PusherHandler.getInstance().publishMessageOnPrivateChannel(userModel.getPusherChannelName(), userModel.getPusherLocationEventName(), pusherLocationModel);

        // ETA requests are made only for fixes that passed the distance and accuracy checks above.
        getDistanceAndTime(location);//publish all running booking eta on pusher
    }

    /**
     * Check Location setting
     */
    public Task<LocationSettingsResponse> checkLocationSetting() {
        // Returns null when the Google API client is missing or not connected, so callers must
        // check for null before using the task.
        GoogleApiClientHelper googleApiClientHelper = this.getGoogleApiClientHelper();
        if (googleApiClientHelper != null && googleApiClientHelper.isConnected()) {
            LocationRequest locationRequest = googleApiClientHelper.getmLocationRequest();
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // Asks Play services to always show the enable-location dialog when the settings check
            // fails.
            builder.setAlwaysShow(true);
            return LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        }
        return null;
    }

    /**
     * get distance from source to destination
     */

    public void getDistanceAndTime(Location location) {
        if (location.hasAccuracy() && (location.getAccuracy() < 0 || location.getAccuracy() > 35)) {
            return;
        }
        // Created on first use, not in onCreate.
        if (distanceMatrixHandlers == null) {
            distanceMatrixHandlers = new HashMap<>();
        }
        Collection<BookCabModel> runningBookings = ((MyApplication) getApplication()).getRunningBookings();

        LatLng[] origins = {new LatLng(location.getLatitude(), location.getLongitude())};
        // Before a booking starts the ETA is toward the pickup; after it starts, toward the drop.
        // A started booking with no drop address keeps destinations null.
        for (final BookCabModel bookCabModel : runningBookings) {
            LatLng[] destinations = null;
            if (bookCabModel.isBookingStarted()) {
                if (bookCabModel.hasDropAddress()) {
                    destinations = new LatLng[]{bookCabModel.getDropLatLng()};
                }
            } else {
                destinations = new LatLng[]{bookCabModel.getPickupLatLng()};
            }
            DistanceMatrixHandler distanceMatrixHandler = distanceMatrixHandlers.get(bookCabModel.getBooking_id());
            if (distanceMatrixHandler == null) {
                distanceMatrixHandler = new DistanceMatrixHandler(this);
                distanceMatrixHandlers.put(bookCabModel.getBooking_id(), distanceMatrixHandler);
            }
            // Cancels the booking's previous request so an older, slower reply does not override a
            // newer position.
            distanceMatrixHandler.cancelPreviousRequest();


            // An IllegalArgumentException from the handler is swallowed so the loop still goes on
            // to the remaining bookings.
            try {
                distanceMatrixHandler.getDistanceAndTime(origins, destinations, new DistanceMatrixHandler.DistanceMatrixListener() {
                    @Override
                    public void onDistanceMatrixRequestStart() {

                    }

                    @Override
                    public void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> distanceMatrixModels) {
                        // Only the first model is published, but the whole list is passed to the
                        // application listeners once the booking id has been set on that first
                        // model.
                        if (distanceMatrixModels != null && distanceMatrixModels.size() > 0) {
                            DistanceMatrixModel distanceMatrixModel = distanceMatrixModels.get(0);

                            updateEtaOnPusher(distanceMatrixModel, bookCabModel);
                            distanceMatrixModel.setBooking_id(bookCabModel.getBooking_id());
                            ((MyApplication) getApplication()).triggerDistanceMatrixListener(distanceMatrixModels);
                        }
                    }
                });
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    /**
     * Publishes the first matrix result for one booking, tagged with the driver and booking ids.
     */
    private void updateEtaOnPusher(DistanceMatrixModel distanceMatrixModel, BookCabModel bookCabModel) {
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel == null || bookCabModel == null) {
            return;
        }
        PusherEtaModel pusherEtaModel = new PusherEtaModel();
        pusherEtaModel.latitude = distanceMatrixModel.getLatLng().latitude;
        pusherEtaModel.longitude = distanceMatrixModel.getLatLng().longitude;
        pusherEtaModel.user_id = userModel.getDriver_id();
        pusherEtaModel.booking_id = bookCabModel.getBooking_id();
        pusherEtaModel.eta = distanceMatrixModel;
        // The event name depends on whether the booking has started, so pickup and drop ETAs go
        // out as different events on the same channel.
        PusherHandler.getInstance().publishMessageOnPrivateChannel(userModel.getPusherChannelName(), userModel.getPusherEtaEventName(bookCabModel.isBookingStarted()), pusherEtaModel);
    }

    //endregion ======================================================================================

}
