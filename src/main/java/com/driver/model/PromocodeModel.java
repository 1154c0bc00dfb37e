package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The promo code applied to a booking and the amount it took off.
 */
public class PromocodeModel extends AppBaseModel {

    private float promocode_amount;

    /**
     * This returns formatted text, not the float amount.
     */
    public String getPromocode_amount() {
        return getValidDecimalFormat(promocode_amount);
    }
}
