package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * Result of a wallet recharge: the wallet after the top-up.
 */
public class WalletRechargeModel extends AppBaseModel {

    /**
     * Read this for the balance after a successful recharge.
     */
    private WalletModel wallet;

    public WalletModel getWallet() {
        return wallet;
    }
}
