/*
 * Holds one distance slab of a fare: the kilometre range it covers as raw floats, and its charge,
 * which it gives out only as formatted text.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * One per-kilometre slab of a fare.
 */
public class PerKmChargeModel extends AppBaseModel {

    private float from_km;
    private float to_km;
    private float amount;

    public float getFrom_km() {
        return from_km;
    }

    public float getTo_km() {
        return to_km;
    }

    public String getAmountText() {
        return getValidDecimalFormat(amount);
    }
}
