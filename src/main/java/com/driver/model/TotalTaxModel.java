/*
 * Carries a fare's total tax and its itemised taxes. The total is offered both as a raw float for
 * arithmetic and as formatted text for display.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

import java.util.List;

/**
 * The taxes on a fare and their total.
 */
public class TotalTaxModel extends AppBaseModel {

    private float tax_amount;
    private List<TaxModel> taxes;

    public float getTax_amount() {
        return tax_amount;
    }

    public String getTax_amountText() {
        return getValidDecimalFormat(tax_amount);
    }

    public List<TaxModel> getTaxes() {
        return taxes;
    }
}
