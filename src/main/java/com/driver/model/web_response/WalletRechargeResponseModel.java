/*
 * The payload is the recharge result, whose wallet, read through getWallet, holds the balance
 * after the top-up.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.WalletRechargeModel;

/**
 * Response to a wallet recharge.
 */
public class WalletRechargeResponseModel extends AppBaseResponseModel {

    private WalletRechargeModel data;

    public WalletRechargeModel getData() {
        return data;
    }
}
