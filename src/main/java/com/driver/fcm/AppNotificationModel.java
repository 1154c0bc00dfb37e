/*
 * Gives typed read access to a notification's key-value data through NotificationModal's
 * getDataFromKey. Text getters turn a missing value into an empty string, so the is* checks can
 * compare noti_type against the AppNotificationType constants with equals, and an absent type
 * matches none. Numeric getters parse their value and turn any parse failure, including a null
 * value, into IllegalArgumentException. getNewBookingDetail and getBookingDetail copy these values
 * into a BookCabModel and return null rather than throw when a needed field is invalid.
 */
package com.driver.fcm;

import android.os.Bundle;

import com.driver.model.BookCabModel;
import com.fcm.NotificationModal;
import com.google.firebase.messaging.RemoteMessage;

public class AppNotificationModel extends NotificationModal implements AppNotificationType {

    /**
     * There are two sources, a RemoteMessage or a Bundle, and each is passed unchanged to
     * NotificationModal.
     */
    public AppNotificationModel(RemoteMessage remoteMessage) {
        super(remoteMessage);
    }

    public AppNotificationModel(Bundle bundle) {
        super(bundle);
    }

    /**
     * Returns an empty string rather than null when noti_type is absent; every is* check below
     * relies on this to call equals without a null check.
     */
    public String getNotiType() {
        String type = getDataFromKey(AppNotificationMessagingService.KEY_NOTIFICATION_TYPE);
        return type == null ? "" : type;
    }

    public String getTitle() {
        String title = getDataFromKey(AppNotificationMessagingService.KEY_NOTIFICATION_TITLE);
        return title == null ? "" : title;
    }

    public String getMessage() {
        String message = getDataFromKey(AppNotificationMessagingService.KEY_NOTIFICATION_MESSAGE);
        return message == null ? "" : message;
    }

    private IllegalArgumentException getNewIllegalArgumentException(String message) {
        return new IllegalArgumentException(message);
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well, so a missing booking_id also
     * ends here. "42" gives 42, while null, "" or "4x" throw IllegalArgumentException with the
     * message Booking id is not valid.
     */
    public Long getBookingId() throws IllegalArgumentException {

        try {
            return Long.parseLong(getDataFromKey(AppNotificationMessagingService.KEY_BOOKING_ID));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Booking id is not valid");
        }

    }

    public Long getTaxiId() throws IllegalArgumentException {

        try {
            return Long.parseLong(getDataFromKey(AppNotificationMessagingService.KEY_TAXI_ID));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Taxi id is not valid");
        }

    }

    public Long getDriverId() throws IllegalArgumentException {

        try {
            return Long.parseLong(getDataFromKey(AppNotificationMessagingService.KEY_DRIVER_ID));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Driver id is not valid");
        }

    }

    public String getDocType() {
        String type = getDataFromKey(AppNotificationMessagingService.KEY_DOC_TYPE);
        return type == null ? "" : type;
    }

    public String getDocStatus() {
        String status = getDataFromKey(AppNotificationMessagingService.KEY_DOC_STATUS);
        return status == null ? "" : status;
    }

    /**
     * parseInt accepts only values within int range. Status "2" gives 2, but "3000000000" throws
     * IllegalArgumentException just like text would.
     */
    public Integer getStatus() throws IllegalArgumentException {
        try {
            return Integer.parseInt(getDataFromKey(AppNotificationMessagingService.KEY_STATUS));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Status is not valid");
        }
    }

    /*========== public methods to get the notification type in order to perform an action based on Notification Type==================*/
    public boolean isAutoCancelBookingNotification() {
        return this.getNotiType().equals(TYPE_AUTO_CANCEL_BOOKING);
    }

    public boolean isBookingCancelledByRider() {
        return this.getNotiType().equals(TYPE_RIDERCANCEL_BOOKING);
    }


    public boolean isAdminAlert() {
        return this.getNotiType().equals(TYPE_ADMINALERT);
    }


    public boolean isAutoHomeDisable() {
        return this.getNotiType().equals(TYPE_AUTO_HOME_DISABLE);
    }


    public boolean isDriverDocument() {
        return this.getNotiType().equals(TYPE_DRIVER_DOC);
    }


    public boolean isTaxiDocument() {
        return this.getNotiType().equals(TYPE_TAXI_DOC);
    }


    public boolean isNewBookingNotification() {
        return this.getNotiType().equals(TYPE_NEW_BOOKING);
    }


    public boolean isTaxiDocumentApproved() {
        return this.getNotiType().equals(TYPE_TAXI_DOC_APPROVED);
    }


    public boolean isDriverDocumentApproved() {
        return this.getNotiType().equals(TYPE_DRIVER_DOC_APPROVED);
    }


    public boolean isDropChange() {
        return this.getNotiType().equals(TYPE_DROP_CHANGE);
    }


    public Long getNotificationTime() throws IllegalArgumentException {

        try {
            return Long.parseLong(getDataFromKey(AppNotificationMessagingService.KEY_NOTIFICATION_TIME));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Notification time is not valid");
        }

    }

    /**
     * Double.parseDouble throws NullPointerException rather than NumberFormatException for null,
     * hence the extra catch. A missing latitude_from becomes the same IllegalArgumentException as
     * "abc".
     */
    public Double getLatitudeFrom() throws IllegalArgumentException {
        try {
            return Double.parseDouble(getDataFromKey(AppNotificationMessagingService.KEY_LATITUDE_FROM));
        } catch (NumberFormatException | NullPointerException e) {
            throw getNewIllegalArgumentException("Latitude from is not valid");
        }
    }

    public Double getLongitudeFrom() throws IllegalArgumentException {
        try {
            return Double.parseDouble(getDataFromKey(AppNotificationMessagingService.KEY_LONGITUDE_FROM));
        } catch (NumberFormatException | NullPointerException e) {
            throw getNewIllegalArgumentException("Longitude from is not valid");
        }
    }

    /**
     * Unlike the title and message getters, this getter and the JSON and image getters below
     * return null when their key is absent. The image URL caller checks for null and blank before
     * use.
     */
    public String getPickupAddress() {
        return getDataFromKey(AppNotificationMessagingService.KEY_PICKUPADDRESS);
    }

    public Long getBookingDate() throws IllegalArgumentException {
        try {
            return Long.parseLong(getDataFromKey(AppNotificationMessagingService.KEY_BOOKING_DATE));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Booking date is not valid");
        }
    }

    public String getJsonData() {
        return getDataFromKey(AppNotificationMessagingService.KEY_JSON_DATA);
    }

    public String getImageLarge() {
        return getDataFromKey(AppNotificationMessagingService.KEY_IMAGE_LARGE);
    }

    public String getImageSmall() {
        return getDataFromKey(AppNotificationMessagingService.KEY_IMAGE_SMALL);
    }

    public String getBookingRunningType() {
        String runningType = getDataFromKey(AppNotificationMessagingService.KEY_BOOKING_RUNNING_TYPE);
        return runningType == null ? "" : runningType;
    }

    public String getPackageName() {
        String packageName = getDataFromKey(AppNotificationMessagingService.KEY_PACKAGE_NAME);
        return packageName == null ? "" : packageName;
    }

    /**
     * Any invalid field aborts the whole copy: the exception is printed and null is returned. A
     * booking with a valid id but a missing latitude therefore yields no model at all.
     */
    public BookCabModel getNewBookingDetail() {
        try {
            BookCabModel bookCabModel = new BookCabModel();
            bookCabModel.setBooking_id(this.getBookingId());

            bookCabModel.setLatitude_from(this.getLatitudeFrom());
            bookCabModel.setLongitude_from(this.getLongitudeFrom());
            bookCabModel.setPickup_address(this.getPickupAddress());

            bookCabModel.setBooking_date(this.getBookingDate());
            bookCabModel.setNotification_time(this.getNotificationTime());
            bookCabModel.setStatus(this.getStatus());

            bookCabModel.setBooking_running_type(this.getBookingRunningType());
            // The package name is copied only when the built model itself reports a rental
            // booking, which BookCabModel decides from the running type set just above.
            if (bookCabModel.isRentalBooking()) {
                bookCabModel.setPackage_name(this.getPackageName());
            }
            return bookCabModel;
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Copies only the id, notification time and status. Missing location or address fields
     * therefore do not make this return null.
     */
    public BookCabModel getBookingDetail() {
        try {
            BookCabModel bookCabModel = new BookCabModel();
            bookCabModel.setBooking_id(this.getBookingId());
            bookCabModel.setNotification_time(this.getNotificationTime());
            bookCabModel.setStatus(this.getStatus());

            return bookCabModel;
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Running type codes are single letters matched exactly: "R" is rental and "O" is outstation.
     * An empty or lowercase value matches neither.
     */
    public boolean isRentalBooking() {
        return this.getBookingRunningType().equals("R");
    }

    public boolean isOutstationBooking() {
        return this.getBookingRunningType().equals("O");
    }

}
