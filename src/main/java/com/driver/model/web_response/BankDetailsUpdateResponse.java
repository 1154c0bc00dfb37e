/*
 * Wraps the shared base response with a single bank details payload, read and replaced through its
 * getter and setter.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.BankDetailsModel;

public class BankDetailsUpdateResponse extends AppBaseResponseModel {

    private BankDetailsModel data;

    public BankDetailsModel getData() {
        return data;
    }

    public void setData(BankDetailsModel data) {
        this.data = data;
    }
}
