/*
 * Notification type values are compared against the payload's noti_type field. Each is* check in
 * the model tests one of these strings by exact, case-sensitive equality.
 */
package com.driver.fcm;

public interface AppNotificationType {

    String TYPE_NEW_BOOKING = "new_booking";
    String TYPE_AUTO_CANCEL_BOOKING = "autocancel_booking";
    String TYPE_RIDERCANCEL_BOOKING = "ridercancel_booking";
    String TYPE_ADMINALERT = "adminalert";
    String TYPE_AUTO_HOME_DISABLE = "home_auto_disable";
    String TYPE_DRIVER_DOC = "driver_doc";
    String TYPE_TAXI_DOC = "taxi_doc";
    String TYPE_TAXI_DOC_APPROVED = "taxi_doc_approved";
    String TYPE_DRIVER_DOC_APPROVED = "driver_doc_approved";
    String TYPE_DROP_CHANGE = "change_drop_booking";
}
