/*
 * Wraps the shared base response with a list of taxi colours; the setter stores the given list
 * itself, not a copy.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiColorModel;

import java.util.List;

public class TaxiColorResponseModel extends AppBaseResponseModel {

    private List<TaxiColorModel> data;

    public List<TaxiColorModel> getData() {
        return data;
    }

    public void setData(List<TaxiColorModel> data) {
        this.data = data;
    }
}
