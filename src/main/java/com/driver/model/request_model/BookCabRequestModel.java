package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;
import com.driver.model.FareModel;
import com.driver.model.PromocodeModel;
import com.driver.model.TaxModel;

import java.util.List;

/**
 * Books a ride for a walk-in rider at the fare quoted by the fare check. fare, promocode and taxes
 * travel as JSON text.
 */
public class BookCabRequestModel extends AppBaseRequestModel {

    public long taxi_id;
    public long cab_type_id;
    public String booking_running_type;
    public String seat_no;
    public String paymentmethod;
    public String mobile_code;
    public String phone;
    public long utc_offset;
    public double latitude_from;
    public double longitude_from;
    public String pickupaddress;
    public double latitude_to;
    public double longitude_to;
    public String dropaddress;
    public long booking_cancel_time_duration;
    public String country;
    public String state;
    public String city;
    public String special_instruction;
    /**
     * Kept as text; the same value is later sent as TollRequestModel.area.
     */
    public String toll_area_distance;
    /**
     * promocode, taxes and fare are the objects returned by the fare check, sent back so the
     * booking keeps that price.
     */
    public PromocodeModel promocode;
    public List<TaxModel> taxes;
    public FareModel fare;
}
