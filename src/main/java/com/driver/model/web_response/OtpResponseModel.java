/*
 * Carries a string payload alongside the inherited base response fields, exposed only for reading.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;

public class OtpResponseModel extends AppBaseResponseModel {

    private String data;

    public String getData() {
        return data;
    }
}
