/*
 * Carries the country list as the payload. getData hands back the held list itself, not a copy.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.CountryModel;

import java.util.List;

/**
 * Response holding the countries served.
 */
public class CountriesResponseModel extends AppBaseResponseModel {

    private List<CountryModel> data;

    public List<CountryModel> getData() {
        return data;
    }
}
