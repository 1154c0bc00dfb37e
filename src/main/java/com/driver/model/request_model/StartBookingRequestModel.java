package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Starts a trip; otp is the rider's code for rider-app bookings, else empty.
 */
public class StartBookingRequestModel extends AppBaseRequestModel {

    public long booking_id;
    /**
     * Empty rather than null when the booking did not come from the rider app.
     */
    public String otp;
    public String start_km;
    public double start_lat;
    public double start_lng;
    public String start_address;
}
