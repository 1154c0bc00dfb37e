package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The peak-hour surcharge applied to a fare.
 */
public class PeakHourChargeModel extends AppBaseModel {

    private float peak_hour_charge_amount;

    public String getPeak_hour_charge_amountText() {
        // Only formatted text is exposed; the raw amount has no getter.
        return getValidDecimalFormat(peak_hour_charge_amount);
    }
}
