package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;
import com.renleto.LocationModelFull;

/**
 * Saves the driver's home address; home_address travels as JSON text.
 */
public class HomeRequestModel extends AppBaseRequestModel {

    /**
     * home_lat and home_lng should be the point that home_address describes.
     */
    public double home_lat;
    public double home_lng;
    public LocationModelFull.LocationModel home_address;
}
