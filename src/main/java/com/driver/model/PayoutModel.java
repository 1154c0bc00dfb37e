/*
 * Holds a driver's commission and trip totals: counts of bookings, distance and time. Some fields
 * have Text getters for display, each using its own formatter.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

public class PayoutModel extends AppBaseModel {


    private float driver_commission;
    private long total_bookings;
    private long total_completed_bookings;
    private long total_cancelled_bookings;
    private float total_distance;
    private long total_time;

    public float getDriver_commission() {
        return driver_commission;
    }

    /**
     * Formatted through getValidDecimalFormat, as is total_distance.
     */
    public String getDriver_commissionText() {
        return getValidDecimalFormat(driver_commission);
    }

    public void setDriver_commission(float driver_commission) {
        this.driver_commission = driver_commission;
    }

    /**
     * total_bookings and total_cancelled_bookings have no Text getter.
     */
    public long getTotal_bookings() {
        return total_bookings;
    }

    public void setTotal_bookings(long total_bookings) {
        this.total_bookings = total_bookings;
    }

    public long getTotal_completed_bookings() {
        return total_completed_bookings;
    }

    /**
     * Plain String.valueOf with no decimal formatting, for example 17 gives "17".
     */
    public String getTotal_completed_bookingsText() {
        return String.valueOf(total_completed_bookings);
    }

    public void setTotal_completed_bookings(long total_completed_bookings) {
        this.total_completed_bookings = total_completed_bookings;
    }

    public long getTotal_cancelled_bookings() {
        return total_cancelled_bookings;
    }

    public void setTotal_cancelled_bookings(long total_cancelled_bookings) {
        this.total_cancelled_bookings = total_cancelled_bookings;
    }

    public float getTotal_distance() {
        return total_distance;
    }

    public String getTotal_distanceText() {
        return getValidDecimalFormat(total_distance);
    }

    public void setTotal_distance(float total_distance) {
        this.total_distance = total_distance;
    }

    public long getTotal_time() {
        return total_time;
    }

    public String getTotal_timeText() {
        // The raw long is passed to AppBaseModel's getValidTimeText; this class does not convert
        // its unit.
        return getValidTimeText(total_time);
    }

    public void setTotal_time(long total_time) {
        this.total_time = total_time;
    }
}
