package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Checks the OTP the rider gives for a booking.
 */
public class VerifyBookingOtpRequestModel extends AppBaseRequestModel {

    public long booking_id;
    /**
     * Text rather than a number, so a leading zero in the code survives.
     */
    public String otp;
}
