package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * The driver's position; booking_id lists the started bookings, e.g. "12,15", or "0".
 */
public class DriverLocationRequestModel extends AppBaseRequestModel {

    public double latitude;
    public double longitude;
    /**
     * A comma-separated string rather than a long, so several started bookings fit; "0" when none.
     */
    public String booking_id;
    public long paid_toll_id;
    public long vehicle_type_id;
}
