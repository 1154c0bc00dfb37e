/*
 * Starts high-accuracy fused updates as soon as it is built and routes each fix through
 * onNewLocation, which stores it, tells the service first and then each registered listener. The
 * listener list and current fix are shared with addLocationListener, whose replay and the updates
 * both run on the main looper. Lookup methods pack their inputs into an AddressFetchModel and
 * start RenleToService with an action formed from the package name; a missing input is answered
 * directly with code 201 instead. destroy stops updates, drops listeners and cancels pending
 * replays.
 */
package com.utilities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.norsano.LocationService;
import com.renleto.AddressFetchModel;
import com.renleto.AddressResultReceiver;
import com.renleto.LocationModelFull;
import com.renleto.RenleToService;

import java.util.ArrayList;
import java.util.List;

/**
 * Owned by the location service: receives fused location updates, hands each fix to the service and
 * then to the registered listeners, and starts RenleToService for address, place detail and distance
 * lookups whose results come back through an AddressResultReceiver.
 */
public class GoogleApiClientHelper {
    /**
     * Update every 5000 ms, no faster than every 2000 ms; 201 is the code AddressResultReceiver
     * treats as a failed request.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_UPDATE_INTERVAL = 2000;
    private static final int RESULT_FAILED = 201;

    private LocationService locationService;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest mLocationRequest;
    /**
     * A list kept free of duplicates by the contains check in addLocationListener.
     */
    private List<LocationListener> locationListeners = new ArrayList<>();
    /**
     * Null until a first update or last-known fix arrives.
     */
    private Location currentLocation;
    /**
     * True once the update request is registered; false after a SecurityException or destroy.
     */
    private boolean isConnected;
    private Handler handler = new Handler(Looper.getMainLooper());

    private LocationListener fusedLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }
    };

    public GoogleApiClientHelper(LocationService locationService) {
        this.locationService = locationService;
        mLocationRequest = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The client is tied to the service's context.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(locationService);
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        try {
            // Updates come on the main looper, the same thread that runs the posted replays to new
            // listeners.
            fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, fusedLocationListener, Looper.getMainLooper());
            // Set before the last-location request so its callback can check it.
            isConnected = true;
            // The last known fix stands in until the first update arrives.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A last-known fix is used only if no update has arrived yet, so a stale fix
                    // never overwrites a newer one, and only if destroy has not run in the
                    // meantime.
                    if (location != null && currentLocation == null && isConnected) {
                        onNewLocation(location);
                    }
                }
            });
        } catch (SecurityException e) {
            // Without the location permission there are no updates; the service is only started once it
            // has been granted.
            isConnected = false;
        }
    }

    private void onNewLocation(Location location) {
        currentLocation = location;
        locationService.onLocationChanged(location);
        // Iterates a copy so a listener that removes itself, or adds another, during the callback
        // does not break the loop with a ConcurrentModificationException.
        for (LocationListener listener : new ArrayList<>(locationListeners)) {
            listener.onLocationChanged(location);
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public LocationRequest getmLocationRequest() {
        return mLocationRequest;
    }

    /**
     * A listener added while a fix is already known gets that fix on the next turn of the main looper,
     * then every later one.
     */
    public void addLocationListener(final LocationListener listener) {
        // A listener already registered is not replayed the current fix a second time.
        if (locationListeners.contains(listener)) {
            return;
        }
        locationListeners.add(listener);
        if (currentLocation != null) {
            // The fix is captured now; the posted run delivers this value even if the field
            // changes before it runs.
            final Location location = currentLocation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped if the listener was removed before the post ran.
                    if (locationListeners.contains(listener)) {
                        listener.onLocationChanged(location);
                    }
                }
            });
        }
    }

    public void removeLocationListener(LocationListener listener) {
        locationListeners.remove(listener);
    }

    public void destroy() {
        isConnected = false;
        // After this, no fused updates, listeners or pending replays remain.
        fusedLocationProviderClient.removeLocationUpdates(fusedLocationListener);
        locationListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public void fetchCurrentAddress(AddressResultReceiver addressResultReceiver) {
        // Uses the last fix; before any fix this is null and the receiver gets a failure.
        fetchLocationAddress(currentLocation, addressResultReceiver);
    }

    public void fetchLocationAddress(Location location, AddressResultReceiver addressResultReceiver) {
        AddressFetchModel addressFetchModel = new AddressFetchModel();
        if (location == null) {
            // Answered directly without starting the service; the receiver sees code 201 and a
            // model with success false.
            deliverFailure(addressResultReceiver, addressFetchModel, "Current location not found");
            return;
        }
        addressFetchModel.setLocation(location);
        startRenleToService(RenleToService.ACTION_FETCH_ADDRESS, addressFetchModel, addressResultReceiver);
    }

    /**
     * Returns false, and starts nothing, for a prediction without a place id.
     */
    public boolean fetchPlaceDetail(LocationModelFull.LocationModel locationModel, AddressResultReceiver addressResultReceiver) {
        // Example: a place id of "  " trims to empty, so this returns false and the receiver is
        // never called.
        if (locationModel == null || locationModel.getPlaceId() == null || locationModel.getPlaceId().trim().isEmpty()) {
            return false;
        }
        AddressFetchModel addressFetchModel = new AddressFetchModel();
        addressFetchModel.setLocationModel(locationModel);
        startRenleToService(RenleToService.ACTION_PLACE_DETAIL, addressFetchModel, addressResultReceiver);
        return true;
    }

    public void callDistanceMatrix(Location startLocation, Location endLocation, AddressResultReceiver addressResultReceiver) {
        AddressFetchModel addressFetchModel = new AddressFetchModel();
        if (startLocation == null || endLocation == null) {
            deliverFailure(addressResultReceiver, addressFetchModel, "No data found for given location");
            return;
        }
        addressFetchModel.setLocation(startLocation);
        // location holds the start and location1 the end.
        addressFetchModel.setLocation1(endLocation);
        startRenleToService(RenleToService.ACTION_DISTANCE_MATRIX, addressFetchModel, addressResultReceiver);
    }

    private void startRenleToService(String action, AddressFetchModel addressFetchModel, AddressResultReceiver addressResultReceiver) {
        Intent intent = RenleToService.createIntent(locationService, addressResultReceiver, addressFetchModel);
        // The action is the package name followed by the constant, so the handling side must use
        // the same concatenation.
        intent.setAction(locationService.getPackageName() + action);
        locationService.startService(intent);
    }

    private void deliverFailure(AddressResultReceiver addressResultReceiver, AddressFetchModel addressFetchModel, String message) {
        addressFetchModel.setSuccess(false);
        addressFetchModel.setErrorMessage(message);
        Bundle bundle = new Bundle();
        bundle.putParcelable(RenleToService.Constants.LOCATION_DATA_EXTRA, addressFetchModel);
        // The model goes under LOCATION_DATA_EXTRA, where onReceiveResult reads it and reports
        // failure.
        addressResultReceiver.send(RESULT_FAILED, bundle);
    }
}
