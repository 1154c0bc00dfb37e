package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.WalletModel;

/**
 * Response to a withdrawal, holding the wallet after it.
 */
public class WalletWithdrawnResponseModel extends AppBaseResponseModel {

    /**
     * Holds the wallet directly, like WalletResponseModel.
     */
    private WalletModel data;

    public WalletModel getData() {
        return data;
    }
}
