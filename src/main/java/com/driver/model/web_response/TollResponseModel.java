/*
 * Wraps the shared base response with a list of tolls; the setter stores the given list itself,
 * not a copy.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TollModel;

import java.util.List;

public class TollResponseModel extends AppBaseResponseModel {

    private List<TollModel> data;

    public List<TollModel> getData() {
        return data;
    }

    public void setData(List<TollModel> data) {
        this.data = data;
    }
}
