/*
 * Wraps the shared base response with a list of taxi brands; the setter stores the given list
 * itself, not a copy.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiBrandModel;

import java.util.List;

public class TaxiBrandsResponseModel extends AppBaseResponseModel {

    private List<TaxiBrandModel> data;

    public List<TaxiBrandModel> getData() {
        return data;
    }

    public void setData(List<TaxiBrandModel> data) {
        this.data = data;
    }
}
