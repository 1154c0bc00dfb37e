package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The rider of a booking.
 */
public class RiderModel extends AppBaseModel {

    private long rider_id;
    private String name;
    private String mobile_code;
    private String phone;
    private String image;

    public long getRider_id() {
        return rider_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile_code() {
        return mobile_code;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    /**
     * The number to dial, e.g. "+91 9876543210"; null when the rider has no phone.
     */
    public String getFormattedPhoneText() {
        // The raw getters still give the code and the number apart, unformatted; this joins the
        // two for dialling.
        return formatPhone(mobile_code, phone);
    }
}
