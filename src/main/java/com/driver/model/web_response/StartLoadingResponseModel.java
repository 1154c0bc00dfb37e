/*
 * Wraps the shared base response with a single start-loading payload, read and replaced through
 * its getter and setter.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.StartLoadingModel;

public class StartLoadingResponseModel extends AppBaseResponseModel {

    private StartLoadingModel data;

    public StartLoadingModel getData() {
        return data;
    }

    public void setData(StartLoadingModel data) {
        this.data = data;
    }
}
