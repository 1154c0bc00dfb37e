/*
 * Pairs the device id with its push token; both are plain strings.
 */
package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Registers the device's push token.
 */
public class UpdateNotificationTokenRequestModel extends AppBaseRequestModel {

    public String device_id;
    public String device_token;
}
