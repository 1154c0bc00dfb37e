// Stand-in for the app's backend: fares of a booking from its distance, times, tolls and the fare
// rules of its city and vehicle type, in the shape the receipt reads (FareModel, TotalTaxModel,
// TotalTollsModel).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Fares {

    private Fares() {
    }

    /** One priced booking: an estimate while it is requested, the bill once it ends. */
    static final class Bill {
        double distance_km;
        long travel_minutes;
        long loading_minutes;
        long unloading_minutes;
        long waiting_minutes;
        int seats = 1;
        double base_fare;
        double minimum_charge;
        double per_min_charge;
        double km_rate;
        double km_amount;
        double time_amount;
        double night_percent;
        double night_amount;
        double peak_percent;
        double peak_amount;
        double trip_fare;
        double applied_fare;
        double booking_fee_per_seat;
        double booking_fee;
        double helper_fare;
        double loading_time_fare;
        double unloading_time_fare;
        double waiting_per_min;
        double waiting_charges;
        double tax_amount;
        List<JsonObject> taxes = new ArrayList<>();
        List<State.Toll> tolls = new ArrayList<>();
        double toll_fare;
        double payble_fare;
        double commission_percent;
        double commission;
        double cancellation_charge;
        double cancellation_fare;
        List<State.KmSlab> slabs = new ArrayList<>();
        boolean estimate;
        /** Everything the admin keeps: commission, booking fee and taxes. */
        double admin_commission;
        double driver_commission;

        JsonObject fareJson() {
            JsonObject o = new JsonObject();
            o.addProperty("estimated_fare", money(payble_fare));
            o.addProperty("base_fare", base_fare);
            o.addProperty("minimum_charge", minimum_charge);
            o.addProperty("per_min_charge", per_min_charge);
            o.addProperty("time_charges", per_min_charge);
            o.addProperty("km_charges", km_rate);
            JsonArray perKm = new JsonArray();
            for (State.KmSlab s : slabs) {
                perKm.add(Http.Json.obj("from_km", s.from_km, "to_km", s.to_km, "amount", s.rate));
            }
            o.add("per_km_charge", perKm);
            o.add("night_charge", night_amount > 0 ? Http.Json.obj("night_charge_amount", round(night_amount),
                    "night_charge_percentage", night_percent) : null);
            o.add("peak_hour_charge", peak_amount > 0 ? Http.Json.obj("peak_hour_charge_amount", round(peak_amount),
                    "peak_hour_charge_percentage", peak_percent) : null);
            o.addProperty("trip_fare", round(trip_fare));
            o.addProperty("applied_fare", round(applied_fare));
            o.addProperty("booking_fee", round(booking_fee));
            o.addProperty("applied_booking_fee", round(booking_fee_per_seat));
            o.addProperty("helper_fare", round(helper_fare));
            o.addProperty("loading_time_fare", round(loading_time_fare));
            o.addProperty("unloading_time_fare", round(unloading_time_fare));
            o.addProperty("total_loading_fare", round(loading_time_fare + unloading_time_fare));
            o.addProperty("waiting_charge", waiting_per_min);
            o.addProperty("waiting_charges", round(waiting_charges));
            o.addProperty("toll_fare", round(toll_fare));
            o.addProperty("payble_fare", round(payble_fare));
            o.addProperty("wallet_money", 0);
            o.addProperty("final_payble_fare", round(payble_fare));
            o.addProperty("remaining_payble_fare", round(payble_fare));
            o.addProperty("admin_commission", round(commission));
            o.addProperty("admin_commission_type", money(commission_percent));
            o.addProperty("cancellation_charge", cancellation_charge);
            o.addProperty("cancellation_fare", round(cancellation_fare));
            return o;
        }

        JsonObject taxJson() {
            return Http.Json.obj("tax_amount", round(tax_amount), "taxes", Http.Json.arr(taxes));
        }

        JsonObject tollsJson() {
            JsonArray list = new JsonArray();
            for (State.Toll t : tolls) {
                list.add(Views.toll(t));
            }
            return Http.Json.obj("toll_fare", round(toll_fare), "tolls", list);
        }
    }

    /** The estimate of a requested booking: straight-line distance at the set speed. */
    static Bill estimate(State s, State.Booking b) {
        Bill bill = new Bill();
        bill.estimate = true;
        if (b.hasDrop()) {
            bill.distance_km = Geo.km(b.latitude_from, b.longitude_from, b.latitude_to, b.longitude_to);
            bill.travel_minutes = (long) Math.ceil(bill.distance_km / s.speedKmh * 60);
        }
        price(s, b, bill, b.booking_date == 0 ? s.now() : b.booking_date);
        return bill;
    }

    /** The bill of a trip that has just ended; tollIds are the tolls the route passed. */
    static Bill finalBill(State s, State.Booking b, Set<Long> tollIds) {
        Bill bill = new Bill();
        bill.distance_km = b.travel_distance;
        bill.travel_minutes = minutesBetween(b.start_time, b.end_time);
        bill.loading_minutes = minutesBetween(b.loading_start_time, b.start_time);
        bill.unloading_minutes = minutesBetween(b.unloading_start_time, b.end_time);
        bill.waiting_minutes = minutesBetween(b.arrived_time, b.loading_start_time);
        for (long id : tollIds) {
            State.Toll t = s.tolls.get(id);
            if (t != null) {
                bill.tolls.add(t);
            }
        }
        price(s, b, bill, b.start_time);
        return bill;
    }

    /**
     * The bill of a cancelled booking: it charges only the cancellation fare, which a rider
     * cancelling after the driver arrived pays (charged), untaxed and all of it the driver's.
     */
    static void cancellation(State s, State.Booking b, boolean charged) {
        State.FareRule rule = s.fareRule(b.city_id, b.vehicle_type_id);
        Bill bill = b.bill == null ? estimate(s, b) : b.bill;
        bill.cancellation_fare = charged && rule != null ? rule.cancellation_charge : 0;
        bill.estimate = false;
        bill.taxes = new ArrayList<>();
        bill.tax_amount = 0;
        bill.payble_fare = bill.cancellation_fare;
        bill.admin_commission = 0;
        bill.driver_commission = bill.cancellation_fare;
        b.bill = bill;
    }

    private static void price(State s, State.Booking b, Bill bill, long startSec) {
        State.FareRule r = s.fareRule(b.city_id, b.vehicle_type_id);
        if (r == null) {
            return;
        }
        State.City city = s.cities.get(b.city_id);
        int hour = (int) (((startSec + (city == null ? 0 : city.utc_offset) * 60) / 3600) % 24);
        bill.seats = "S".equals(b.booking_running_type) ? b.seatCount() : 1;
        bill.slabs = r.km_slabs;
        bill.base_fare = r.base_fare;
        bill.minimum_charge = r.minimum_charge;
        bill.per_min_charge = r.per_min_charge;
        bill.km_rate = r.km_slabs.isEmpty() ? 0 : r.km_slabs.get(0).rate;
        bill.km_amount = kmAmount(r.km_slabs, bill.distance_km);
        bill.time_amount = r.per_min_charge * bill.travel_minutes;
        double core = (r.base_fare + bill.km_amount + bill.time_amount) * bill.seats;
        if (r.night_percent > 0 && inHours(hour, r.night_start_hour, r.night_end_hour)) {
            bill.night_percent = r.night_percent;
            bill.night_amount = core * r.night_percent / 100;
        }
        for (int[] range : r.peak_hours) {
            if (r.peak_percent > 0 && inHours(hour, range[0], range[1])) {
                bill.peak_percent = r.peak_percent;
                bill.peak_amount = core * r.peak_percent / 100;
            }
        }
        bill.trip_fare = round(core + bill.night_amount + bill.peak_amount);
        bill.applied_fare = Math.max(bill.trip_fare, r.minimum_charge * bill.seats);
        bill.booking_fee_per_seat = r.booking_fee;
        bill.booking_fee = r.booking_fee * bill.seats;
        State.Driver driver = s.drivers.get(b.driver_id);
        bill.helper_fare = driver != null && "Y".equals(driver.is_helper) ? r.helper_fare : 0;
        bill.loading_time_fare = Math.max(0, bill.loading_minutes - r.free_loading_minutes) * r.loading_per_min;
        bill.unloading_time_fare = Math.max(0, bill.unloading_minutes - r.free_unloading_minutes) * r.unloading_per_min;
        bill.waiting_per_min = r.waiting_per_min;
        bill.waiting_charges = Math.max(0, bill.waiting_minutes - r.free_waiting_minutes) * r.waiting_per_min;
        double subtotal = bill.applied_fare + bill.loading_time_fare + bill.unloading_time_fare
                + bill.waiting_charges + bill.helper_fare + bill.booking_fee;
        bill.taxes = new ArrayList<>();
        bill.tax_amount = 0;
        for (State.Tax t : r.taxes) {
            double amount = round(subtotal * t.percent / 100);
            bill.tax_amount += amount;
            bill.taxes.add(Http.Json.obj("name", t.name, "percentage", t.percent, "amount", amount));
        }
        bill.toll_fare = 0;
        for (State.Toll t : bill.tolls) {
            bill.toll_fare += t.amount;
        }
        bill.payble_fare = round(subtotal + bill.tax_amount + bill.toll_fare);
        bill.commission_percent = r.admin_commission_percent;
        bill.commission = round(bill.applied_fare * r.admin_commission_percent / 100);
        bill.cancellation_charge = r.cancellation_charge;
        bill.admin_commission = round(bill.commission + bill.booking_fee + bill.tax_amount);
        bill.driver_commission = round(bill.payble_fare - bill.admin_commission);
    }

    /** Each slab's rate applies to the part of the distance inside it. */
    static double kmAmount(List<State.KmSlab> slabs, double km) {
        double total = 0;
        for (State.KmSlab s : slabs) {
            double upper = s.to_km <= 0 ? Double.MAX_VALUE : s.to_km;
            double inside = Math.min(km, upper) - s.from_km;
            if (inside > 0) {
                total += inside * s.rate;
            }
        }
        return round(total);
    }

    /** The distinct tolls of a trip: paid during location updates and listed with end_trip. */
    static Set<Long> tollIds(State.Booking b, List<Long> fromRequest) {
        Set<Long> ids = new LinkedHashSet<>(b.paid_toll_ids);
        for (Long id : fromRequest) {
            if (id != null && id > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static boolean inHours(int hour, int from, int to) {
        return from <= to ? hour >= from && hour < to : hour >= from || hour < to;
    }

    static long minutesBetween(long fromSec, long toSec) {
        if (fromSec <= 0 || toSec <= fromSec) {
            return 0;
        }
        return Math.round((toSec - fromSec) / 60.0);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
