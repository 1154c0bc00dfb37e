/*
 * Wraps a single booking as the response payload, which getData returns as it is.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.BookCabModel;

/**
 * Response holding one booking.
 */
public class BookCabResponseModel extends AppBaseResponseModel {

    private BookCabModel data;

    public BookCabModel getData() {
        return data;
    }
}
