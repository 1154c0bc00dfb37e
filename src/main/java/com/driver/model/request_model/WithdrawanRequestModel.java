package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Withdraws an amount from the wallet to the bank account.
 */
public class WithdrawanRequestModel extends AppBaseRequestModel {

    /**
     * A whole amount: a long, while the wallet balance is a double.
     */
    public long amount;
}
