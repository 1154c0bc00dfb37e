package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The night surcharge applied to a fare.
 */
public class NightChargeModel extends AppBaseModel {

    private float night_charge_amount;

    public String getNight_charge_amountText() {
        // Only formatted text is exposed; the raw amount has no getter.
        return getValidDecimalFormat(night_charge_amount);
    }
}
