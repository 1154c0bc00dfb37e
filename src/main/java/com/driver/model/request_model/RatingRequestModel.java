package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * The driver's rating of a rider after a trip.
 */
public class RatingRequestModel extends AppBaseRequestModel {

    public long booking_id;
    public long rider_id;
    /**
     * A float, so half ratings such as 4.5 can be sent.
     */
    public float rating;
    public String reviews;
}
