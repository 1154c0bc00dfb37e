package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Asks for the tolls around a booking's pickup; area is the booking's toll area distance.
 */
public class TollRequestModel extends AppBaseRequestModel {

    public long booking_id;
    /**
     * The booking's toll_area_distance text, passed on unchanged.
     */
    public String area;
    public double lat;
    public double lng;
}
