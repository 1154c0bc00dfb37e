/*
 * Wraps the shared base response with a single taxi document payload, read and replaced through
 * its getter and setter.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiDocumentModel;

public class UpdateTaxiDocumentResponseModel extends AppBaseResponseModel {

    private TaxiDocumentModel data;

    public TaxiDocumentModel getData() {
        return data;
    }

    public void setData(TaxiDocumentModel data) {
        this.data = data;
    }
}
