// Stand-in for the app's backend: going online, booking requests and their statuses (accept,
// decline, arrive, load, start, unload, end, cancel), location updates, tolls, go-to-home, SOS,
// route pictures, ratings, walk-in bookings and the booking history.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import standin.server.Http.Refusal;
import standin.server.Http.Reply;
import standin.server.Http.Req;
import standin.server.Http.Route;

final class BookingApi {

    private final State s;

    BookingApi(State s) {
        this.s = s;
    }

    void register(Map<String, Route> routes) {
        routes.put("precheckonline", this::precheckOnline);
        routes.put("onlineoffline", this::onlineOffline);
        routes.put("get_current_booking", this::currentBookings);
        routes.put("get_bookings_detail", this::bookingDetail);
        routes.put("accept_trip", this::accept);
        routes.put("decline_trip", this::decline);
        routes.put("updatedriverlocation", this::location);
        routes.put("gettolls", this::tolls);
        routes.put("enable_go_to_home", this::goToHome);
        routes.put("driver_arrived", this::arrived);
        routes.put("start_loading", this::startLoading);
        routes.put("start_booking", this::startTrip);
        routes.put("cancel_accepted_trip", this::cancel);
        routes.put("start_unloading", this::startUnloading);
        routes.put("end_trip", this::endTrip);
        routes.put("sos", this::sos);
        routes.put("booking_route_image_save", this::routeImage);
        routes.put("give_rating", this::rate);
        routes.put("check_fare", this::checkFare);
        routes.put("book_cab", this::bookCab);
        routes.put("verify_booking_otp", this::verifyBookingOtp);
        routes.put("booking_resend_otp", this::resendBookingOtp);
        routes.put("get_bookings_history", this::history);
    }

    private Reply precheckOnline(Req req) {
        State.Driver d = req.driver();
        if (!s.cities.containsKey((long) Http.Json.toDouble(req.arg(0), -1))) {
            throw new Refusal(Http.CITY_NOT_SERVED, "Service is not available in this city.");
        }
        long now = s.now();
        if (!d.verified(now)) {
            throw new Refusal(Http.DOCUMENTS_NOT_VERIFIED, "Your documents are not verified yet.");
        }
        JsonArray list = new JsonArray();
        for (State.Taxi t : s.taxisOf(d.driver_id)) {
            if (t.verified(now)) {
                list.add(Views.taxi(s, t));
            }
        }
        if (list.size() == 0) {
            throw new Refusal(Http.NO_VERIFIED_VEHICLE, "You have no verified vehicle.");
        }
        return Reply.ok("Verified vehicles", list);
    }

    private Reply onlineOffline(Req req) {
        State.Driver d = req.driver();
        String status = req.arg(0);
        if ("N".equals(status)) {
            if (s.runningBookingOf(d.driver_id) != null) {
                throw new Refusal(Http.ON_TRIP, "You can not go offline during a running booking.");
            }
            d.online = false;
            d.online_taxi_id = 0;
            d.online_running_types = "";
            d.home_enable = "N";
            return Reply.ok("You are offline now.", null);
        }
        if (!"Y".equals(status)) {
            throw new Refusal(Http.BAD_REQUEST, "Unknown status.");
        }
        long now = s.now();
        State.Taxi t = s.taxis.get((long) Http.Json.toDouble(req.arg(2), -1));
        if (t == null || t.driver_id != d.driver_id) {
            throw new Refusal(Http.NOT_FOUND, "Vehicle not found.");
        }
        if (!d.verified(now)) {
            throw new Refusal(Http.DOCUMENTS_NOT_VERIFIED, "Your documents are not verified yet.");
        }
        if (!t.verified(now)) {
            throw new Refusal(Http.NO_VERIFIED_VEHICLE, "This vehicle is not verified yet.");
        }
        State.VehicleType type = s.vehicleTypes.get(s.carModels.get(t.model_id).vehicle_type_id);
        if (type.id != (long) Http.Json.toDouble(req.arg(3), -1)) {
            throw new Refusal(Http.BAD_REQUEST, "The vehicle type does not match the vehicle.");
        }
        String types = req.arg(1) == null ? "" : req.arg(1);
        for (String r : types.split(",")) {
            if (!type.running_types.contains(r.trim())) {
                throw new Refusal(Http.BAD_REQUEST, "Please select running type.");
            }
        }
        d.online = true;
        d.online_taxi_id = t.taxi_id;
        d.online_running_types = types.replace(" ", "");
        return Reply.ok("You are online now.", null);
    }

    private Reply currentBookings(Req req) {
        State.Driver d = req.driver();
        JsonArray list = new JsonArray();
        for (State.Booking b : s.bookings.values()) {
            if (b.driver_id == d.driver_id && b.running()) {
                list.add(Views.booking(s, b, d.driver_id));
            }
        }
        return Reply.ok("Current bookings", list);
    }

    private Reply bookingDetail(Req req) {
        State.Driver d = req.driver();
        State.Booking b = s.bookings.get((long) Http.Json.toDouble(req.arg(0), -1));
        if (b == null || (b.driver_id != d.driver_id && !b.requested_drivers.contains(d.driver_id))) {
            throw new Refusal(Http.BOOKING_NOT_FOUND, "Booking not found.");
        }
        return Reply.ok("Booking detail", Views.booking(s, b, d.driver_id));
    }

    private Reply accept(Req req) {
        State.Driver d = req.driver();
        State.Booking b = requested(d, req);
        if (b.status == 1 && b.driver_id == d.driver_id) {
            return Reply.ok("Booking accepted successfully.", Views.booking(s, b, d.driver_id));
        }
        if (b.driver_id != 0 && b.driver_id != d.driver_id) {
            throw new Refusal(Http.BOOKING_TAKEN, "Booking already accepted by another driver.", Views.booking(s, b, d.driver_id));
        }
        if (b.status != 0 || b.declined_drivers.contains(d.driver_id)) {
            throw new Refusal(Http.BOOKING_UNAVAILABLE, "Booking is no longer available.", Views.booking(s, b, d.driver_id));
        }
        if (!d.online) {
            throw new Refusal(Http.BAD_REQUEST, "Please go online to accept bookings.");
        }
        checkFreeFor(d, b);
        State.Taxi taxi = s.taxis.get(d.online_taxi_id);
        b.status = 1;
        b.driver_id = d.driver_id;
        b.taxi_id = taxi.taxi_id;
        b.vehicle_type_id = s.carModels.get(taxi.model_id).vehicle_type_id;
        b.accept_time = s.now();
        b.bill = Fares.estimate(s, b);
        return Reply.ok("Booking accepted successfully.", Views.booking(s, b, d.driver_id));
    }

    private Reply decline(Req req) {
        State.Driver d = req.driver();
        State.Booking b = requested(d, req);
        if (b.status != 0 || b.declined_drivers.contains(d.driver_id)) {
            throw new Refusal(Http.BOOKING_UNAVAILABLE, "Booking is no longer available.", Views.booking(s, b, d.driver_id));
        }
        b.declined_drivers.add(d.driver_id);
        if (b.declined_drivers.containsAll(b.requested_drivers)) {
            b.status = -1;
            b.cancel_time = s.now();
        }
        return Reply.ok("Booking declined.", Views.booking(s, b, d.driver_id));
    }

    private Reply location(Req req) {
        State.Driver d = req.driver();
        double lat = req.dbl("latitude", Double.NaN);
        double lng = req.dbl("longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            throw new Refusal(Http.BAD_REQUEST, "Please send latitude and longitude.");
        }
        d.has_location = true;
        d.latitude = lat;
        d.longitude = lng;
        d.location_time = s.now();
        long tollId = req.lng("paid_toll_id", 0);
        String ids = req.str("booking_id");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            State.Booking b = s.bookings.get((long) Http.Json.toDouble(id, -1));
            if (b != null && b.driver_id == d.driver_id && (b.status == 4 || b.status == 9)) {
                b.travel_route.add(new double[]{lat, lng});
                if (tollId > 0 && s.tolls.containsKey(tollId) && !b.paid_toll_ids.contains(tollId)) {
                    b.paid_toll_ids.add(tollId);
                }
            }
        }
        if ("Y".equals(d.home_enable) && d.home_address != null && Geo.km(lat, lng, d.home_lat, d.home_lng) <= 0.2) {
            d.home_enable = "N";
            Map<String, String> data = s.pushData("home_auto_disable", "Go to home", "You have reached home. Go to home is turned off.");
            data.put("driver_id", String.valueOf(d.driver_id));
            s.push(d.driver_id, data);
        }
        return Reply.ok("Location updated.", Views.user(s, d));
    }

    private Reply tolls(Req req) {
        double areaKm = Http.Json.toDouble(req.arg(0), 0);
        double lat = Http.Json.toDouble(req.arg(1), Double.NaN);
        double lng = Http.Json.toDouble(req.arg(2), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            throw new Refusal(Http.BAD_REQUEST, "Please send latitude and longitude.");
        }
        if (areaKm <= 0) {
            areaKm = 50;
        }
        JsonArray list = new JsonArray();
        for (State.Toll t : s.tolls.values()) {
            if (Geo.km(lat, lng, t.latitude, t.longitude) <= areaKm) {
                list.add(Views.toll(t));
            }
        }
        return Reply.ok("Tolls", list);
    }

    private Reply goToHome(Req req) {
        State.Driver d = req.driver();
        String enable = req.required("home_enable");
        if ("Y".equals(enable)) {
            if (d.home_address == null) {
                throw new Refusal(Http.BAD_REQUEST, "Please set Home Address first");
            }
            if (!d.online) {
                throw new Refusal(Http.BAD_REQUEST, "Please go online first.");
            }
            State.City city = s.cities.get(d.city_id);
            long offset = req.has("offset") ? req.lng("offset", 0) : (city == null ? 0 : city.utc_offset);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            d.home_enable = "Y";
            d.home_enable_created = f.format(new Date((s.now() + offset * 60) * 1000));
            return Reply.ok("Go to home is on.", Views.user(s, d));
        }
        d.home_enable = "N";
        return Reply.ok("Go to home is off.", Views.user(s, d));
    }

    private Reply arrived(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, req.lng("booking_id", -1));
        expect(d, b, 1);
        b.status = 3;
        b.arrived_time = s.now();
        b.arrived_lat = req.dbl("arrived_lat", b.latitude_from);
        b.arrived_lng = req.dbl("arrived_lng", b.longitude_from);
        b.arrived_address = req.has("arrived_address") ? req.str("arrived_address") : b.pickup_address;
        return Reply.ok("You have arrived at the pickup.", Views.booking(s, b, d.driver_id));
    }

    private Reply startLoading(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, req.lng("booking_id", -1));
        expect(d, b, 3);
        b.status = 8;
        b.loading_start_time = s.now();
        return Reply.ok("Loading started.", Views.loading(b));
    }

    private Reply startTrip(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, req.lng("booking_id", -1));
        expect(d, b, 8);
        if ("R".equals(b.booking_user_type) && !b.otp.equals(req.str("otp") == null ? "" : req.str("otp").trim())) {
            throw new Refusal(Http.INVALID_OTP, "Invalid OTP.", Views.booking(s, b, d.driver_id));
        }
        b.status = 4;
        b.start_time = s.now();
        b.start_lat = req.dbl("start_lat", b.latitude_from);
        b.start_lng = req.dbl("start_lng", b.longitude_from);
        b.start_address = req.has("start_address") ? req.str("start_address") : b.pickup_address;
        b.start_km = req.str("start_km") == null ? "" : req.str("start_km");
        b.travel_route.clear();
        b.travel_route.add(new double[]{b.start_lat, b.start_lng});
        return Reply.ok("Trip started.", Views.booking(s, b, d.driver_id));
    }

    private Reply cancel(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, req.lng("booking_id", -1));
        if (b.status != 1 && b.status != 3 && b.status != 8) {
            expect(d, b, 1);
        }
        b.cancel_reason = req.required("reason");
        b.status = 7;
        b.cancel_time = s.now();
        Fares.cancellation(s, b, false);
        return Reply.ok("Booking cancelled.", Views.booking(s, b, d.driver_id));
    }

    private Reply startUnloading(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, req.lng("booking_id", -1));
        expect(d, b, 4);
        b.status = 9;
        b.unloading_start_time = s.now();
        return Reply.ok("Unloading started.", Views.loading(b));
    }

    private Reply endTrip(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, req.lng("booking_id", -1));
        expect(d, b, 9);
        List<JsonObject> route = Http.Json.objects(req.json("travel_route"));
        if (!route.isEmpty()) {
            b.travel_route.clear();
            for (JsonObject p : route) {
                b.travel_route.add(new double[]{Http.Json.num(p, "latitude", 0), Http.Json.num(p, "longitude", 0)});
            }
        }
        b.end_lat = req.dbl("end_lat", b.latitude_to);
        b.end_lng = req.dbl("end_lng", b.longitude_to);
        b.end_address = req.has("end_address") ? req.str("end_address") : b.drop_address;
        b.end_km = req.str("end_km") == null ? "" : req.str("end_km");
        if (req.has("travel_distance")) {
            b.travel_distance = Math.max(0, req.dbl("travel_distance", 0));
        } else {
            double km = 0;
            for (int i = 1; i < b.travel_route.size(); i++) {
                double[] p = b.travel_route.get(i - 1);
                double[] q = b.travel_route.get(i);
                km += Geo.km(p[0], p[1], q[0], q[1]);
            }
            b.travel_distance = km < 0.1 ? 0 : Fares.round(km);
        }
        List<Long> tollIds = new ArrayList<>();
        for (JsonObject t : Http.Json.objects(req.json("travel_tolls"))) {
            tollIds.add((long) Http.Json.num(t, "toll_id", 0));
        }
        b.end_time = s.now();
        b.bill = Fares.finalBill(s, b, Fares.tollIds(b, tollIds));
        b.status = 5;
        d.wallet_amount = Fares.round(d.wallet_amount - b.bill.admin_commission);
        return Reply.ok("Trip completed.", Views.booking(s, b, d.driver_id));
    }

    private Reply sos(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, req.lng("booking_id", -1));
        if (!b.running()) {
            throw new Refusal(Http.BOOKING_WRONG_STATE, "This booking is not running.");
        }
        State.SosAlert a = new State.SosAlert();
        a.booking_id = b.booking_id;
        a.driver_id = d.driver_id;
        a.lat = req.dbl("lat", d.latitude);
        a.lng = req.dbl("lng", d.longitude);
        a.time = s.now();
        s.sosAlerts.add(a);
        return Reply.ok("SOS alert has been sent. Help is on the way.", null);
    }

    private Reply routeImage(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, (long) Http.Json.toDouble(req.arg(0), -1));
        List<double[]> points = new ArrayList<>(b.travel_route);
        if (points.size() < 2) {
            points.clear();
            points.add(new double[]{b.latitude_from, b.longitude_from});
            if (b.hasDrop()) {
                points.add(new double[]{b.latitude_to, b.longitude_to});
            }
        }
        String path = "/route_images/" + b.booking_id + ".png";
        s.objects.put(path, new State.StoredObject("image/png", Geo.routePng(points, 600, 400)));
        b.travel_route_map = req.origin() + path;
        return Reply.ok("Route image saved.", b.travel_route_map);
    }

    private Reply rate(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, req.lng("booking_id", -1));
        if (b.status != 5) {
            throw new Refusal(Http.BOOKING_WRONG_STATE, "You can rate only a completed trip.");
        }
        double rating = req.dbl("rating", -1);
        if (rating < 0 || rating > 5) {
            throw new Refusal(Http.BAD_REQUEST, "Please give a rating from 0 to 5.");
        }
        if (req.lng("rider_id", b.rider_id) != b.rider_id) {
            throw new Refusal(Http.BAD_REQUEST, "This rider did not ride this trip.");
        }
        State.Rider rider = s.riders.get(b.rider_id);
        if (rider != null) {
            if (b.rating > 0) {
                rider.rating_total -= b.rating;
                rider.rating_count--;
            }
            rider.rating_total += rating;
            rider.rating_count++;
        }
        b.rating = rating;
        b.reviews = req.str("reviews") == null ? "" : req.str("reviews");
        return Reply.ok("Thank you for your rating.", Http.Json.obj("booking_id", b.booking_id, "rider_id", b.rider_id,
                "rating", rating, "reviews", b.reviews));
    }

    private Reply checkFare(Req req) {
        State.Driver d = req.driver();
        State.Booking b = walkIn(d, req);
        return Reply.ok("Fare", Views.booking(s, b, d.driver_id));
    }

    private Reply bookCab(Req req) {
        State.Driver d = req.driver();
        if (!d.online || d.online_taxi_id != req.lng("taxi_id", -1)) {
            throw new Refusal(Http.BAD_REQUEST, "Please go online with this vehicle.");
        }
        State.Booking b = walkIn(d, req);
        if (!("," + d.online_running_types + ",").contains("," + b.booking_running_type + ",")) {
            throw new Refusal(Http.BAD_REQUEST, "You are not online for this running type.");
        }
        String code = req.required("mobile_code");
        String phone = req.required("phone");
        if (!phone.matches("[0-9]{7,15}")) {
            throw new Refusal(Http.BAD_REQUEST, "Please enter a valid mobile number.");
        }
        State.Taxi taxi = s.taxis.get(d.online_taxi_id);
        b.taxi_id = taxi.taxi_id;
        checkFreeFor(d, b);
        State.Rider rider = null;
        for (State.Rider r : s.riders.values()) {
            if (State.samePhone(r.mobile_code, r.phone, code, phone)) {
                rider = r;
            }
        }
        if (rider == null) {
            rider = new State.Rider();
            rider.rider_id = s.nextId();
            rider.name = "Rider " + rider.rider_id;
            rider.mobile_code = code;
            rider.phone = phone;
            s.riders.put(rider.rider_id, rider);
        }
        b.booking_id = s.nextId();
        b.booking_user_type = "D";
        b.rider_id = rider.rider_id;
        b.driver_id = d.driver_id;
        b.otp = s.newOtp();
        b.booking_cancel_time_duration = req.lng("booking_cancel_time_duration", b.booking_cancel_time_duration);
        if ("S".equals(b.booking_running_type)) {
            b.status = 3;
            b.otp_verified = true;
            b.accept_time = b.booking_date;
            b.arrived_time = b.booking_date;
        } else {
            b.status = 0;
        }
        b.bill = Fares.estimate(s, b);
        s.bookings.put(b.booking_id, b);
        return Reply.ok("S".equals(b.booking_running_type) ? "Booking created." : "Booking created. The OTP has been sent to the rider.",
                Views.booking(s, b, d.driver_id));
    }

    private Reply verifyBookingOtp(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, req.lng("booking_id", -1));
        if (b.status != 0 || !"D".equals(b.booking_user_type)) {
            throw new Refusal(Http.BOOKING_WRONG_STATE, "This booking does not wait for an OTP.", Views.booking(s, b, d.driver_id));
        }
        if (!b.otp.equals(req.required("otp"))) {
            throw new Refusal(Http.INVALID_OTP, "Invalid OTP.");
        }
        b.otp_verified = true;
        b.status = 3;
        b.accept_time = s.now();
        b.arrived_time = b.accept_time;
        return Reply.ok("OTP verified.", Views.booking(s, b, d.driver_id));
    }

    private Reply resendBookingOtp(Req req) {
        State.Driver d = req.driver();
        State.Booking b = own(d, req.lng("booking_id", -1));
        if (b.status != 0 || !"D".equals(b.booking_user_type)) {
            throw new Refusal(Http.BOOKING_WRONG_STATE, "This booking does not wait for an OTP.");
        }
        b.otp = s.newOtp();
        return Reply.ok("OTP has been sent to the rider again.", b.otp);
    }

    private Reply history(Req req) {
        State.Driver d = req.driver();
        Set<Integer> statuses = new HashSet<>();
        for (String st : (req.arg(0) == null ? "" : req.arg(0)).split(",")) {
            statuses.add((int) Http.Json.toDouble(st, Integer.MIN_VALUE));
        }
        int page = (int) Math.max(1, Http.Json.toDouble(req.arg(1), 1));
        List<State.Booking> mine = new ArrayList<>();
        for (State.Booking b : s.bookings.values()) {
            if (b.driver_id == d.driver_id && statuses.contains(b.status)) {
                mine.add(0, b);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * s.pageSize; i < Math.min(mine.size(), page * s.pageSize); i++) {
            list.add(Views.booking(s, mine.get(i), d.driver_id));
        }
        return Reply.ok("Bookings", list);
    }

    /** A booking the driver makes for a walk-in rider, priced but not yet stored. */
    private State.Booking walkIn(State.Driver d, Req req) {
        State.Booking b = new State.Booking();
        b.latitude_from = req.dbl("latitude_from", Double.NaN);
        b.longitude_from = req.dbl("longitude_from", Double.NaN);
        if (Double.isNaN(b.latitude_from) || Double.isNaN(b.longitude_from)) {
            throw new Refusal(Http.BAD_REQUEST, "Please select the pickup location.");
        }
        State.City city = s.cityAt(b.latitude_from, b.longitude_from);
        if (city == null || (req.has("city_id") && city.city_id != req.lng("city_id", -1))) {
            throw new Refusal(Http.CITY_NOT_SERVED, "Service is not available in this city.");
        }
        b.vehicle_type_id = req.lng("cab_type_id", -1);
        if (!s.vehicleTypes.containsKey(b.vehicle_type_id)) {
            throw new Refusal(Http.NOT_FOUND, "Vehicle type not found.");
        }
        b.city_id = city.city_id;
        b.pickup_address = req.has("pickupaddress") ? req.str("pickupaddress") : s.nearestPlace(b.latitude_from, b.longitude_from).formattedAddress();
        b.drop_address = req.has("dropaddress") ? req.str("dropaddress") : "";
        b.latitude_to = req.dbl("latitude_to", 0);
        b.longitude_to = req.dbl("longitude_to", 0);
        b.booking_running_type = req.has("booking_running_type") ? req.str("booking_running_type") : "I";
        b.seat_no = "S".equals(b.booking_running_type) ? req.required("seat_no") : "0";
        b.driver_id = d.driver_id;
        b.booking_date = s.now();
        State.FareRule rule = s.fareRule(b.city_id, b.vehicle_type_id);
        b.booking_cancel_time_duration = rule == null ? 0 : rule.booking_cancel_time_duration;
        b.bill = Fares.estimate(s, b);
        b.driver_id = 0;
        return b;
    }

    /** A driver may hold one individual booking, or sharing bookings on free seats. */
    private void checkFreeFor(State.Driver d, State.Booking b) {
        State.Taxi taxi = s.taxis.get(d.online_taxi_id);
        State.VehicleType type = s.vehicleTypes.get(s.carModels.get(taxi.model_id).vehicle_type_id);
        Set<String> taken = new HashSet<>();
        for (State.Booking other : s.bookings.values()) {
            if (other != b && other.driver_id == d.driver_id && other.running()) {
                if (!"S".equals(b.booking_running_type) || !"S".equals(other.booking_running_type)) {
                    throw new Refusal(Http.ON_TRIP, "You already have a running booking.");
                }
                taken.addAll(Arrays.asList(other.seat_no.split(",")));
            }
        }
        if ("S".equals(b.booking_running_type)) {
            for (String seat : b.seat_no.split(",")) {
                int n = (int) Http.Json.toDouble(seat, -1);
                if (n < 1 || n > type.seating_capacity) {
                    throw new Refusal(Http.BAD_REQUEST, "Seat " + seat + " does not exist.");
                }
                if (taken.contains(seat.trim())) {
                    throw new Refusal(Http.BOOKING_UNAVAILABLE, "Seat " + seat + " is already booked.");
                }
            }
        }
    }

    private State.Booking requested(State.Driver d, Req req) {
        State.Booking b = s.bookings.get(req.lng("booking_id", -1));
        if (b == null || !b.requested_drivers.contains(d.driver_id)) {
            throw new Refusal(Http.BOOKING_NOT_FOUND, "Booking not found.");
        }
        return b;
    }

    private State.Booking own(State.Driver d, long bookingId) {
        State.Booking b = s.bookings.get(bookingId);
        if (b == null || b.driver_id != d.driver_id) {
            throw new Refusal(Http.BOOKING_NOT_FOUND, "Booking not found.");
        }
        return b;
    }

    /** Refuses a step the booking's status does not allow; the reply carries the booking. */
    private void expect(State.Driver d, State.Booking b, int status) {
        if (b.status == status) {
            return;
        }
        if (b.status == 6 || b.status == 7 || b.status == -1) {
            throw new Refusal(Http.BOOKING_UNAVAILABLE, b.status == 6 ? "Booking is cancelled by rider." : "Booking is no longer available.",
                    Views.booking(s, b, d.driver_id));
        }
        throw new Refusal(Http.BOOKING_WRONG_STATE, "This can not be done in the booking's present status.", Views.booking(s, b, d.driver_id));
    }
}
