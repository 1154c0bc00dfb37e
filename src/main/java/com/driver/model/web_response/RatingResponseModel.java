/*
 * Wraps the shared base response with one rating payload, read and replaced through its getter and
 * setter.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.RatingModel;

public class RatingResponseModel extends AppBaseResponseModel {

    private RatingModel data;

    public RatingModel getData() {
        return data;
    }

    public void setData(RatingModel data) {
        this.data = data;
    }
}
