package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Starts loading at the pickup or unloading at the drop.
 */
public class StartLoadingRequestModel extends AppBaseRequestModel {

    public long booking_id;
    /**
     * Where loading or unloading began, from the driver's position at that moment.
     */
    public double start_lat;
    public double start_lng;
    public String start_address;
}
