/*
 * Holds a loading or unloading response as raw Strings plus an int status, with plain get/set
 * pairs and no formatting or derived values. Unlike FareModel, the getters return fields as
 * stored, so any of them may be null.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

public class StartLoadingModel extends AppBaseModel {

    /**
     * The start times are kept as Strings and are never parsed here.
     */
    private String loading_start_time;
    private String unloading_start_time;
    private String booking_type;
    private String seat_count;

    private String booking_user_type;
    private String booking_running_type;
    /**
     * The ids and seat_count are Strings here, unlike the long ids in SeatModel, so comparisons
     * with numeric ids need a conversion.
     */
    private String driver_id;
    private String rider_id;
    /**
     * booking_cancel_drivers and booking_drivers are single Strings with no list handling in this
     * class.
     */
    private String booking_cancel_drivers;
    private String booking_drivers;
    private String error_msg;

    /**
     * The only numeric field; it is 0 until set.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBooking_drivers() {
        return booking_drivers;
    }

    public void setBooking_drivers(String booking_drivers) {
        this.booking_drivers = booking_drivers;
    }

    public String getBooking_cancel_drivers() {
        return booking_cancel_drivers;
    }

    public void setBooking_cancel_drivers(String booking_cancel_drivers) {
        this.booking_cancel_drivers = booking_cancel_drivers;
    }

    public String getRider_id() {
        return rider_id;
    }

    public void setRider_id(String rider_id) {
        this.rider_id = rider_id;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getBooking_running_type() {
        return booking_running_type;
    }

    public void setBooking_running_type(String booking_running_type) {
        this.booking_running_type = booking_running_type;
    }

    public String getBooking_user_type() {
        return booking_user_type;
    }

    public void setBooking_user_type(String booking_user_type) {
        this.booking_user_type = booking_user_type;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
    }

    public String getSeat_count() {
        return seat_count;
    }

    public void setSeat_count(String seat_count) {
        this.seat_count = seat_count;
    }

    public String getLoading_start_time() {
        return loading_start_time;
    }

    public void setLoading_start_time(String loading_start_time) {
        this.loading_start_time = loading_start_time;
    }

    public String getUnloading_start_time() {
        return unloading_start_time;
    }

    public void setUnloading_start_time(String unloading_start_time) {
        this.unloading_start_time = unloading_start_time;
    }


    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
}
