/*
 * Wraps the shared base response with a list of taxis; the setter stores the given list itself,
 * not a copy.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiModel;

import java.util.List;

public class TaxiResponseModel extends AppBaseResponseModel {

    private List<TaxiModel> data;

    public List<TaxiModel> getData() {
        return data;
    }

    public void setData(List<TaxiModel> data) {
        this.data = data;
    }
}
