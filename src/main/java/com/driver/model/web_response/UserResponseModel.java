/*
 * Carries the driver as a single model in data, which getData returns as it is.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.UserModel;

/**
 * Response holding the driver's details.
 */
public class UserResponseModel extends AppBaseResponseModel {

    private UserModel data;

    public UserModel getData() {
        return data;
    }
}
