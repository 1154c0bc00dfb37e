package com.driver.model.pusher;

import com.distancematrix.DistanceMatrixModel;

/**
 * The distance and time from the driver to a booking's pickup or drop, published on the driver's
 * Pusher channel.
 */
public class PusherEtaModel {

    public long user_id;
    /**
     * Says which booking the eta belongs to, since several bookings can be started at once.
     */
    public long booking_id;
    public double latitude;
    public double longitude;
    public DistanceMatrixModel eta;
}
