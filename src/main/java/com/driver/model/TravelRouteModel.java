package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * One recorded point of a trip's route. toll_id is the toll the point lies in, 0 for none.
 */
public class TravelRouteModel extends AppBaseModel {

    public long booking_id;
    public double latitude;
    public double longitude;
    public long toll_id;

    /**
     * A zero or negative toll_id means the point lies in no toll.
     */
    public boolean isTollAvaliable() {
        return toll_id > 0;
    }
}
