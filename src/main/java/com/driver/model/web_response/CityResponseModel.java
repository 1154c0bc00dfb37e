package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.CityModel;

import java.util.List;

/**
 * Response holding the cities of a state.
 */
public class CityResponseModel extends AppBaseResponseModel {

    /**
     * Filtered to one state, so fetch again when the chosen state changes.
     */
    private List<CityModel> data;

    public List<CityModel> getData() {
        return data;
    }
}
