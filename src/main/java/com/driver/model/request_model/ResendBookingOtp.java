package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Sends the booking OTP to the rider again.
 */
public class ResendBookingOtp extends AppBaseRequestModel {

    public long booking_id;
    /**
     * The rider's number, which the OTP goes to.
     */
    public String mobile_code;
    public String mobileno;
}
