package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Adds a taxi or updates one (taxi_id set).
 */
public class TaxiRequestModel extends AppBaseRequestModel {

    /**
     * 0, the default, adds a new taxi; a set id updates that taxi.
     */
    public long taxi_id;
    public long brand_id;
    public long model_id;
    public String year;
    public String license_plate_no;
    public String color;
    public String taxi_color_hex_code;
    public String taxi_image;
}
