package com.driver.model;

import android.location.Location;

import com.driver.appbase.AppBaseModel;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A booking. Times are Unix seconds (0 when not reached yet). status runs -1 expired, 0 pending,
 * 1 accepted, 3 arrived, 8 loading, 4 started, 9 unloading, 5 completed, 6 cancelled by the rider,
 * 7 cancelled by the driver. booking_running_type is "I" individual, "S" sharing, "R" rental or
 * "O" outstation; booking_user_type is "R" when the rider booked through the rider app, "D" when
 * the driver booked it.
 */
public class BookCabModel extends AppBaseModel {

    /**
     * The numbers do not follow trip order: loading (8) comes between arrived (3) and started (4).
     * Compare statuses only for equality.
     */
    private static final int STATUS_PENDING = 0;
    private static final int STATUS_ACCEPTED = 1;
    private static final int STATUS_ARRIVED = 3;
    private static final int STATUS_STARTED = 4;
    private static final int STATUS_LOADING = 8;
    private static final int STATUS_UNLOADING = 9;

    private static final String RUNNING_TYPE_INDIVIDUAL = "I";
    private static final String RUNNING_TYPE_SHARING = "S";
    private static final String RUNNING_TYPE_RENTAL = "R";
    private static final String RUNNING_TYPE_OUTSTATION = "O";
    private static final String USER_TYPE_RIDER = "R";

    /**
     * Within this many metres of a point the driver counts as being at it.
     */
    private static final float NEAR_BY_DISTANCE = 100;

    /**
     * BookingTable stores this object as Gson JSON keyed by field name. Renaming a field makes
     * rows already stored lose that value when read back.
     */
    private long booking_id;
    private int status;
    private long driver_id;
    private UserModel driver;
    private RiderModel rider;
    private TaxiModel taxi;
    private FareModel fare;
    private PromocodeModel promocode;
    private TotalTaxModel total_tax;
    private TotalTollsModel total_tolls;

    private String booking_running_type;
    private String booking_user_type;
    private String booking_type;
    private String package_name;
    private String paymentmethod;
    private String seat_no;

    private long booking_date;
    private long notification_time;
    private long booking_start_time;
    private long booking_end_time;
    private long booking_cancel_time;
    private long booking_cancel_time_duration;

    private String pickup_address;
    private double latitude_from;
    private double longitude_from;
    private String drop_address;
    private double latitude_to;
    private double longitude_to;
    private String start_address;
    private double start_lat;
    private double start_lng;
    private String end_address;
    private String city;
    private String state;
    private String country;
    private String toll_area_distance;

    private long loading_time;
    private long unloading_time;
    private float total_distance;
    private long total_travel_time;
    private long total_waiting_time;
    private float admin_commission;
    private float driver_commission;
    private String travel_route_map;

    public long getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(Long booking_id) {
        // The boxed Long is unboxed on assignment, so null throws NullPointerException. The same
        // holds for the other setters that take Long or Double.
        this.booking_id = booking_id;
    }

    public boolean isSameBookingId(BookCabModel bookCabModel) {
        // Only the ids are compared. A null booking gives false.
        return bookCabModel != null && bookCabModel.booking_id == booking_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isBookingPending() {
        return status == STATUS_PENDING;
    }

    public boolean isBookingAccepted() {
        return status == STATUS_ACCEPTED;
    }

    public boolean isBookingArrived() {
        return status == STATUS_ARRIVED;
    }

    public boolean isBookingLoading() {
        return status == STATUS_LOADING;
    }

    public boolean isBookingStarted() {
        return status == STATUS_STARTED;
    }

    public boolean isBookingUnLoading() {
        return status == STATUS_UNLOADING;
    }

    /**
     * True when the booking is assigned to the given driver.
     */
    public boolean isMyBooking(long driverId) {
        // Compares driver_id only; the driver object is not consulted.
        return driver_id == driverId;
    }

    /**
     * The driver the booking was assigned to; null when none took it.
     */
    public UserModel getDriver() {
        return driver;
    }

    public RiderModel getRider() {
        return rider;
    }

    public TaxiModel getTaxi() {
        return taxi;
    }

    public FareModel getFare() {
        return fare;
    }

    public PromocodeModel getPromocode() {
        return promocode;
    }

    public TotalTaxModel getTotal_tax() {
        return total_tax;
    }

    public TotalTollsModel getTotal_tolls() {
        return total_tolls;
    }

    public void setBooking_running_type(String booking_running_type) {
        this.booking_running_type = booking_running_type;
    }

    public boolean isSharingBooking() {
        return RUNNING_TYPE_SHARING.equals(booking_running_type);
    }

    /**
     * A booking that has the taxi to itself: individual, rental or outstation.
     */
    public boolean isIndividualBooking() {
        // Sharing gives false. An unset running type makes this and every other type check false.
        return RUNNING_TYPE_INDIVIDUAL.equals(booking_running_type) || isRentalBooking() || isOutstationBooking();
    }

    public boolean isRentalBooking() {
        return RUNNING_TYPE_RENTAL.equals(booking_running_type);
    }

    public boolean isOutstationBooking() {
        return RUNNING_TYPE_OUTSTATION.equals(booking_running_type);
    }

    /**
     * The kind of outstation trip, e.g. "One Way" or "Round Trip", as the server names it.
     */
    public String getOutStationBookingType() {
        return getValidString(booking_type);
    }

    public void setBooking_user_type(String booking_user_type) {
        this.booking_user_type = booking_user_type;
    }

    public boolean isBookingFromRider() {
        return USER_TYPE_RIDER.equals(booking_user_type);
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPaymentmethod() {
        return paymentmethod;
    }

    /**
     * The seats of a sharing booking as a comma separated list, e.g. "2,3".
     */
    public String getSeat_no() {
        return seat_no;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    /**
     * The number of seats booked; a booking without seat numbers counts as one.
     */
    public int getSeat_no_count() {
        int count = 0;
        if (seat_no != null) {
            // "2,,3 " counts 2, since empty pieces are skipped. A null or empty seat_no gives 0,
            // which is then raised to 1.
            for (String seat : seat_no.split(",")) {
                if (!seat.trim().isEmpty()) {
                    count++;
                }
            }
        }
        return Math.max(count, 1);
    }

    public void setBooking_date(Long booking_date) {
        this.booking_date = booking_date;
    }

    public void setNotification_time(Long notification_time) {
        this.notification_time = notification_time;
    }

    /**
     * The date the booking is for, e.g. "05 Mar 2030, 10:30 AM".
     */
    public String getBookingDate() {
        // Format 2 has no case of its own and takes the default pattern.
        return getFormattedTime(booking_date, 2);
    }

    public String getFormattedBookingTime(int format) {
        return getFormattedTime(booking_date, format);
    }

    /**
     * Same result as getFormattedBookingTime.
     */
    public String getFormattedBooingDate(int format) {
        return getFormattedTime(booking_date, format);
    }

    public String getFormattedBookingStartTime(int format) {
        return getFormattedTime(booking_start_time, format);
    }

    public String getFormattedBookingEndTime(int format) {
        return getFormattedTime(booking_end_time, format);
    }

    public String getFormattedBookingCancelTime(int format) {
        return getFormattedTime(booking_cancel_time, format);
    }

    /**
     * Formats 3 and 4 give the date ("05 Mar 2030") and the time ("10:30 AM") alone, 6 the date
     * with the weekday and time ("Tue, 05 Mar 2030 10:30 AM"); any other gives date and time
     * ("05 Mar 2030, 10:30 AM"). A time of 0 gives "".
     */
    private String getFormattedTime(long timeInSeconds, int format) {
        if (timeInSeconds <= 0) {
            return "";
        }
        String pattern;
        switch (format) {
            case 3:
                pattern = "dd MMM yyyy";
                break;
            case 4:
                pattern = "hh:mm a";
                break;
            case 6:
                pattern = "EEE, dd MMM yyyy hh:mm a";
                break;
            default:
                pattern = "dd MMM yyyy, hh:mm a";
                break;
        }
        // Seconds become milliseconds as a long, so there is no int overflow. The pattern is
        // applied in the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(timeInSeconds * 1000));
    }

    /**
     * Seconds the driver has to cancel an accepted booking.
     */
    public long getBooking_cancel_time_duration() {
        return booking_cancel_time_duration;
    }

    public String getPickup_address() {
        return pickup_address;
    }

    public void setPickup_address(String pickup_address) {
        this.pickup_address = pickup_address;
    }

    public double getLatitude_from() {
        return latitude_from;
    }

    public void setLatitude_from(Double latitude_from) {
        this.latitude_from = latitude_from;
    }

    public double getLongitude_from() {
        return longitude_from;
    }

    public void setLongitude_from(Double longitude_from) {
        this.longitude_from = longitude_from;
    }

    public LatLng getPickupLatLng() {
        return new LatLng(latitude_from, longitude_from);
    }

    public String getDrop_address() {
        return drop_address;
    }

    public double getLatitude_to() {
        return latitude_to;
    }

    public double getLongitude_to() {
        return longitude_to;
    }

    public LatLng getDropLatLng() {
        return new LatLng(latitude_to, longitude_to);
    }

    /**
     * Bookings may leave the drop open; then there is no drop address or point.
     */
    public boolean hasDropAddress() {
        // A drop point at exactly 0,0 counts as unset, even when there is an address.
        return drop_address != null && !drop_address.trim().isEmpty()
                && (latitude_to != 0 || longitude_to != 0);
    }

    public boolean isNearByPickup(Location location) {
        return isNearBy(location, latitude_from, longitude_from);
    }

    public boolean isNearByDrop(Location location) {
        // Without a drop address this is always false.
        return hasDropAddress() && isNearBy(location, latitude_to, longitude_to);
    }

    private boolean isNearBy(Location location, double latitude, double longitude) {
        if (location == null) {
            return false;
        }
        float[] results = new float[1];
        // distanceBetween writes the distance in metres to results[0]. A point within 100 metres
        // counts as near.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        return results[0] <= NEAR_BY_DISTANCE;
    }

    /**
     * Where the trip actually started; differs from the pickup when the driver started elsewhere.
     */
    public String getStart_address() {
        return start_address;
    }

    public double getStart_lat() {
        return start_lat;
    }

    public double getStart_lng() {
        return start_lng;
    }

    public String getEnd_address() {
        return end_address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getToll_area_distance() {
        return toll_area_distance;
    }

    /**
     * Minutes allowed for loading.
     */
    public long getLoading_time() {
        return loading_time;
    }

    /**
     * Minutes allowed for unloading.
     */
    public long getUnloading_time() {
        return unloading_time;
    }

    /**
     * The travelled distance in kilometres, e.g. "12.50 KM".
     */
    public String getTotal_distanceText() {
        // 12.5 gives "12.50 KM".
        return getValidDecimalFormat(total_distance) + " KM";
    }

    /**
     * total_travel_time is in minutes.
     */
    public String getTotal_travel_timeText() {
        // 125 gives "02:05 Hr", 45 gives "45 Min".
        return getValidTimeText(total_travel_time);
    }

    /**
     * Minutes the driver waited at the pickup.
     */
    public String getTotal_waiting_time() {
        // Raw minutes with no unit, e.g. "7".
        return String.valueOf(total_waiting_time);
    }

    public float getAdmin_commission() {
        return admin_commission;
    }

    public String getDriver_commissionText() {
        // Two decimals rounded half up: 41 gives "41.00".
        return getValidDecimalFormat(driver_commission);
    }

    public String getTravel_route_map() {
        return travel_route_map;
    }

    public void setTravel_route_map(String travel_route_map) {
        this.travel_route_map = travel_route_map;
    }
}
