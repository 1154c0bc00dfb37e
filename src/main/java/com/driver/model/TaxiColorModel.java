package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A vehicle colour: its name and hex code, e.g. "White" and "#FFFFFF".
 */
public class TaxiColorModel extends AppBaseModel {

    private String name;
    /**
     * Kept as text; turning it into a colour value is left to callers.
     */
    private String hexcode;

    public String getName() {
        return name;
    }

    public String getHexcode() {
        return hexcode;
    }

    /**
     * The name shown in the colour picker.
     */
    @Override
    public String toString() {
        return getValidString(name);
    }
}
