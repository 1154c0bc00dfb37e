package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Asks for the driver's current details; taxi_id is the taxi the driver is online with.
 */
public class DriverDetailRequestModel extends AppBaseRequestModel {

    /**
     * The same id as OnlineOfflineRequestModel.taxi_id when the driver went online.
     */
    public long taxi_id;
}
