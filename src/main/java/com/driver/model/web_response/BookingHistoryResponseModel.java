package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.BookCabModel;

import java.util.List;

/**
 * Response holding a list of bookings: a page of the trip history, or the running bookings.
 */
public class BookingHistoryResponseModel extends AppBaseResponseModel {

    /**
     * For the history this is one page only; the running bookings come as the whole list.
     */
    private List<BookCabModel> data;

    public List<BookCabModel> getData() {
        return data;
    }
}
