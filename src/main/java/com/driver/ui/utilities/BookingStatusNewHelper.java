package com.driver.ui.utilities;

import com.driver.model.BookCabModel;
import com.driver.ui.main.dialog.pickup_request.PickUpRequestActivity;

/**
 * The booking poller for the pickup request screen shown outside MainActivity; the polling is
 * BookingStatusHelper's.
 */
public class BookingStatusNewHelper extends BookingStatusHelper {

    /**
     * Private, so instances come only from getNewInstances with a PickUpRequestActivity.
     */
    private BookingStatusNewHelper(PickUpRequestActivity activity, BookCabModel bookCabModel) {
        super(activity, bookCabModel);
    }

    public static BookingStatusNewHelper getNewInstances(PickUpRequestActivity activity, BookCabModel bookCabModel) {
        return new BookingStatusNewHelper(activity, bookCabModel);
    }

    /**
     * It adds nothing, so either listener type can be passed to setBookingStatusHelperListener.
     */
    public interface BookingStatusHelperListener extends BookingStatusHelper.BookingStatusHelperListener {
    }
}
