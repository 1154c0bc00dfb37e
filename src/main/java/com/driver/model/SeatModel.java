/*
 * Pairs a seat number with a booking id as two long fields with plain getters and setters.
 */
package com.driver.model;

public class SeatModel {

    private long seat_no;
    private long booking_id;

    public long getSeat_no() {
        return seat_no;
    }

    public void setSeat_no(long seat_no) {
        this.seat_no = seat_no;
    }

    public long getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(long booking_id) {
        this.booking_id = booking_id;
    }
}
