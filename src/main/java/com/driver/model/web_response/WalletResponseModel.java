/*
 * The payload is a single wallet, whose balance can be read raw or as text.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.WalletModel;

/**
 * Response holding the driver's wallet.
 */
public class WalletResponseModel extends AppBaseResponseModel {

    private WalletModel data;

    public WalletModel getData() {
        return data;
    }
}
