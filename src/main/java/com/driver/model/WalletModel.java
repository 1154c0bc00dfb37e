/*
 * Holds one balance that callers read either as the raw double or as display text.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The driver's wallet balance.
 */
public class WalletModel extends AppBaseModel {

    private double wallet_amount;

    public double getWallet_amount() {
        return wallet_amount;
    }

    /**
     * Passes the default double text, such as "12.5", to the inherited formatter.
     */
    public String getWallet_amountText() {
        return getValidDecimalFormat(String.valueOf(wallet_amount));
    }
}
