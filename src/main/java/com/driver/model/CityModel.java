package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A city the service runs in. utc_offset is the city's offset from UTC as the server sends it.
 */
public class CityModel extends AppBaseModel {

    private long city_id;
    private String city_name;
    private long utc_offset;

    public long getCity_id() {
        return city_id;
    }

    public long getUtc_offset() {
        return utc_offset;
    }

    /**
     * The name shown in the city picker.
     */
    @Override
    public String toString() {
        return getValidString(city_name);
    }
}
