package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Logs in with an email, or a phone number with its mobile code in front, and the password.
 */
public class LoginRequestModel extends AppBaseRequestModel {

    /**
     * Not only emails: a phone login puts the mobile code in front of the number here.
     */
    public String email;
    public String password;
    public String device_id;
    public String device_type;
    public String device_token;
}
