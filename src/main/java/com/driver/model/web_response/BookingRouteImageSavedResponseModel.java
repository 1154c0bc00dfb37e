package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;

/**
 * Response whose payload is the URL of the saved route image.
 */
public class BookingRouteImageSavedResponseModel extends AppBaseResponseModel {

    /**
     * A URL string, not image data; load it from the network to show it.
     */
    private String data;

    public String getData() {
        return data;
    }
}
