package com.driver.ui.utilities;

import com.driver.model.CityModel;
import com.driver.model.CountryModel;
import com.driver.model.StateModel;
import com.driver.model.web_response.CityResponseModel;
import com.driver.model.web_response.CountriesResponseModel;
import com.driver.model.web_response.StateResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the cities the service runs in and finds the city of a position. The list is read with
 * the sign-up endpoints: countries, then the states of each country, then the cities of each
 * state. A city covers the area inside its city_boundary polygon.
 */
public class CityHelper {

    private MyApplication myApplication;
    private WebRequestHelper webRequestHelper;
    /**
     * Kept in order of first arrival. A replaced city keeps its place, so where boundaries
     * overlap, the city that arrived first wins the lookup.
     */
    private final Map<Long, CityModel> cities = new LinkedHashMap<>();

    private CityHelper(MyApplication myApplication) {
        this.myApplication = myApplication;
        webRequestHelper = new WebRequestHelper(myApplication);
    }

    public static CityHelper getNewInstances(MyApplication myApplication) {
        return new CityHelper(myApplication);
    }

    /**
     * Refreshes the list in the background; each city replaces the one held under its id as it
     * arrives.
     */
    public void getCitiesFromServer() {
        // Nothing is cleared, so a city missing from a newer reply stays. The cost is one request
        // for the countries, then one per country and one per state. For 2 countries with 3 states
        // each, that is 1 + 2 + 6 = 9 requests.
        webRequestHelper.countries(webServiceResponseListener);
    }

    /**
     * Returns the first known city whose boundary holds the position, or null when none does
     * (also while the list has not arrived yet).
     */
    public CityModel getCityModelFromLatLng(double latitude, double longitude) {
        // A linear scan in insertion order, testing each boundary in turn.
        for (CityModel city : cities.values()) {
            if (city.contains(latitude, longitude)) {
                return city;
            }
        }
        return null;
    }

    private WebServiceResponseListener webServiceResponseListener = new WebServiceResponseListener() {
        @Override
        public void onWebRequestCall(WebRequest webRequest) {
            myApplication.onWebRequestCall(webRequest);
        }

        @Override
        public void onWebRequestPreResponse(WebRequest webRequest) {

        }

        @Override
        public void onWebRequestResponse(WebRequest webRequest) {
            // A failed request is dropped, so the branch below it stays unread until the next
            // refresh.
            if (!webRequest.checkSuccess()) {
                return;
            }
            // One listener serves all three steps, so replies are told apart by request id.
            switch (webRequest.getWebRequestId()) {
                case WebRequestConstants.ID_COUNTRIES:
                    handleCountriesResponse(webRequest);
                    break;
                case WebRequestConstants.ID_STATES:
                    handleStatesResponse(webRequest);
                    break;
                case WebRequestConstants.ID_CITIES:
                    handleCitiesResponse(webRequest);
                    break;
            }
        }
    };

    private void handleCountriesResponse(WebRequest webRequest) {
        CountriesResponseModel responseModel = webRequest.getResponsePojo(CountriesResponseModel.class);
        // A reply without data ends that branch of the walk.
        if (responseModel == null || responseModel.getData() == null) return;
        for (CountryModel countryModel : responseModel.getData()) {
            webRequestHelper.states(countryModel.getCountry_id(), webServiceResponseListener);
        }
    }

    private void handleStatesResponse(WebRequest webRequest) {
        StateResponseModel responseModel = webRequest.getResponsePojo(StateResponseModel.class);
        if (responseModel == null || responseModel.getData() == null) return;
        for (StateModel stateModel : responseModel.getData()) {
            webRequestHelper.cities(stateModel.getState_id(), webServiceResponseListener);
        }
    }

    private void handleCitiesResponse(WebRequest webRequest) {
        CityResponseModel responseModel = webRequest.getResponsePojo(CityResponseModel.class);
        if (responseModel == null || responseModel.getData() == null) return;
        for (CityModel city : responseModel.getData()) {
            // A city already held under this id is replaced.
            cities.put(city.getCity_id(), city);
        }
    }
}
