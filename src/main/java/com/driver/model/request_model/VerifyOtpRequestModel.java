package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Checks a sign-up (type "V") or forgotten-password (type "F") OTP; password is the new one for
 * "F".
 */
public class VerifyOtpRequestModel extends AppBaseRequestModel {

    public String mobile_code;
    public String mobileno;
    public String otp;
    public String type;
    /**
     * Read only for type "F"; left empty for sign-up verification.
     */
    public String password;
}
