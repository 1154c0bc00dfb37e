package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Signs up a new driver; the server answers with an OTP to verify the mobile number.
 */
public class NewDriverRequestModel extends AppBaseRequestModel {

    public String firstname;
    public String lastname;
    public String email;
    public String password;
    public String confirm_password;
    public String mobile_code;
    public String mobileno;
    /**
     * Ids picked from the country, state and city lists in CountriesResponseModel,
     * StateResponseModel and CityResponseModel.
     */
    public long country_id;
    public long state_id;
    public long city_id;
    public String referral_code;
    public String employee_id;
    public String gst_number;
    public String is_helper;
    public String device_id;
    public String device_type;
    public String device_token;
}
