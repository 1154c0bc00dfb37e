package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Turns go-to-home on ("Y") or off ("N"); offset is the city's UTC offset.
 */
public class HomeEnableRequestModel extends AppBaseRequestModel {

    /**
     * Text flag "Y" or "N", the same convention as OnlineOfflineRequestModel.status.
     */
    public String home_enable;
    public long offset;
}
