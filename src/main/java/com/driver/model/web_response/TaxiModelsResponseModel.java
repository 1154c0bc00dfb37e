/*
 * Wraps the shared base response with a list of taxi model types; the setter stores the given list
 * itself, not a copy.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiModalTypesModel;

import java.util.List;

public class TaxiModelsResponseModel extends AppBaseResponseModel {

    private List<TaxiModalTypesModel> data;

    public List<TaxiModalTypesModel> getData() {
        return data;
    }

    public void setData(List<TaxiModalTypesModel> data) {
        this.data = data;
    }
}
