package com.distancematrix;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Distance and travel time from one origin to each destination that could be reached. It is also
 * published as the "eta" of a booking, so its fields are what riders read.
 */
public class DistanceMatrixModel {

    /**
     * Stays 0 unless setBooking_id is called; it ties a published eta to its booking.
     */
    private long booking_id;
    private LatLng latLng;
    /**
     * The getter returns this list itself, and DistanceMatrixHandler fills it in place.
     */
    private List<DestinationModel> destinationModelList = new ArrayList<>();

    /**
     * Package-private: only code in this package creates these.
     */
    DistanceMatrixModel(LatLng latLng) {
        this.latLng = latLng;
    }

    public long getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(long booking_id) {
        this.booking_id = booking_id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<DestinationModel> getDestinationModelList() {
        return destinationModelList;
    }

    /**
     * Distance in metres and duration in seconds, with their display texts ("850 m", "2 KM", "45 Min",
     * "01:05 Hr").
     */
    public static class DestinationModel {

        /**
         * The destination this entry was measured to.
         */
        private LatLng latLng;
        /**
         * Renaming these fields changes what riders read in the published eta.
         */
        private long distance_value;
        private String distance_text;
        private long duration_value;
        private String duration_text;

        DestinationModel(LatLng latLng, long distance_value, String distance_text, long duration_value, String duration_text) {
            this.latLng = latLng;
            this.distance_value = distance_value;
            this.distance_text = distance_text;
            this.duration_value = duration_value;
            this.duration_text = duration_text;
        }

        public String getDistance_text() {
            return distance_text;
        }

        public String getDuration_text() {
            return duration_text;
        }
    }
}
