/*
 * Carries the trip's cab type, city and UTC offset, and gives each end of the trip twice: as
 * coordinates and as address text. The class holds no logic.
 */
package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Asks for the fare of a trip before booking it.
 */
public class CheckFareRequestModel extends AppBaseRequestModel {

    public long cab_type_id;
    public long city_id;
    public long utc_offset;
    public String booking_running_type;
    public String seat_no;
    public double latitude_from;
    public double longitude_from;
    public String pickupaddress;
    public double latitude_to;
    public double longitude_to;
    public String dropaddress;
}
