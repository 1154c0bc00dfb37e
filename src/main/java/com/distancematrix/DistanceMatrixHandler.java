/*
 * Each origin and destination pair gets its own lookup, and the answer for that pair fills one
 * cell of a shared results grid indexed by origin and destination. A shared countdown reaches zero
 * on the last answer, and only then is the grid grouped into models. requestCount works as a
 * generation number that every pending receiver compares against, so a newer call needs no cleanup
 * of older receivers.
 */
package com.distancematrix;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.renleto.AddressFetchModel;
import com.renleto.AddressResultReceiver;
import com.renleto.RenleToService;

import java.util.ArrayList;
import java.util.List;

/**
 * Distance and travel time from each origin to each destination, one RenleToService distance-matrix
 * lookup per pair. The listener gets one DistanceMatrixModel per origin that reached at least one
 * destination, on the main thread, once every lookup has answered; a newer request or
 * cancelPreviousRequest makes the answers of an older one be dropped.
 */
public class DistanceMatrixHandler {

    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Generation of the newest request: getDistanceAndTime and cancelPreviousRequest both raise
     * it, which makes every receiver holding an older value ignore its answer.
     */
    private int requestCount;

    public DistanceMatrixHandler(Context context) {
        this.context = context;
    }

    public void cancelPreviousRequest() {
        requestCount++;
    }

    /**
     * @throws IllegalArgumentException when origins or destinations are missing or empty
     */
    public void getDistanceAndTime(LatLng[] origins, LatLng[] destinations, final DistanceMatrixListener listener) {
        checkPoints(origins, "origins");
        checkPoints(destinations, "destinations");

        // Pre-increment, so this call owns the new value, e.g. count 3 gives request 4.
        final int request = ++requestCount;
        final LatLng[] from = origins;
        final LatLng[] to = destinations;
        // A cell stays null when its lookup fails, and collect skips it.
        final DistanceMatrixModel.DestinationModel[][] results = new DistanceMatrixModel.DestinationModel[from.length][to.length];
        // One-element array so the anonymous receivers can decrement a shared count, e.g. 2
        // origins and 3 destinations start it at 6.
        final int[] pending = {from.length * to.length};

        // Runs on the caller's thread before any service is started.
        listener.onDistanceMatrixRequestStart();
        for (int i = 0; i < from.length; i++) {
            for (int j = 0; j < to.length; j++) {
                final int originIndex = i;
                final int destinationIndex = j;
                AddressFetchModel addressFetchModel = new AddressFetchModel();
                addressFetchModel.setLocation(toLocation(from[i]));
                addressFetchModel.setLocation1(toLocation(to[j]));
                AddressResultReceiver receiver = new AddressResultReceiver(context, handler) {
                    @Override
                    public void onAddressFetch(boolean isSuccess, AddressFetchModel result) {
                        // A stale answer returns before touching pending, so the older request
                        // never reaches its end callback.
                        if (request != requestCount) {
                            return;
                        }
                        if (isSuccess) {
                            results[originIndex][destinationIndex] = new DistanceMatrixModel.DestinationModel(to[destinationIndex],
                                    result.getDistance_value(), result.getDistanceText(),
                                    result.getTime_value(), result.getTimeText());
                        }
                        // Failed lookups count down too, so the end still fires when every lookup
                        // fails, then with an empty list.
                        pending[0]--;
                        if (pending[0] == 0) {
                            listener.onDistanceMatrixRequestEnd(collect(from, results));
                        }
                    }
                };
                Intent intent = RenleToService.createIntent(context, receiver, addressFetchModel);
                intent.setAction(context.getPackageName() + RenleToService.ACTION_DISTANCE_MATRIX);
                context.startService(intent);
            }
        }
    }

    /**
     * Rows keep origin order and destinations keep their order, but origins without any answer are
     * left out, so list positions may not match origin indexes.
     */
    private static List<DistanceMatrixModel> collect(LatLng[] origins, DistanceMatrixModel.DestinationModel[][] results) {
        List<DistanceMatrixModel> distanceMatrixModels = new ArrayList<>();
        for (int i = 0; i < origins.length; i++) {
            DistanceMatrixModel distanceMatrixModel = new DistanceMatrixModel(origins[i]);
            for (DistanceMatrixModel.DestinationModel destinationModel : results[i]) {
                if (destinationModel != null) {
                    distanceMatrixModel.getDestinationModelList().add(destinationModel);
                }
            }
            if (!distanceMatrixModel.getDestinationModelList().isEmpty()) {
                distanceMatrixModels.add(distanceMatrixModel);
            }
        }
        return distanceMatrixModels;
    }

    private static void checkPoints(LatLng[] points, String name) {
        if (points == null || points.length == 0) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    private static Location toLocation(LatLng latLng) {
        // Only latitude and longitude are set; the provider name is empty.
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    public interface DistanceMatrixListener {
        void onDistanceMatrixRequestStart();

        void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> distanceMatrixModels);
    }
}
