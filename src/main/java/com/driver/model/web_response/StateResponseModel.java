package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.StateModel;

import java.util.List;

/**
 * Response holding the states of a country.
 */
public class StateResponseModel extends AppBaseResponseModel {

    /**
     * Filtered to one country, so fetch again when the chosen country changes.
     */
    private List<StateModel> data;

    public List<StateModel> getData() {
        return data;
    }
}
