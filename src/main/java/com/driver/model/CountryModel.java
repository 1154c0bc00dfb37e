package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A country with its mobile code, e.g. "+91", which is put in front of phone numbers.
 */
public class CountryModel extends AppBaseModel {

    private long country_id;
    /**
     * There is no getter; the name reaches the UI only through toString.
     */
    private String country_name;
    private String country_mobile_code;

    public long getCountry_id() {
        return country_id;
    }

    /**
     * The code is returned raw; callers add any spacing before the number.
     */
    public String getCountry_mobile_code() {
        return country_mobile_code;
    }

    /**
     * The name shown in the country picker.
     */
    @Override
    public String toString() {
        return getValidString(country_name);
    }
}
