// Stand-in for the app's backend: the JSON shapes of the driver API's payloads (UserModel,
// TaxiModel, BookCabModel and their parts), keys named as the app's models read them.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class Views {

    private Views() {
    }

    static JsonObject country(State.Country c) {
        return Http.Json.obj("country_id", c.country_id, "country_name", c.name, "country_code", c.code,
                "country_mobile_code", c.mobile_code);
    }

    static JsonObject region(State.Region r) {
        return Http.Json.obj("state_id", r.state_id, "state_name", r.name, "state_code", r.code, "country_id", r.country_id);
    }

    static JsonObject city(State.City c) {
        return Http.Json.obj("city_id", c.city_id, "city_name", c.name, "state_id", c.state_id, "country_id", c.country_id,
                "utc_offset", c.utc_offset, "latitude", c.latitude, "longitude", c.longitude,
                "city_boundary", points(c.polygon));
    }

    static JsonArray points(List<double[]> points) {
        JsonArray a = new JsonArray();
        for (double[] p : points) {
            a.add(Http.Json.obj("latitude", p[0], "longitude", p[1]));
        }
        return a;
    }

    /** TollModel reads its area as "path": [[lat, lng], ...]. */
    static JsonObject toll(State.Toll t) {
        JsonArray path = new JsonArray();
        for (double[] p : t.polygon) {
            JsonArray pair = new JsonArray();
            pair.add(p[0]);
            pair.add(p[1]);
            path.add(pair);
        }
        return Http.Json.obj("id", t.id, "name", t.name, "amount", t.amount, "latitude", t.latitude,
                "longitude", t.longitude, "path", path);
    }

    static JsonObject doc(State.Doc d, long now) {
        if (d == null) {
            return null;
        }
        return Http.Json.obj("id", d.id, "document_type", d.type, "name", d.name, "document_number", d.number,
                "expiry", d.expiry, "image", d.image, "status", d.effectiveStatus(now), "updated", d.updated);
    }

    static JsonObject bank(State.Bank b) {
        if (b == null) {
            return null;
        }
        return Http.Json.obj("account_holder_name", b.account_holder_name, "account_number", b.account_number,
                "bank_name", b.bank_name, "ifsc_code", b.ifsc_code);
    }

    static JsonObject wallet(State.Driver d) {
        return Http.Json.obj("wallet_amount", Fares.round(d.wallet_amount));
    }

    static JsonObject driverDocuments(State.Driver d, long now) {
        return Http.Json.obj("driver_image", doc(d.driver_image, now), "driving_license", doc(d.driving_license, now),
                "driver_aadhar_image", doc(d.driver_aadhar_image, now),
                "driver_pancard_image", doc(d.driver_pancard_image, now));
    }

    /** The logged-in driver as UserModel reads it (the password included: the app keeps it for Basic auth). */
    static JsonObject user(State s, State.Driver d) {
        long now = s.now();
        State.Taxi online = d.online ? s.taxis.get(d.online_taxi_id) : null;
        int vehicles = s.taxisOf(d.driver_id).size();
        State.City city = s.cities.get(d.city_id);
        JsonObject o = Http.Json.obj(
                "driver_id", d.driver_id,
                "firstname", d.firstname,
                "lastname", d.lastname,
                "email", d.email,
                "mobile_code", d.mobile_code,
                "phone", d.phone,
                "password", d.password,
                "gst_number", d.gst_number,
                "employee_id", d.employee_id,
                "referral_code", d.referral_code,
                "referral_msg", "Use my referral code " + d.referral_code + " to join as a driver and earn a bonus on your first trip.",
                "is_helper", d.is_helper,
                "country_id", d.country_id,
                "state_id", d.state_id,
                "city_id", d.city_id,
                "city", city == null ? null : city(city),
                "is_online", d.online ? "Y" : "N",
                "is_verified", d.verified(now) ? "Y" : "N",
                "home_enable", d.home_enable,
                "home_enable_created", d.home_enable_created,
                "home_address", d.home_address,
                "home_lat", d.home_lat,
                "home_lng", d.home_lng,
                "bank_detail", bank(d.bank_detail),
                "wallet", wallet(d),
                "avg_rating", d.rating_count == 0 ? 0 : Fares.round(d.rating_total / d.rating_count),
                "total_vehicle_count", vehicles,
                "onlineTaxi", online == null ? null : taxi(s, online));
        for (Map.Entry<String, JsonElement> e : driverDocuments(d, now).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    static JsonObject taxi(State s, State.Taxi t) {
        long now = s.now();
        State.Brand brand = s.brands.get(t.brand_id);
        State.CarModel model = s.carModels.get(t.model_id);
        State.VehicleType type = model == null ? null : s.vehicleTypes.get(model.vehicle_type_id);
        JsonArray running = new JsonArray();
        if (type != null) {
            for (String r : type.running_types) {
                running.add(Http.Json.obj("type", r, "name", runningTypeName(r)));
            }
        }
        State.Driver driver = s.drivers.get(t.driver_id);
        JsonArray selected = null;
        if (driver != null && driver.online && driver.online_taxi_id == t.taxi_id) {
            selected = new JsonArray();
            for (String r : driver.online_running_types.split(",")) {
                selected.add(Http.Json.obj("type", r, "name", runningTypeName(r)));
            }
        }
        return Http.Json.obj(
                "taxi_id", t.taxi_id,
                "driver_id", t.driver_id,
                "brand", brand == null ? null : Http.Json.obj("brand_id", brand.id, "brand_name", brand.name),
                "model", model == null ? null : Http.Json.obj("model_id", model.id, "model_name", model.name, "brand_id", model.brand_id),
                "color", Http.Json.obj("name", t.color, "hexcode", t.hexcode),
                "license_plate_no", t.license_plate_no,
                "year", t.year,
                "taxi_image", doc(t.taxi_image, now),
                "registration_image", doc(t.registration_image, now),
                "insurance_image", doc(t.insurance_image, now),
                "permit_image", doc(t.permit_image, now),
                "polution_image", doc(t.polution_image, now),
                "vehicle_type_id", type == null ? 0 : type.id,
                "vehicle_type_name", type == null ? "" : type.name,
                "seating_capacity", type == null ? 0 : type.seating_capacity,
                "vehicle_running_type", type != null && type.running_types.contains("S") ? "B" : "I",
                "vehicle_running_types", running,
                "selected_vehicle_running_type", selected,
                "is_verified", t.verified(now) ? "Y" : "N");
    }

    static String runningTypeName(String type) {
        switch (type) {
            case "S":
                return "Sharing";
            case "R":
                return "Rental";
            case "O":
                return "Outstation";
            default:
                return "Individual";
        }
    }

    static JsonObject rider(State.Rider r) {
        if (r == null) {
            return null;
        }
        return Http.Json.obj("rider_id", r.rider_id, "name", r.name, "mobile_code", r.mobile_code, "phone", r.phone,
                "image", r.image, "avg_rating", r.rating_count == 0 ? 0 : Fares.round(r.rating_total / r.rating_count));
    }

    /**
     * A booking as the given driver sees it: a request this driver declined reads as expired (-1),
     * and a booking another driver took keeps its status with that driver's id.
     */
    static JsonObject booking(State s, State.Booking b, long viewerDriverId) {
        int status = b.status;
        if (status == 0 && b.declined_drivers.contains(viewerDriverId)) {
            status = -1;
        }
        State.Driver driver = s.drivers.get(b.driver_id);
        State.Taxi taxi = s.taxis.get(b.taxi_id);
        State.City city = s.cities.get(b.city_id);
        State.Region region = city == null ? null : s.regions.get(city.state_id);
        State.Country country = city == null ? null : s.countries.get(city.country_id);
        Fares.Bill bill = b.bill;
        JsonObject o = Http.Json.obj(
                "booking_id", b.booking_id,
                "status", status,
                "booking_user_type", b.booking_user_type,
                "booking_running_type", b.booking_running_type,
                "seat_no", b.seat_no,
                "seat_no_count", b.seatCount(),
                "package_name", b.package_name,
                "booking_type", b.booking_type,
                "rider_id", b.rider_id,
                "rider", rider(s.riders.get(b.rider_id)),
                "driver_id", b.driver_id,
                "driver", driver == null ? null : Http.Json.obj("driver_id", driver.driver_id, "firstname", driver.firstname,
                        "lastname", driver.lastname, "mobile_code", driver.mobile_code, "phone", driver.phone,
                        "driver_image", doc(driver.driver_image, s.now())),
                "taxi_id", b.taxi_id,
                "taxi", taxi == null ? null : taxi(s, taxi),
                "city_id", b.city_id,
                "city", city == null ? "" : city.name,
                "state", region == null ? "" : region.name,
                "country", country == null ? "" : country.name,
                "cab_type_id", b.vehicle_type_id,
                "latitude_from", b.latitude_from,
                "longitude_from", b.longitude_from,
                "pickup_address", b.pickup_address,
                "latitude_to", b.latitude_to,
                "longitude_to", b.longitude_to,
                "drop_address", b.drop_address,
                "booking_date", b.booking_date,
                "notification_time", b.booking_date,
                "accept_time", b.accept_time,
                "arrived_time", b.arrived_time,
                "loading_start_time", b.loading_start_time,
                "booking_start_time", b.start_time,
                "unloading_start_time", b.unloading_start_time,
                "booking_end_time", b.end_time,
                "booking_cancel_time", b.cancel_time,
                "arrived_lat", b.arrived_lat,
                "arrived_lng", b.arrived_lng,
                "arrived_address", b.arrived_address,
                "start_lat", b.start_lat,
                "start_lng", b.start_lng,
                "start_address", b.start_address,
                "end_lat", b.end_lat,
                "end_lng", b.end_lng,
                "end_address", b.end_address,
                "cancel_reason", b.cancel_reason,
                "paymentmethod", "CASH",
                "promocode", null,
                "fare", bill == null ? null : bill.fareJson(),
                "total_tax", bill == null ? null : bill.taxJson(),
                "total_tolls", bill == null ? null : bill.tollsJson(),
                "admin_commission", bill == null || bill.estimate ? 0 : bill.admin_commission,
                "driver_commission", bill == null || bill.estimate ? 0 : bill.driver_commission,
                "total_distance", bill == null ? 0 : Fares.round(bill.distance_km),
                "total_travel_time", bill == null ? 0 : bill.travel_minutes,
                "total_waiting_time", bill == null ? 0 : bill.waiting_minutes,
                "loading_time", bill == null ? 0 : bill.loading_minutes,
                "unloading_time", bill == null ? 0 : bill.unloading_minutes,
                "toll_area_distance", tollArea(s, b),
                "booking_cancel_time_duration", b.booking_cancel_time_duration,
                "travel_route_map", b.travel_route_map,
                "rating", b.rating,
                "reviews", b.reviews);
        return o;
    }

    static String tollArea(State s, State.Booking b) {
        State.FareRule r = s.fareRule(b.city_id, b.vehicle_type_id);
        return r == null ? "0" : String.valueOf((long) r.toll_area_km);
    }

    /** StartLoadingModel: the status after start_loading / start_unloading. */
    static JsonObject loading(State.Booking b) {
        return Http.Json.obj(
                "status", b.status,
                "booking_user_type", b.booking_user_type,
                "booking_running_type", b.booking_running_type,
                "booking_type", b.booking_type,
                "seat_count", String.valueOf(b.seatCount()),
                "driver_id", String.valueOf(b.driver_id),
                "rider_id", String.valueOf(b.rider_id),
                "loading_start_time", b.loading_start_time == 0 ? null : String.valueOf(b.loading_start_time),
                "unloading_start_time", b.unloading_start_time == 0 ? null : String.valueOf(b.unloading_start_time),
                "booking_drivers", csv(b.requested_drivers),
                "booking_cancel_drivers", csv(b.declined_drivers),
                "error_msg", "");
    }

    static String csv(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }
}
