/*
 * Wraps the shared base response with a single driver payout payload, read and replaced through
 * its getter and setter.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.DriverPayoutModel;

public class DriverPayoutResponseModel extends AppBaseResponseModel {

    private DriverPayoutModel data;

    public DriverPayoutModel getData() {
        return data;
    }

    public void setData(DriverPayoutModel data) {
        this.data = data;
    }
}
