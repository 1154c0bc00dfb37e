package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * An SOS raised during a trip, with the driver's position.
 */
public class SosRequestModel extends AppBaseRequestModel {

    public long booking_id;
    /**
     * Position when the SOS was raised, not a point on the booking's route.
     */
    public double lat;
    public double lng;
}
