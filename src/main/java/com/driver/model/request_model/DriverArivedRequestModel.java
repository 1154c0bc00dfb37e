package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Reports that the driver reached the pickup.
 */
public class DriverArivedRequestModel extends AppBaseRequestModel {

    public long booking_id;
    /**
     * Position at arrival, which may differ from the booking's pickup point.
     */
    public double arrived_lat;
    public double arrived_lng;
    public String arrived_address;
}
