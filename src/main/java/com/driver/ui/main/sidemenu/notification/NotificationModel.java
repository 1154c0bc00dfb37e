package com.driver.ui.main.sidemenu.notification;

import com.driver.appbase.AppBaseModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One notification sent to the driver, as get_notification lists it; noti_time is in seconds.
 */
public class NotificationModel extends AppBaseModel {

    private String title;
    private String message;
    /**
     * Seconds since the epoch; 0 or less means no time.
     */
    private long noti_time;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The time in the device's zone, e.g. "12 Dec 2026, 04:35 PM"; empty when the time is missing.
     */
    public String getNoti_timeText() {
        if (noti_time <= 0) {
            return "";
        }
        // Converted to milliseconds in long arithmetic, so 1700000000 s becomes 1700000000000 ms.
        // The device's default locale applies.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(noti_time * 1000));
    }
}
