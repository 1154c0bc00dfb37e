// Stand-in for the app's backend: everything the stand-in server holds in memory (accounts,
// vehicles, bookings, wallet, pushes it would send, S3 objects), with the calls tests and the
// "rider app" side use to set up and check it.
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class State {

    /** Speed used for distance-matrix and directions durations. */
    public double speedKmh = 30;
    public String pusherKey = "YOUR_PUSHER_APP_KEY";
    public String pusherSecret = "stand-in-pusher-secret";
    public int pageSize = 10;

    final Map<Long, Country> countries = new LinkedHashMap<>();
    final Map<Long, Region> regions = new LinkedHashMap<>();
    final Map<Long, City> cities = new LinkedHashMap<>();
    final Map<Long, VehicleType> vehicleTypes = new LinkedHashMap<>();
    final Map<Long, Brand> brands = new LinkedHashMap<>();
    final Map<Long, CarModel> carModels = new LinkedHashMap<>();
    final Map<Long, Colour> colours = new LinkedHashMap<>();
    final List<FareRule> fareRules = new ArrayList<>();
    final Map<Long, Toll> tolls = new LinkedHashMap<>();
    final Map<String, Place> places = new LinkedHashMap<>();
    final Map<Long, Driver> drivers = new LinkedHashMap<>();
    final Map<Long, Taxi> taxis = new LinkedHashMap<>();
    final Map<Long, Rider> riders = new LinkedHashMap<>();
    final Map<Long, Booking> bookings = new LinkedHashMap<>();
    final List<PendingOtp> otps = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    final Map<Long, List<Map<String, String>>> pushes = new LinkedHashMap<>();
    final Map<String, TopUp> topUps = new LinkedHashMap<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<SosAlert> sosAlerts = new ArrayList<>();
    final Map<String, StoredObject> objects = new LinkedHashMap<>();
    final Map<String, String[]> appVersions = new LinkedHashMap<>();

    private final Random random = new Random();
    private long nextId = 5000;
    private volatile long clockOffset;
    long demoDriverId;

    State() {
        Seed.load(this);
    }

    // ------------------------------------------------------------------ entities

    public static final class Country {
        public long country_id;
        public String name;
        public String code;
        public String mobile_code;
    }

    public static final class Region {
        public long state_id;
        public long country_id;
        public String name;
        public String code;
    }

    public static final class City {
        public long city_id;
        public long state_id;
        public long country_id;
        public String name;
        /** Minutes east of UTC. */
        public long utc_offset;
        public double latitude;
        public double longitude;
        /** Service area as {lat, lng} corners. */
        public List<double[]> polygon = new ArrayList<>();

        public boolean serves(double lat, double lng) {
            return Geo.inPolygon(lat, lng, polygon);
        }
    }

    public static final class VehicleType {
        public long id;
        public String name;
        public int seating_capacity;
        /** Running types the type offers: "I" individual, "S" sharing. */
        public List<String> running_types = new ArrayList<>();
    }

    public static final class Brand {
        public long id;
        public String name;
    }

    public static final class CarModel {
        public long id;
        public long brand_id;
        public String name;
        public long vehicle_type_id;
    }

    public static final class Colour {
        public long id;
        public String name;
        public String hexcode;
    }

    public static final class Tax {
        public String name;
        public double percent;

        public Tax(String name, double percent) {
            this.name = name;
            this.percent = percent;
        }
    }

    public static final class KmSlab {
        public double from_km;
        /** Upper bound in km; 0 means no bound. */
        public double to_km;
        public double rate;

        public KmSlab(double fromKm, double toKm, double rate) {
            this.from_km = fromKm;
            this.to_km = toKm;
            this.rate = rate;
        }
    }

    /** Fare rules of one vehicle type in one city. Hours are local to the city. */
    public static final class FareRule {
        public long city_id;
        public long vehicle_type_id;
        public double base_fare;
        public double minimum_charge;
        public double per_min_charge;
        public List<KmSlab> km_slabs = new ArrayList<>();
        public double booking_fee;
        public double helper_fare;
        public double free_loading_minutes;
        public double loading_per_min;
        public double free_unloading_minutes;
        public double unloading_per_min;
        public double free_waiting_minutes;
        public double waiting_per_min;
        /** Night surcharge in percent of the trip fare from night_start_hour to night_end_hour; 0 turns it off. */
        public double night_percent;
        public int night_start_hour;
        public int night_end_hour;
        /** Peak surcharge in percent for trips starting inside one of the {from, to} hour ranges. */
        public double peak_percent;
        public List<int[]> peak_hours = new ArrayList<>();
        public double admin_commission_percent;
        public double cancellation_charge;
        public List<Tax> taxes = new ArrayList<>();
        /** Radius in km around the pickup within which tolls are sent to the driver. */
        public double toll_area_km;
        /** Seconds a rider may cancel free of charge. */
        public long booking_cancel_time_duration;
    }

    public static final class Toll {
        public long id;
        public String name;
        public double amount;
        public double latitude;
        public double longitude;
        public List<double[]> polygon = new ArrayList<>();
    }

    public static final class Place {
        public String place_id;
        public String name;
        public String street;
        public String area;
        public String city;
        public String state;
        public String state_code;
        public String country;
        public String country_code;
        public String postal_code;
        public double latitude;
        public double longitude;

        public String formattedAddress() {
            return name + ", " + street + ", " + area + ", " + city + ", " + state + " " + postal_code + ", " + country;
        }

        /** The address after the name, as autocomplete's secondary text. */
        public String secondaryText() {
            return street + ", " + area + ", " + city + ", " + state + ", " + country;
        }
    }

    /** A driver document or a vehicle document. Status: P pending, A approved, R rejected, X expired. */
    public static final class Doc {
        public long id;
        public String type;
        public String name;
        public String number;
        /** Epoch seconds, 0 when the document has none. */
        public long expiry;
        public String image;
        public String status = "P";
        public long updated;

        public boolean expired(long nowSec) {
            return expiry > 0 && expiry < nowSec;
        }

        public String effectiveStatus(long nowSec) {
            return expired(nowSec) ? "X" : status;
        }

        public boolean valid(long nowSec) {
            return "A".equals(status) && !expired(nowSec);
        }
    }

    public static final class Bank {
        public String account_holder_name;
        public String account_number;
        public String bank_name;
        public String ifsc_code;
    }

    public static final class Driver {
        public long driver_id;
        public String firstname;
        public String lastname;
        public String email;
        public String mobile_code;
        public String phone;
        public String password;
        public String gst_number = "";
        public String employee_id = "";
        public String referral_code;
        public String is_helper = "N";
        public long country_id;
        public long state_id;
        public long city_id;
        public String device_id;
        public String device_token;
        public Doc driving_license;
        public Doc driver_aadhar_image;
        public Doc driver_pancard_image;
        public Doc driver_image;
        public List<Doc> additional_documents = new ArrayList<>();
        public Bank bank_detail;
        /** The LocationModel the app sent, kept as JSON. */
        public JsonObject home_address;
        public double home_lat;
        public double home_lng;
        public String home_enable = "N";
        public String home_enable_created = "";
        public boolean online;
        public long online_taxi_id;
        public String online_running_types = "";
        public double wallet_amount;
        public boolean has_location;
        public double latitude;
        public double longitude;
        public long location_time;
        public double rating_total;
        public int rating_count;

        /** All four driver documents approved and in date. */
        public boolean verified(long nowSec) {
            return driving_license != null && driving_license.valid(nowSec)
                    && driver_aadhar_image != null && driver_aadhar_image.valid(nowSec)
                    && driver_pancard_image != null && driver_pancard_image.valid(nowSec)
                    && driver_image != null && driver_image.valid(nowSec);
        }
    }

    public static final class Taxi {
        public long taxi_id;
        public long driver_id;
        public long brand_id;
        public long model_id;
        public String license_plate_no;
        public String year;
        public String color;
        public String hexcode;
        public Doc taxi_image;
        public Doc registration_image;
        public Doc insurance_image;
        public Doc permit_image;
        public Doc polution_image;

        /** The photo and the four vehicle documents approved and in date. */
        public boolean verified(long nowSec) {
            return taxi_image != null && taxi_image.valid(nowSec)
                    && registration_image != null && registration_image.valid(nowSec)
                    && insurance_image != null && insurance_image.valid(nowSec)
                    && permit_image != null && permit_image.valid(nowSec)
                    && polution_image != null && polution_image.valid(nowSec);
        }
    }

    public static final class Rider {
        public long rider_id;
        public String name;
        public String mobile_code;
        public String phone;
        public String image = "";
        public double rating_total;
        public int rating_count;
    }

    /**
     * A booking. Status: 0 requested (or walk-in awaiting the rider's OTP), 1 accepted, 3 arrived,
     * 8 loading, 4 started, 9 unloading, 5 completed, 6 cancelled by rider, 7 cancelled by driver,
     * -1 expired (no driver took it).
     */
    public static final class Booking {
        public long booking_id;
        public int status;
        /** "R" made in the rider app, "D" made by the driver for a walk-in rider. */
        public String booking_user_type;
        /** "I" individual, "S" sharing, "R" rental, "O" outstation. */
        public String booking_running_type = "I";
        public String seat_no = "0";
        public String package_name = "";
        /** The kind of an outstation trip, e.g. "One Way" or "Round Trip". */
        public String booking_type = "";
        public long rider_id;
        public long driver_id;
        public long taxi_id;
        public List<Long> requested_drivers = new ArrayList<>();
        public List<Long> declined_drivers = new ArrayList<>();
        public long city_id;
        public long vehicle_type_id;
        public double latitude_from;
        public double longitude_from;
        public String pickup_address;
        public double latitude_to;
        public double longitude_to;
        public String drop_address = "";
        /** The OTP the rider gives the driver at pickup. */
        public String otp;
        public boolean otp_verified;
        public long booking_date;
        public long accept_time;
        public long arrived_time;
        public long loading_start_time;
        public long start_time;
        public long unloading_start_time;
        public long end_time;
        public long cancel_time;
        public double arrived_lat;
        public double arrived_lng;
        public String arrived_address = "";
        public double start_lat;
        public double start_lng;
        public String start_address = "";
        public String start_km = "";
        public double end_lat;
        public double end_lng;
        public String end_address = "";
        public String end_km = "";
        public String cancel_reason = "";
        public List<double[]> travel_route = new ArrayList<>();
        public List<Long> paid_toll_ids = new ArrayList<>();
        public double travel_distance;
        public Fares.Bill bill;
        public String travel_route_map = "";
        public double rating;
        public String reviews = "";
        public long booking_cancel_time_duration;

        public boolean hasDrop() {
            return drop_address != null && !drop_address.isEmpty() && !"N/A".equals(drop_address);
        }

        public int seatCount() {
            if (seat_no == null || seat_no.isEmpty() || "0".equals(seat_no)) {
                return 1;
            }
            return seat_no.split(",").length;
        }

        public boolean running() {
            return status == 1 || status == 3 || status == 8 || status == 4 || status == 9;
        }
    }

    public static final class Notification {
        public long id;
        public long driver_id;
        public String noti_type;
        public String title;
        public String message;
        public long noti_time;
    }

    /** A Paytm wallet top-up. It stays unpaid unless a test marks it paid. */
    public static final class TopUp {
        public String order_id;
        public long driver_id;
        public double amount;
        public long created;
        public boolean paid;
        public boolean credited;
    }

    public static final class Withdrawal {
        public long id;
        public long driver_id;
        public double amount;
        public long time;
    }

    public static final class SosAlert {
        public long booking_id;
        public long driver_id;
        public double lat;
        public double lng;
        public long time;
    }

    public static final class StoredObject {
        public final String contentType;
        public final byte[] bytes;

        StoredObject(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An OTP sent by SMS: sign-up ("V", with the sign-up form) or password reset ("F"). */
    static final class PendingOtp {
        String mobile_code;
        String phone;
        String type;
        String otp;
        JsonObject signup;
    }

    // ------------------------------------------------------------------ calls for tests and the rider app

    public synchronized Driver demoDriver() {
        return drivers.get(demoDriverId);
    }

    /** A driver who has just signed up in Pune: no documents, photo or vehicle yet. */
    public synchronized Driver newDriver(String firstname, String lastname, String email, String phone, String password) {
        Driver d = new Driver();
        d.driver_id = nextId();
        d.firstname = firstname;
        d.lastname = lastname;
        d.email = email;
        d.mobile_code = "+91";
        d.phone = phone;
        d.password = password;
        d.referral_code = firstname.toUpperCase() + d.driver_id;
        d.country_id = 101;
        d.state_id = 22;
        d.city_id = 1;
        drivers.put(d.driver_id, d);
        return d;
    }


    public synchronized Driver driverByPhone(String mobileCode, String phone) {
        for (Driver d : drivers.values()) {
            if (samePhone(d.mobile_code, d.phone, mobileCode, phone)) {
                return d;
            }
        }
        return null;
    }

    public synchronized List<Driver> drivers() {
        return new ArrayList<>(drivers.values());
    }


    public synchronized List<Taxi> taxisOf(long driverId) {
        List<Taxi> list = new ArrayList<>();
        for (Taxi t : taxis.values()) {
            if (t.driver_id == driverId) {
                list.add(t);
            }
        }
        return list;
    }

    /** The last OTP sent by SMS to this number (sign-up or password reset), or null. */
    public synchronized String lastOtp(String mobileCode, String phone) {
        for (int i = otps.size() - 1; i >= 0; i--) {
            PendingOtp p = otps.get(i);
            if (samePhone(p.mobile_code, p.phone, mobileCode, phone)) {
                return p.otp;
            }
        }
        return null;
    }

    /** The admin approves every document the driver has uploaded. */
    public synchronized void approveDriverDocuments(long driverId) {
        Driver d = drivers.get(driverId);
        for (Doc doc : new Doc[]{d.driving_license, d.driver_aadhar_image, d.driver_pancard_image, d.driver_image}) {
            if (doc != null) {
                doc.status = "A";
            }
        }
        for (Doc doc : d.additional_documents) {
            doc.status = "A";
        }
        JsonObject docs = Views.driverDocuments(d, now());
        Map<String, String> data = pushData("driver_doc_approved", "Documents approved", "Your documents have been approved.");
        data.put("driver_id", String.valueOf(driverId));
        data.put("json_data", Http.GSON.toJson(docs));
        push(driverId, data);
    }

    /** The admin rejects one driver document: type DL, AA, PC or PI. */
    public synchronized void rejectDriverDocument(long driverId, String type) {
        Driver d = drivers.get(driverId);
        Doc doc = driverDoc(d, type);
        if (doc == null) {
            throw new IllegalArgumentException("No document " + type);
        }
        doc.status = "R";
        Map<String, String> data = pushData("driver_doc", "Document rejected", "Your document has been rejected. Please upload it again.");
        data.put("driver_id", String.valueOf(driverId));
        data.put("document_type", type);
        data.put("document_status", "R");
        push(driverId, data);
    }


    /** The admin rejects one vehicle document: type RE, IN, PE, PO or TI (the photo). */
    public synchronized void rejectTaxiDocument(long taxiId, String type) {
        Taxi t = taxis.get(taxiId);
        Doc doc = taxiDoc(t, type);
        if (doc == null) {
            throw new IllegalArgumentException("No document " + type);
        }
        doc.status = "R";
        Map<String, String> data = pushData("taxi_doc", "Vehicle document rejected", "A document of your vehicle has been rejected.");
        data.put("taxi_id", String.valueOf(taxiId));
        data.put("document_type", type);
        data.put("document_status", "R");
        push(t.driver_id, data);
    }

    /** A rider books an individual trip between two places of the place table, asking this driver. */
    public synchronized Booking createRiderBooking(long driverId, String pickupPlaceId, String dropPlaceId) {
        Place from = places.get(pickupPlaceId);
        Place to = dropPlaceId == null ? null : places.get(dropPlaceId);
        if (from == null || (dropPlaceId != null && to == null)) {
            throw new IllegalArgumentException("Unknown place");
        }
        return createRiderBooking(driverId, from.latitude, from.longitude, from.formattedAddress(),
                to == null ? 0 : to.latitude, to == null ? 0 : to.longitude, to == null ? "" : to.formattedAddress(), "I", "0");
    }

    /**
     * A rider books a trip in the rider app and it is offered to this driver, who must be online with
     * a vehicle offering the running type ("I" individual or "S" sharing with seats "1,2"). The
     * request reaches the driver as a new_booking push (see takePushes).
     */
    public synchronized Booking createRiderBooking(long driverId, double fromLat, double fromLng, String pickupAddress,
                                                   double toLat, double toLng, String dropAddress,
                                                   String runningType, String seatNo) {
        Driver d = drivers.get(driverId);
        if (d == null || !d.online) {
            throw new IllegalStateException("The driver is not online");
        }
        Taxi taxi = taxis.get(d.online_taxi_id);
        if (!("," + d.online_running_types + ",").contains("," + runningType + ",")) {
            throw new IllegalStateException("The driver is not online for running type " + runningType);
        }
        City city = cityAt(fromLat, fromLng);
        if (city == null) {
            throw new IllegalStateException("The pickup is outside every served city");
        }
        Rider rider = new Rider();
        rider.rider_id = nextId();
        rider.name = "Rider " + rider.rider_id;
        rider.mobile_code = "+91";
        rider.phone = String.valueOf(9000000000L + rider.rider_id);
        riders.put(rider.rider_id, rider);
        Booking b = new Booking();
        b.booking_id = nextId();
        b.status = 0;
        b.booking_user_type = "R";
        b.booking_running_type = runningType;
        b.seat_no = "S".equals(runningType) ? seatNo : "0";
        b.rider_id = rider.rider_id;
        b.requested_drivers.add(driverId);
        b.city_id = city.city_id;
        b.vehicle_type_id = carModels.get(taxi.model_id).vehicle_type_id;
        b.latitude_from = fromLat;
        b.longitude_from = fromLng;
        b.pickup_address = pickupAddress;
        b.latitude_to = toLat;
        b.longitude_to = toLng;
        b.drop_address = dropAddress == null ? "" : dropAddress;
        b.otp = newOtp();
        b.booking_date = now();
        FareRule rule = fareRule(b.city_id, b.vehicle_type_id);
        b.booking_cancel_time_duration = rule == null ? 0 : rule.booking_cancel_time_duration;
        b.bill = Fares.estimate(this, b);
        bookings.put(b.booking_id, b);
        push(driverId, newBookingPush(b));
        return b;
    }

    private Map<String, String> newBookingPush(Booking b) {
        Map<String, String> data = pushData("new_booking", "New booking request", "You have a new booking request.");
        data.put("booking_id", String.valueOf(b.booking_id));
        data.put("latitude_from", String.valueOf(b.latitude_from));
        data.put("longitude_from", String.valueOf(b.longitude_from));
        data.put("pickupaddress", b.pickup_address);
        data.put("booking_date", String.valueOf(b.booking_date));
        data.put("status", "0");
        data.put("booking_running_type", b.booking_running_type);
        data.put("package_name", b.package_name);
        return data;
    }


    /** As if the driver had gone online earlier with his first vehicle for these running types ("I", "I,S"). */
    public synchronized void putOnline(long driverId, String runningTypes) {
        Driver d = drivers.get(driverId);
        d.online = true;
        d.online_taxi_id = taxisOf(driverId).get(0).taxi_id;
        d.online_running_types = runningTypes;
    }

    /** As if the first driver asked had accepted the request and taken it on to this status (1, 3, 8 or 4). */
    public synchronized void moveBooking(long bookingId, int status) {
        Booking b = bookings.get(bookingId);
        Driver d = drivers.get(b.requested_drivers.get(0));
        b.driver_id = d.driver_id;
        b.taxi_id = d.online_taxi_id;
        b.accept_time = now();
        b.status = status;
        b.arrived_time = status == 1 ? 0 : now();
        b.loading_start_time = status == 8 || status == 4 ? now() : 0;
        if (status == 4) {
            b.start_time = now();
            b.start_lat = b.latitude_from;
            b.start_lng = b.longitude_from;
            b.start_address = b.pickup_address;
            b.travel_route.add(new double[]{b.start_lat, b.start_lng});
        }
    }

    /** The rider cancels in the rider app (status 6). */
    public synchronized void cancelByRider(long bookingId) {
        Booking b = bookings.get(bookingId);
        if (b.status != 0 && b.status != 1 && b.status != 3 && b.status != 8) {
            throw new IllegalStateException("Booking " + bookingId + " can not be cancelled in status " + b.status);
        }
        boolean afterArrival = b.status == 3 || b.status == 8;
        b.status = 6;
        b.cancel_time = now();
        b.cancel_reason = "Cancelled by rider";
        Fares.cancellation(this, b, afterArrival);
        Map<String, String> data = pushData("ridercancel_booking", "Booking cancelled", "Booking is cancelled by rider.");
        data.put("booking_id", String.valueOf(bookingId));
        data.put("status", "6");
        for (long driverId : b.driver_id != 0 ? listOf(b.driver_id) : b.requested_drivers) {
            push(driverId, data);
        }
    }

    /** No driver took the request in time (status -1). */
    public synchronized void expireBooking(long bookingId) {
        Booking b = bookings.get(bookingId);
        if (b.status != 0) {
            throw new IllegalStateException("Booking " + bookingId + " is not pending");
        }
        b.status = -1;
        b.cancel_time = now();
        Map<String, String> data = pushData("autocancel_booking", "Booking expired", "Booking expired.");
        data.put("booking_id", String.valueOf(bookingId));
        data.put("status", "-1");
        for (long driverId : b.requested_drivers) {
            push(driverId, data);
        }
    }

    /** The rider changes the drop of a running booking. */
    public synchronized void changeDrop(long bookingId, double lat, double lng, String address) {
        Booking b = bookings.get(bookingId);
        b.latitude_to = lat;
        b.longitude_to = lng;
        b.drop_address = address;
        if (b.driver_id != 0) {
            Map<String, String> data = pushData("change_drop_booking", "Drop changed", "The rider has changed the drop location.");
            data.put("booking_id", String.valueOf(bookingId));
            data.put("status", String.valueOf(b.status));
            push(b.driver_id, data);
        }
    }

    public synchronized Booking booking(long bookingId) {
        return bookings.get(bookingId);
    }

    public synchronized List<Booking> bookings() {
        return new ArrayList<>(bookings.values());
    }

    public synchronized Rider rider(long riderId) {
        return riders.get(riderId);
    }

    /** The FCM data messages the backend sent this driver since the last call; clears them. */
    public synchronized List<Map<String, String>> takePushes(long driverId) {
        List<Map<String, String>> list = pushes.remove(driverId);
        return list == null ? new ArrayList<Map<String, String>>() : list;
    }

    /** The admin sends an alert (listed by get_notification and pushed as adminalert). */
    public synchronized void sendAdminAlert(long driverId, String title, String message) {
        Map<String, String> data = pushData("adminalert", title, message);
        data.put("driver_id", String.valueOf(driverId));
        push(driverId, data);
    }

    public synchronized List<Notification> notifications(long driverId) {
        List<Notification> list = new ArrayList<>();
        for (Notification n : notifications) {
            if (n.driver_id == driverId) {
                list.add(n);
            }
        }
        return list;
    }

    /**
     * A trip of an earlier session between two places of the place table, made by a rider and taken
     * by this driver in his first vehicle: completed (5) at endSec, or cancelled by the rider (6) or
     * the driver (7) at endSec (epoch seconds).
     */
    public synchronized Booking addPastTrip(long driverId, String pickupPlaceId, String dropPlaceId, int status, long endSec) {
        Place from = places.get(pickupPlaceId);
        Place to = places.get(dropPlaceId);
        List<Taxi> taxis = taxisOf(driverId);
        if (from == null || to == null || taxis.isEmpty() || (status != 5 && status != 6 && status != 7)) {
            throw new IllegalArgumentException("Unknown place, no vehicle or not a past status: " + status);
        }
        Rider rider = new Rider();
        rider.rider_id = nextId();
        rider.name = "Rider " + rider.rider_id;
        rider.mobile_code = "+91";
        rider.phone = String.valueOf(9000000000L + rider.rider_id);
        riders.put(rider.rider_id, rider);
        Booking b = new Booking();
        b.booking_id = nextId();
        b.booking_user_type = "R";
        b.rider_id = rider.rider_id;
        b.driver_id = driverId;
        b.taxi_id = taxis.get(0).taxi_id;
        b.requested_drivers.add(driverId);
        b.city_id = cityAt(from.latitude, from.longitude).city_id;
        b.vehicle_type_id = carModels.get(taxis.get(0).model_id).vehicle_type_id;
        b.latitude_from = from.latitude;
        b.longitude_from = from.longitude;
        b.pickup_address = from.formattedAddress();
        b.latitude_to = to.latitude;
        b.longitude_to = to.longitude;
        b.drop_address = to.formattedAddress();
        b.otp = newOtp();
        double km = Fares.round(Geo.km(from.latitude, from.longitude, to.latitude, to.longitude));
        long minutes = (long) Math.ceil(km / speedKmh * 60);
        b.start_time = endSec - minutes * 60;
        b.accept_time = b.start_time - 600;
        b.booking_date = b.accept_time - 60;
        b.status = status;
        if (status == 5) {
            b.arrived_time = b.start_time;
            b.loading_start_time = b.start_time;
            b.end_time = endSec;
            b.otp_verified = true;
            b.start_lat = from.latitude;
            b.start_lng = from.longitude;
            b.start_address = b.pickup_address;
            b.end_lat = to.latitude;
            b.end_lng = to.longitude;
            b.end_address = b.drop_address;
            b.travel_route.add(new double[]{from.latitude, from.longitude});
            b.travel_route.add(new double[]{to.latitude, to.longitude});
            b.travel_distance = km;
            b.bill = Fares.finalBill(this, b, new java.util.LinkedHashSet<Long>());
        } else {
            b.start_time = 0;
            b.cancel_time = endSec;
            b.cancel_reason = status == 6 ? "Cancelled by rider" : "Cancelled by driver";
            Fares.cancellation(this, b, false);
        }
        bookings.put(b.booking_id, b);
        return b;
    }

    public synchronized TopUp topUp(String orderId) {
        return topUps.get(orderId);
    }

    public synchronized List<TopUp> topUps() {
        return new ArrayList<>(topUps.values());
    }

    /** The payment gateway reports the top-up paid; the wallet is credited when the app calls back. */
    public synchronized void markTopUpPaid(String orderId) {
        TopUp t = topUps.get(orderId);
        if (t == null) {
            throw new IllegalArgumentException("No top-up " + orderId);
        }
        t.paid = true;
    }

    public synchronized List<Withdrawal> withdrawals() {
        return new ArrayList<>(withdrawals);
    }

    public synchronized List<SosAlert> sosAlerts() {
        return new ArrayList<>(sosAlerts);
    }

    /** The version the Play Store lists for a package (read by get_playstore_app_version). */
    public synchronized void setPlayStoreVersion(String packageName, String versionName, int versionCode) {
        appVersions.put(packageName, new String[]{versionName, String.valueOf(versionCode)});
    }

    /** An object stored by a PUT (S3 upload) at this path, or null. */
    public synchronized StoredObject object(String path) {
        return objects.get(path);
    }


    /** Moves the server's clock forward, e.g. to let loading or waiting time pass. */
    public synchronized void advanceClock(long seconds) {
        clockOffset += seconds;
    }




    public synchronized List<FareRule> fareRules() {
        return new ArrayList<>(fareRules);
    }

    // ------------------------------------------------------------------ lookups for the routes

    /** Epoch seconds on the server's clock (the wall clock moved by advanceClock). */
    long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    synchronized long nextId() {
        return ++nextId;
    }

    String newOtp() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    static boolean samePhone(String code1, String phone1, String code2, String phone2) {
        return phone1 != null && phone2 != null && bare(code1).equals(bare(code2)) && phone1.trim().equals(phone2.trim());
    }

    /** Digits only, so "+91" and "91" match. */
    static String bare(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** The driver whose mobile_code+phone (or email) and password match. */
    Driver driverByLogin(String user, String password) {
        if (user == null || password == null) {
            return null;
        }
        for (Driver d : drivers.values()) {
            boolean sameUser = user.trim().equalsIgnoreCase(d.email)
                    || bare(user).equals(bare(d.mobile_code) + d.phone) && user.replaceAll("[+\\s]", "").matches("[0-9]+");
            if (sameUser && password.equals(d.password)) {
                return d;
            }
        }
        return null;
    }

    City cityAt(double lat, double lng) {
        for (City c : cities.values()) {
            if (c.serves(lat, lng)) {
                return c;
            }
        }
        return null;
    }

    FareRule fareRule(long cityId, long vehicleTypeId) {
        for (FareRule r : fareRules) {
            if (r.city_id == cityId && r.vehicle_type_id == vehicleTypeId) {
                return r;
            }
        }
        return null;
    }

    Place nearestPlace(double lat, double lng) {
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place p : places.values()) {
            double km = Geo.km(lat, lng, p.latitude, p.longitude);
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }

    static Doc driverDoc(Driver d, String type) {
        switch (type) {
            case "DL":
                return d.driving_license;
            case "AA":
                return d.driver_aadhar_image;
            case "PC":
                return d.driver_pancard_image;
            case "PI":
                return d.driver_image;
            default:
                return null;
        }
    }

    static Doc taxiDoc(Taxi t, String type) {
        switch (type) {
            case "RE":
                return t.registration_image;
            case "IN":
                return t.insurance_image;
            case "PE":
                return t.permit_image;
            case "PO":
                return t.polution_image;
            case "TI":
                return t.taxi_image;
            default:
                return null;
        }
    }

    /** Data of an FCM message; listed notifications are kept for get_notification too. */
    Map<String, String> pushData(String type, String title, String message) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("noti_type", type);
        data.put("title", title);
        data.put("message", message);
        data.put("noti_time", String.valueOf(now()));
        return data;
    }

    /**
     * The message is only queued under the driver id until takePushes reads it. The driver's
     * device_token is never read. FCM, by contrast, delivers a data message to the registration
     * token of a device.
     */
    void push(long driverId, Map<String, String> data) {
        List<Map<String, String>> list = pushes.get(driverId);
        if (list == null) {
            list = new ArrayList<>();
            pushes.put(driverId, list);
        }
        list.add(new LinkedHashMap<>(data));
        if (!"new_booking".equals(data.get("noti_type"))) {
            Notification n = new Notification();
            n.id = nextId();
            n.driver_id = driverId;
            n.noti_type = data.get("noti_type");
            n.title = data.get("title");
            n.message = data.get("message");
            n.noti_time = now();
            notifications.add(n);
        }
    }

    Booking runningBookingOf(long driverId) {
        for (Booking b : bookings.values()) {
            if (b.driver_id == driverId && b.running()) {
                return b;
            }
        }
        return null;
    }

    private static List<Long> listOf(long id) {
        List<Long> list = new ArrayList<>();
        list.add(id);
        return list;
    }
}
