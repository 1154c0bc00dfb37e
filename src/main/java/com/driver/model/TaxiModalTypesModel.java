package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A vehicle model of a brand.
 */
public class TaxiModalTypesModel extends AppBaseModel {

    private long model_id;
    private String model_name;

    public long getModel_id() {
        return model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    /**
     * The name shown in the model picker.
     */
    @Override
    public String toString() {
        // Unlike getModel_name, this passes the name through getValidString before it is shown.
        return getValidString(model_name);
    }
}
