/*
 * Holds a payout summary alongside a list of bookings as plain get/set fields on top of
 * AppBaseModel, with no logic of its own.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

import java.util.List;

public class DriverPayoutModel extends AppBaseModel {

    private PayoutModel payout;
    private List<BookCabModel> bookings;

    public PayoutModel getPayout() {
        return payout;
    }

    public void setPayout(PayoutModel payout) {
        this.payout = payout;
    }

    public List<BookCabModel> getBookings() {
        return bookings;
    }

    public void setBookings(List<BookCabModel> bookings) {
        this.bookings = bookings;
    }
}
