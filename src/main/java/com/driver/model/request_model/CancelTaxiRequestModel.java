package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Cancels an accepted booking with the driver's reason and position.
 */
public class CancelTaxiRequestModel extends AppBaseRequestModel {

    public long booking_id;
    public String reason;
    /**
     * Where the driver was when cancelling, not the booking's pickup.
     */
    public double driver_lat;
    public double driver_lng;
}
