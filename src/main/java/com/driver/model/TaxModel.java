package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * One tax applied to a fare.
 */
public class TaxModel extends AppBaseModel {

    /**
     * Only the label; the amount is kept as a total in TotalTaxModel.
     */
    private String name;

    public String getName() {
        return name;
    }
}
