/*
 * Shows the driver's map and keeps it in step with a bound location service. Binding starts when
 * the view is created. On connect, the service's API client helper goes to the superclass, and a
 * location-settings prompt appears if GPS is off. While resumed, a provider-change broadcast
 * triggers the same settings check, delayed through a handler. Location callbacks move a custom
 * dot with an accuracy circle. Callers add, update or remove markers and overlays by string id.
 * Route fetches run through MapRouteHandler, whose start and end callbacks show a progress dialog
 * and then draw polylines and fit the camera.
 */
package com.driver.appbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torvenex.GoogleMapFragment;
import com.driver.R;
import com.driver.locationservice.AppBaseLocationservice;
import com.driver.ui.MyApplication;
import com.driver.ui.utilities.MapRouteHandler;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.models.DeviceScreenModel;
import com.utilities.GoogleApiClientHelper;
import com.utilities.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppBaseMapFragment extends GoogleMapFragment implements LocationListener, MapRouteHandler.MapRouteListener {
    /**
     * Set true in onServiceConnected and false on disconnect or unBindLocationService; it guards
     * unbindService so a second unbind is skipped.
     */
    private boolean isServiceBound = false;

    /**
     * Null until onServiceConnected runs, so code that reaches the service checks for null first
     * or catches the failure.
     */
    private AppBaseLocationservice locationservice;

    public boolean isServiceBound() {
        return isServiceBound;
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    /**
     * Passed to MyApplication.startLocationService. The order on connect is: take the service from
     * the binder, drop its foreground notification, mark bound, share its helper, subscribe, then
     * check GPS.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppBaseLocationservice.LocationBinder mlocbinder = (AppBaseLocationservice.LocationBinder) service;
            locationservice = mlocbinder.getLocationService();
            locationservice.removeForegroundNotification();
            isServiceBound = true;

            // Hands the service's own helper to the superclass, and getGoogleApiClientHelper later
            // reads it back from the service.
            setGoogleApiClientHelper(locationservice.getGoogleApiClientHelper());

            locationservice.subscribeMyPusherChannel();

            // The check is started only here or later, because gpsRunnable does nothing while
            // locationservice is still null.
            if (!Utils.isGpsProviderEnabled(getActivity()))
                checkLocationSetting();
        }
    };


    //////////////////// start Location Setting
    public static final int REQUEST_CHECK_SETTINGS = 1000;

    /**
     * Acts only on RESOLUTION_REQUIRED, asking the user to enable location; the outcome returns to
     * the activity under REQUEST_CHECK_SETTINGS. Success and every other status code are left
     * alone.
     */
    OnCompleteListener<LocationSettingsResponse> onCompleteListener = new OnCompleteListener<LocationSettingsResponse>() {
        @Override
        public void onComplete(Task<LocationSettingsResponse> task) {
            try {
                // getResult throws ApiException when the settings are not satisfied; on success
                // the response itself is not used.
                LocationSettingsResponse response = task.getResult(ApiException.class);
            } catch (ApiException ex) {
                switch (ex.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // In Play services, exceptions with RESOLUTION_REQUIRED are resolvable,
                        // which makes this cast hold.
                        ResolvableApiException resolvableApiException = (ResolvableApiException) ex;
                        try {
                            // Ask the user to turn on location
                            if (!Utils.isGpsProviderEnabled(getActivity()) && getActivity() != null)
                                resolvableApiException.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e2) {
                            e2.printStackTrace();
                        }
                        break;
                }
            }
        }
    };
    /**
     * Created with the fragment, so the delayed runnable runs on the thread that built the
     * fragment, normally the main thread.
     */
    Handler gpsCheckHandler = new Handler();
    /**
     * Asks the service for a settings check and attaches onCompleteListener to its task; it is
     * skipped if the service is not bound yet.
     */
    Runnable gpsRunnable = new Runnable() {
        @Override
        public void run() {
            if (locationservice != null)
                locationservice.checkLocationSetting().addOnCompleteListener(onCompleteListener);
        }
    };

    private static final String LOCATION_BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    /**
     * Fires when location providers change, and prompts only when the GPS provider is now off, not
     * when it was just turned on.
     */
    private BroadcastReceiver gpsStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LOCATION_BROADCAST_ACTION)) {
                if (!Utils.isGpsProviderEnabled(getActivity())) {
                    checkLocationSetting();
                }
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so the receiver is only active while the
     * fragment is resumed.
     */
    private void registerGpsStateReceiver() {
        if (gpsStateReceiver != null)
            getActivity().registerReceiver(gpsStateReceiver, new IntentFilter(LOCATION_BROADCAST_ACTION));
    }

    private void unRegisterGpsStateReceiver() {
        if (gpsStateReceiver != null)
            getActivity().unregisterReceiver(gpsStateReceiver);
    }
    //////////////////// end Location Setting

    private int circle_center_color, circle_edge_color;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once here, and getAccuracyCircle uses them for its gradient, so the circle must be
        // built after onCreateView.
        circle_center_color = getResources().getColor(R.color.map_my_location_color);
        circle_edge_color = getResources().getColor(R.color.map_my_location_acc_color);

        // Binding starts before the superclass builds the map view, so the service may connect
        // before or after onMapReady.
        bindLocationService();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks here only if already bound; on the first resume the check comes from
        // onServiceConnected instead.
        if (locationservice != null && !Utils.isGpsProviderEnabled(getActivity()))
            checkLocationSetting();

        registerGpsStateReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterGpsStateReceiver();
    }

    /**
     * Drops any pending check before posting a new one, so triggers within 500 ms collapse into
     * one settings request. For example, calls at 0 ms and 300 ms give a single run at 800 ms.
     */
    private void checkLocationSetting() {
        gpsCheckHandler.removeCallbacks(gpsRunnable);
        gpsCheckHandler.postDelayed(gpsRunnable, 500);
    }

    //*** START Bind/Unbind Service ***//
    public void unBindLocationService() {
        // The flag is cleared by hand because onServiceDisconnected is not called for a deliberate
        // unbind.
        if (isServiceBound) {
            getActivity().getApplication().unbindService(serviceConnection);
            isServiceBound = false;
        }
    }

    public void bindLocationService() {
        // With no activity there is no Application to start the service from, so binding is
        // skipped without error.
        if (getActivity()==null){
            return;
        }
        ((MyApplication) getActivity().getApplication()).startLocationService(serviceConnection);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on attach, before the superclass sets up the map, so the default camera starts at
        // these coordinates.
        this.DEFAULT_CAMERA_LATITUDE = 28.704059;// delhi
        this.DEFAULT_CAMERA_LONGITUDE = 77.102490;// delhi
        // A new route handler is made on each attach, bound to that activity.
        mapRouteHandler = new MapRouteHandler(activity);
    }

    @Override
    public void onDetach() {
        // The listener is removed before unbinding so the shared helper stops calling back into a
        // detached fragment.
        if (locationservice != null)
            locationservice.getGoogleApiClientHelper().removeLocationListener(this);

        unBindLocationService();
        dismissProgressBar();
        super.onDetach();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The dialog cannot be cancelled and stays until onLocationAvailable dismisses it on the
        // first fix.
        displayProgressBar(false, "Please Wait...\nGetting GPS Location");
    }

    @Override
    public void onLocationAvailable(Location currentLocation) {
        super.onLocationAvailable(currentLocation);
        dismissProgressBar();
        addOrUpdateCurrentLocationMarker();
        try {
            // Registers for ongoing updates that arrive in onLocationChanged; if the service is
            // not bound, the NullPointerException is caught and printed.
            locationservice.getGoogleApiClientHelper().addLocationListener(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the caller's id for each marker so addMarker can update an existing marker rather than
     * add a duplicate.
     */
    private Map<String, Marker> markerMap = new HashMap<>();

    /**
     * Returns null before the map is ready. An id already seen updates that marker in place; a new
     * id adds one and records it. anchor needs at least two entries, x then y as fractions of the
     * icon.
     */
    public Marker addMarker(String marker_id, LatLng position, BitmapDescriptor icon, boolean isFlat, float[] anchor) {
        if (getGoogleMap() == null)
            return null;
        Marker marker;
        if (markerMap.containsKey(marker_id)) {
            marker = markerMap.get(marker_id);
            marker.setPosition(position);
            marker.setIcon(icon);
            marker.setFlat(isFlat);
            marker.setAnchor(anchor[0], anchor[1]);
            // Makes visible again a marker a caller may have hidden through the marker map.
            marker.setVisible(true);
        } else {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position);
            markerOptions.icon(icon);
            markerOptions.anchor(anchor[0], anchor[1]);
            markerOptions.flat(isFlat);
            marker = getGoogleMap().addMarker(markerOptions);
            markerMap.put(marker_id, marker);
        }
        return marker;
    }

    public Map<String, Marker> getMarkerMap() {
        return markerMap;
    }

    /**
     * The same id-keyed reuse as markerMap, applied to ground overlays.
     */
    private Map<String, GroundOverlay> groundOverlayMap = new HashMap<>();

    /**
     * The width and height for GroundOverlayOptions are in meters on the ground, not pixels. The
     * centered 0.5 anchor is set only when the overlay is created.
     */
    public GroundOverlay addGroundOverlay(String overlay_id, LatLng position, float width, float height, BitmapDescriptor icon) {
        if (getGoogleMap() == null)
            return null;
        GroundOverlay groundOverlay;
        if (groundOverlayMap.containsKey(overlay_id)) {
            groundOverlay = groundOverlayMap.get(overlay_id);
            groundOverlay.setPosition(position);
            groundOverlay.setDimensions(width, height);
            groundOverlay.setImage(icon);
            groundOverlay.setVisible(true);
        } else {
            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
            groundOverlayOptions.position(position, width, height);
            groundOverlayOptions.image(icon);
            groundOverlayOptions.anchor(0.5f, 0.5f);

            groundOverlay = getGoogleMap().addGroundOverlay(groundOverlayOptions);
            groundOverlayMap.put(overlay_id, groundOverlay);
        }
        return groundOverlay;
    }

    /**
     * Removes the marker from the map and forgets its id; an unknown id is ignored.
     */
    public void removeMarker(String id) {
        if (markerMap.containsKey(id)) {
            markerMap.get(id).remove();
            markerMap.remove(id);
        }
    }

    /**
     * Does the same for ground overlays: removes the overlay and forgets its id, ignoring unknown
     * ids.
     */
    public void removeGroundOverlay(String id) {
        if (groundOverlayMap.containsKey(id)) {
            groundOverlayMap.get(id).remove();
            groundOverlayMap.remove(id);
        }
    }

    /**
     * Clears only what the id maps track, plus the route polyline. The current-location dot and
     * accuracy circle are kept in separate fields, so they survive.
     */
    public void clearMap() {
        if (getGoogleMap() == null)
            return;

        if (markerMap != null && markerMap.size() > 0) {
            for (Marker marker : markerMap.values()) {
                marker.remove();
            }
            markerMap.clear();
        }

        if (groundOverlayMap != null && groundOverlayMap.size() > 0) {
            for (GroundOverlay groundOverlay : groundOverlayMap.values()) {
                groundOverlay.remove();
            }
            groundOverlayMap.clear();
        }

        if (mapRouteHandler != null) {
            mapRouteHandler.removePreviousPolyLine();
        }
    }

    //** START Custom Location Marker **//
    private Marker my_location_marker;
    /**
     * Created in the same branch as my_location_marker, so a non-null marker means this overlay is
     * non-null too, as the update branch assumes.
     */
    private GroundOverlay my_location_overlay;

    /**
     * Reads the superclass's real current location, not an argument. The circle is twice the
     * accuracy wide: accuracy 15 m gives a 30 m overlay, a 15 m radius. Z-indices 9 and 10 keep
     * the dot above the circle.
     */
    public void addOrUpdateCurrentLocationMarker() {
        if (getGoogleMap() == null)
            return;

        Location currentLocation = getRealCurrentLocation();
        if (currentLocation == null)
            return;

        LatLng position = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        if (my_location_marker != null) {
            my_location_marker.setPosition(position);

            my_location_overlay.setPosition(position);
            // The single-argument setDimensions keeps the image's aspect ratio, and the bitmap is
            // square, so the circle stays round.
            my_location_overlay.setDimensions(currentLocation.getAccuracy() * 2);
        } else {
            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
            groundOverlayOptions.position(position, currentLocation.getAccuracy() * 2);
            // The map scales this bitmap to the width in meters, so its pixel size affects only
            // sharpness.
            Bitmap icon = getAccuracyCircle();
            groundOverlayOptions.image(BitmapDescriptorFactory.fromBitmap(icon));
            groundOverlayOptions.anchor(0.5f, 0.5f);
            my_location_overlay = getGoogleMap().addGroundOverlay(groundOverlayOptions);
            my_location_overlay.setZIndex(9f);


            Bitmap currentMarkerIcon = getMyCustomMarker();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(currentMarkerIcon));
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.flat(true);
            my_location_marker = getGoogleMap().addMarker(markerOptions);
            my_location_marker.setZIndex(10f);
        }
    }

    /**
     * Draws the dot drawable into a bitmap one pixel larger than dp20 on each side. For markerSize
     * 40 the bitmap is 41×41 and the bounds run from 0 to 40. Any exception, such as a missing
     * activity, returns null.
     */
    public Bitmap getMyCustomMarker() {
        try {
            int markerSize = getActivity().getResources().getDimensionPixelSize(R.dimen.dp20);
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.location_marker_dot);
            RectF location_marker = new RectF(0, 0, markerSize + 1, markerSize + 1);
            drawable.setBounds((int) (location_marker.centerX() - markerSize * 0.5), (int) (location_marker.centerY() - markerSize * 0.5),
                    (int) (location_marker.centerX() + markerSize * 0.5), (int) (location_marker.centerY() + markerSize * 0.5));
            Bitmap bitmap;
            // createBitmap with DisplayMetrics exists from API 17 and sets the bitmap density from
            // those metrics; older devices use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                bitmap = Bitmap.createBitmap(DeviceScreenModel.getInstance().getDisplayMetrics(),
                        (int) location_marker.width(), (int) location_marker.height(), Bitmap.Config.ARGB_8888);
            else
                bitmap = Bitmap.createBitmap((int) location_marker.width(), (int) location_marker.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Fills a dp150 square bitmap with a circle whose radial gradient runs from
     * circle_center_color at the middle to circle_edge_color at the rim. MIRROR mode affects only
     * points beyond the radius, which are not drawn.
     */
    public Bitmap getAccuracyCircle() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(-3654546);
        paint.setStyle(Paint.Style.FILL);

        int location_acc_size = getActivity().getResources().getDimensionPixelSize(R.dimen.dp150);
        RectF location_acc_cirle = new RectF(0, 0, location_acc_size,
                location_acc_size);

        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            bitmap = Bitmap.createBitmap(DeviceScreenModel.getInstance().getDisplayMetrics(),
                    (int) location_acc_cirle.width(), (int) location_acc_cirle.height(), Bitmap.Config.ARGB_8888);
        else
            bitmap = Bitmap.createBitmap((int) location_acc_cirle.width(), (int) location_acc_cirle.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Shader shader = new RadialGradient(location_acc_cirle.centerX(), location_acc_cirle.centerY(),
                location_acc_cirle.width() * 0.5f, circle_center_color, circle_edge_color, Shader.TileMode.MIRROR);

        paint.setShader(shader);
        canvas.drawCircle(location_acc_cirle.centerX(), location_acc_cirle.centerY(), location_acc_cirle.width() * 0.5f, paint);

        return bitmap;
    }
    //** END Custom Location Marker **//

    @Override
    public void onLocationChanged(Location location) {
        // Ignores the passed location and redraws from the superclass's current location.
        addOrUpdateCurrentLocationMarker();
    }

    //*** END Bind/Unbind Service ***//
    public AppBaseLocationservice getLocationservice() {
        return locationservice;
    }

    /**
     * Returns null until the service is bound.
     */
    public GoogleApiClientHelper getGoogleApiClientHelper() {
        if (getLocationservice() != null) {
            return getLocationservice().getGoogleApiClientHelper();
        }
        return null;
    }

    //*** START Map Route ***//
    private MapRouteHandler mapRouteHandler;

    /**
     * Returns false when no route handler exists yet.
     */
    public boolean isNeedRouteFatchAgain(LatLng endLatLng) {
        return mapRouteHandler != null && mapRouteHandler.isNeedRouteFatchAgain(endLatLng);
    }

    public LatLng[] getHeadingPoint(LatLng locationPoint) {
        return mapRouteHandler != null ? mapRouteHandler.getHeadingPoint(locationPoint) : null;
    }

    /**
     * Null inputs or a missing handler skip the call. With no listener given, this fragment
     * handles the callbacks, so the fetch shows progress and draws when done.
     */
    public void drawRoute(LatLng currentLatLng, LatLng endLatLng, boolean isForAll, MapRouteHandler.MapRouteListener mapRouteListener) {
        if (mapRouteHandler == null || currentLatLng == null || endLatLng == null)
            return;

        int start_line_color = getResources().getColor(R.color.map_route_start_color);
        int end_line_color = -1;
        mapRouteHandler.drawRoute(currentLatLng, endLatLng, start_line_color, end_line_color, (mapRouteListener == null ? this : mapRouteListener), isForAll);
    }

    /**
     * Adds each prepared PolylineOptions to the map, tags the line with its points, and stores the
     * Polyline back under its options so the handler can reach the drawn lines.
     */
    private void drawPolylines() {
        GoogleMap googleMap = getGoogleMap();
        if (getActivity() == null || googleMap == null)
            return;

        LinkedHashMap<PolylineOptions, Polyline> polylineListMap = mapRouteHandler.getPolylineList();
        if (polylineListMap != null) {
            for (PolylineOptions options : polylineListMap.keySet()) {
                if (options == null)
                    continue;
                Polyline p = googleMap.addPolyline(options);
                p.setTag(options.getPoints());
                polylineListMap.put(options, p);
            }
        }

        // Camera choice: a route bound, extended to the current position, is fitted with dp20
        // padding. With no bound it centers on the current position. With neither, the camera is
        // left alone.
        LatLngBounds bound = mapRouteHandler.getBound();
        LatLng currentLatLng = getRealCurrentLatLng();
        if (bound != null) {
            if (currentLatLng != null)
                bound = bound.including(currentLatLng);
            updateMapWithBound(bound, getResources().getDimensionPixelSize(R.dimen.dp20));
        } else if (currentLatLng != null) {
            clearBound();
            goToLatLng(currentLatLng);
        }

        // Animation starts only after the lines exist on the map.
        mapRouteHandler.startAnim();
    }

    /**
     * An empty message makes the overload below hide the text view.
     */
    public void displayProgressBar(boolean isCancelable) {
        displayProgressBar(isCancelable, "");
    }

    //*** START Progress Bar ***//
    private Dialog alertDialogProgressBar;

    /**
     * Any earlier dialog is dismissed first, so at most one is shown. A null or blank msg hides
     * the text line.
     */
    public void displayProgressBar(boolean isCancelable, String msg) {
        dismissProgressBar();

        if (getActivity()==null){
            return;
        }

        alertDialogProgressBar = new Dialog(getActivity(), R.style.CustomAlertDialogStyle);
        alertDialogProgressBar.setCancelable(isCancelable);
        alertDialogProgressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogProgressBar.setContentView(R.layout.progress_dialog);
        TextView tv_msg = (TextView) alertDialogProgressBar.findViewById(R.id.tv_loader_msg);
        if (msg == null || msg.trim().isEmpty())
            tv_msg.setVisibility(View.GONE);
        else
            tv_msg.setText(msg);

        // A transparent window background leaves only the layout's content visible.
        alertDialogProgressBar.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        alertDialogProgressBar.show();
    }

    /**
     * Does nothing once detached, and also when no dialog is showing.
     */
    public void dismissProgressBar() {
        if (getActivity()==null){
            return;
        }
        if (alertDialogProgressBar != null && alertDialogProgressBar.isShowing())
            alertDialogProgressBar.dismiss();
    }
    //*** END Progress Bar ***//

    @Override
    public void onRouteFatchStart(boolean isForAll) {
        // A progress dialog is shown only for fetches flagged isForAll.
        if (isForAll)
            displayProgressBar(false);
    }

    @Override
    public void onRouteFatchEnd() {
        // The dialog is closed before drawPolylines adds the lines and moves the camera.
        dismissProgressBar();
        drawPolylines();
    }
}
