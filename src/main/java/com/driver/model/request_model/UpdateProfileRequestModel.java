package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Updates the driver's profile; password and profile_image only when changed.
 */
public class UpdateProfileRequestModel extends AppBaseRequestModel {

    public String firstname;
    public String lastname;
    public String email;
    public String mobile_code;
    public String phone;
    /**
     * Set only when the driver changes it; profile_image follows the same rule.
     */
    public String password;
    public String employee_id;
    public String gst_number;
    public String profile_image;
}
