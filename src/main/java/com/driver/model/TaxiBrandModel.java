package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A vehicle brand.
 */
public class TaxiBrandModel extends AppBaseModel {

    private long brand_id;
    private String brand_name;

    public long getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    /**
     * The name shown in the brand picker.
     */
    @Override
    public String toString() {
        // Unlike getBrand_name, this passes the name through getValidString before it is shown.
        return getValidString(brand_name);
    }
}
