/*
 * Wires a SupportMapFragment to a location feed: onCreateView requests the map, onMapReady
 * installs the camera-idle listener and places the camera, and the helper's listener stores each
 * fix and tries settleMap. isMapSattled makes settling happen at most once per map and is reset in
 * onMapReady and onDestroyView, so a recreated view settles again. Camera-idle events report the
 * centre and, after settling, request an address through the helper, with cameraIdleCount
 * discarding replies that are no longer the latest. Padding and a fitted bound are kept in fields
 * so they can be applied again.
 */
package com.torvenex;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.renleto.AddressFetchModel;
import com.renleto.AddressResultReceiver;
import com.utilities.GoogleApiClientHelper;

/**
 * Map fragment that follows the device location given by a GoogleApiClientHelper. The camera starts at
 * DEFAULT_CAMERA_LATITUDE/LONGITUDE; once the map is ready and the first fix is known the map is
 * "settled": the camera moves to the fix and onLocationAvailable runs, once per map.
 * When the camera comes to rest the listener gets its centre, and then the address there.
 */
public class GoogleMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    /**
     * Zoom 12 for the default view, 16 around a fix; camera animations last 500 ms.
     */
    private static final float DEFAULT_CAMERA_ZOOM = 12f;
    private static final float CURRENT_LOCATION_ZOOM = 16f;
    private static final int CAMERA_ANIMATION_MS = 500;

    /**
     * Public and read only in onMapReady, so they must be set before the map is ready; left unset
     * they are 0, putting the first camera at 0,0.
     */
    public double DEFAULT_CAMERA_LATITUDE;
    public double DEFAULT_CAMERA_LONGITUDE;

    private GoogleMap googleMap;
    private GoogleApiClientHelper googleApiClientHelper;
    private GoogleMapListener googleMapListener;
    /**
     * Not cleared in onDestroyView, so a recreated map can settle straight from the last fix
     * without waiting for a new one.
     */
    private Location realCurrentLocation;
    private boolean isMapSattled;
    private LatLngBounds currentBound;
    private int currentBoundPadding;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * Incremented once per address request; a reply is passed on only if the count has not moved
     * since its request.
     */
    private int cameraIdleCount;
    /**
     * Main-thread handler for the posted settle and for address replies; clearing it in
     * onDestroyView drops both.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Every fix updates the stored location, but settleMap returns at once after the first settle,
     * so later fixes do not move the camera.
     */
    private LocationListener currentLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            realCurrentLocation = location;
            settleMap();
        }
    };

    public interface GoogleMapListener {
        void onCameraIdeal(Location location);

        void onLocationAvailable(Location location);

        void onLocationSelected(AddressFetchModel addressFetchModel);
    }

    public void setGoogleMapListener(GoogleMapListener listener) {
        this.googleMapListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs on every view creation, so a map created for a new view gets onMapReady and its
        // listeners again.
        getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A new map instance has not been moved to the fix yet, so it must settle again.
        isMapSattled = false;
        // Applies padding stored by setMapPadding, which may have been set before any map existed.
        googleMap.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                onCameraIdleChanged();
            }
        });
        // The default view is shown first; camera-idle events before settling still report the
        // centre but skip the address lookup.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_CAMERA_LATITUDE, DEFAULT_CAMERA_LONGITUDE), DEFAULT_CAMERA_ZOOM));
        // Settling is posted so that a subclass's own onMapReady work finishes before
        // onLocationAvailable runs, even when the fix is already known.
        handler.post(new Runnable() {
            @Override
            public void run() {
                settleMap();
            }
        });
    }

    private void settleMap() {
        // Map, fix and activity must all exist; whichever arrives last (the posted run from
        // onMapReady or a location update) performs the settle.
        if (isMapSattled || googleMap == null || realCurrentLocation == null || getActivity() == null) {
            return;
        }
        // Set before moving the camera so any further call, from either path, returns at the
        // guard.
        isMapSattled = true;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getRealCurrentLatLng(), CURRENT_LOCATION_ZOOM));
        // Public so a subclass can override it; the base version only forwards to the listener.
        onLocationAvailable(realCurrentLocation);
    }

    public void onLocationAvailable(Location location) {
        if (googleMapListener != null) {
            googleMapListener.onLocationAvailable(location);
        }
    }

    private void onCameraIdleChanged() {
        if (googleMap == null || googleMapListener == null) {
            return;
        }
        LatLng target = googleMap.getCameraPosition().target;
        // Only latitude and longitude are set; the "map" provider marks it as a camera position,
        // not a device fix.
        Location location = new Location("map");
        location.setLatitude(target.latitude);
        location.setLongitude(target.longitude);
        googleMapListener.onCameraIdeal(location);

        // Addresses are looked up only once the map shows the device's surroundings; only the one for the
        // latest resting place is passed on.
        if (!isMapSattled || googleApiClientHelper == null || getContext() == null) {
            return;
        }
        // Example: rest A takes count 1, rest B takes count 2; when A's reply arrives, 1 differs
        // from 2 and it is dropped, and only B's reply reaches the listener.
        final int idleCount = ++cameraIdleCount;
        // The receiver delivers through the main-thread handler, so the count is compared on the
        // same thread that increments it.
        googleApiClientHelper.fetchLocationAddress(location, new AddressResultReceiver(getContext(), handler) {
            @Override
            public void onAddressFetch(boolean isSuccess, AddressFetchModel addressFetchModel) {
                // Failed lookups are not forwarded; the listener simply hears nothing for that
                // rest.
                if (isSuccess && idleCount == cameraIdleCount && googleMapListener != null) {
                    googleMapListener.onLocationSelected(addressFetchModel);
                }
            }
        });
    }

    /**
     * Location updates come from the helper, which belongs to the bound location service.
     */
    public void setGoogleApiClientHelper(GoogleApiClientHelper googleApiClientHelper) {
        // Setting the same helper again is a no-op, which avoids removing and re-adding the
        // listener and the replay of the current fix that re-adding triggers.
        if (this.googleApiClientHelper == googleApiClientHelper) {
            return;
        }
        if (this.googleApiClientHelper != null) {
            // Detaches from the old helper so it stops calling this fragment.
            this.googleApiClientHelper.removeLocationListener(currentLocationListener);
        }
        this.googleApiClientHelper = googleApiClientHelper;
        if (googleApiClientHelper != null) {
            // If the helper already has a fix it posts it to the new listener, so the map can
            // settle without waiting for the next update.
            googleApiClientHelper.addLocationListener(currentLocationListener);
        }
    }

    @Override
    public void onDestroyView() {
        // With the map gone, the null checks make later calls and callbacks do nothing until a new
        // map is ready.
        googleMap = null;
        isMapSattled = false;
        // Cancels a pending settle and any address replies posted to this handler but not yet run.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Unregisters from the helper so the detached fragment no longer receives fixes.
        setGoogleApiClientHelper(null);
        super.onDetach();
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public boolean isMapSattled() {
        return isMapSattled;
    }

    public Location getRealCurrentLocation() {
        return realCurrentLocation;
    }

    public LatLng getRealCurrentLatLng() {
        // Null until the first fix arrives.
        if (realCurrentLocation == null) {
            return null;
        }
        return new LatLng(realCurrentLocation.getLatitude(), realCurrentLocation.getLongitude());
    }

    public void goToRealCurrentLocation() {
        LatLng latLng = getRealCurrentLatLng();
        if (latLng == null) {
            return;
        }
        // Clearing the bound stops a later padding change from refitting it and pulling the camera
        // away from the device.
        clearBound();
        goToLatLng(latLng);
    }

    public void goToLatLng(LatLng latLng) {
        if (googleMap == null || latLng == null) {
            return;
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, CURRENT_LOCATION_ZOOM), CAMERA_ANIMATION_MS, null);
    }

    /**
     * The bound is kept, so a later padding change fits it again.
     */
    public void updateMapWithBound(LatLngBounds bound, int padding) {
        // Stored before the null checks so updateMapPaddingChange can fit it later; passing null
        // clears it.
        currentBound = bound;
        currentBoundPadding = padding;
        if (googleMap == null || bound == null) {
            return;
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bound, padding), CAMERA_ANIMATION_MS, null);
    }

    public void clearBound() {
        currentBound = null;
    }

    /**
     * Takes effect with updateMapPaddingChange.
     */
    public void setMapPadding(int left, int top, int right, int bottom) {
        // Also read by onMapReady, so values set before the map exists apply to it when it
        // arrives.
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void updateMapPaddingChange() {
        if (googleMap == null) {
            return;
        }
        googleMap.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // The bound is refitted after the new padding so it fits the area that is now visible.
        if (currentBound != null) {
            updateMapWithBound(currentBound, currentBoundPadding);
        }
    }
}
