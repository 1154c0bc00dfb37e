// Stand-in for the app's backend (and the Paytm payment page): wallet balance, Paytm top-up page
// and callback, withdrawals, earnings (day and date-range payouts) and the notification list.
package standin.server;

import com.google.gson.JsonArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import standin.server.Http.Refusal;
import standin.server.Http.Reply;
import standin.server.Http.Req;
import standin.server.Http.Route;

final class WalletApi {

    private final State s;

    WalletApi(State s) {
        this.s = s;
    }

    void register(Map<String, Route> routes) {
        routes.put("get_driver_wallet_detail", this::wallet);
        routes.put("wallet_recharge", this::rechargePage);
        routes.put("wallet_callback", this::rechargeCallback);
        routes.put("wallet_withdraw", this::withdraw);
        routes.put("driver_day_payout", this::dayPayout);
        routes.put("driver_search_payout", this::searchPayout);
        routes.put("get_notification", this::notifications);
    }

    private Reply wallet(Req req) {
        return Reply.ok("Wallet detail", Views.wallet(req.driver()));
    }

    /** The Paytm page the top-up dialog opens: it starts an order that stays unpaid until Paytm confirms it. */
    private Reply rechargePage(Req req) {
        State.Driver d = s.drivers.get(req.lng("userid", -1));
        double amount = req.dbl("amount", -1);
        if (d == null) {
            return page(404, "Paytm", "<p>Unknown user.</p>");
        }
        if (amount <= 0 || amount > 10000) {
            return page(400, "Paytm", "<p>The amount must be more than 0 and at most 10000.</p>");
        }
        State.TopUp t = new State.TopUp();
        t.order_id = "ORD" + s.nextId();
        t.driver_id = d.driver_id;
        t.amount = Fares.round(amount);
        t.created = s.now();
        s.topUps.put(t.order_id, t);
        String amountText = Fares.money(t.amount);
        return page(200, "Paytm", "<h2>Paytm wallet top-up</h2>"
                + "<p>Order <span id=\"order_id\">" + t.order_id + "</span></p>"
                + "<p>Amount: &#8377; <span id=\"amount\">" + amountText + "</span></p>"
                + "<p id=\"status\">Waiting for the payment to be confirmed by Paytm.</p>"
                + "<form method=\"post\" action=\"wallet_callback\">"
                + "<input type=\"hidden\" name=\"ORDERID\" value=\"" + t.order_id + "\">"
                + "<input type=\"hidden\" name=\"TXNAMOUNT\" value=\"" + amountText + "\">"
                + "<button type=\"submit\">Return to app</button></form>");
    }

    /** Credits a paid top-up once; an unpaid one is refused. */
    private Reply rechargeCallback(Req req) {
        State.Driver authed = req.basicAuth() == null ? null : req.driver();
        String orderId = req.has("ORDERID") ? req.str("ORDERID") : req.str("order_id");
        State.TopUp t = orderId == null ? null : s.topUps.get(orderId);
        if (orderId == null && authed != null) {
            for (State.TopUp candidate : s.topUps.values()) {
                if (candidate.driver_id == authed.driver_id) {
                    t = candidate;
                }
            }
        }
        if (t == null || (authed != null && t.driver_id != authed.driver_id)) {
            throw new Refusal(Http.NOT_FOUND, "Order not found.");
        }
        State.Driver d = s.drivers.get(t.driver_id);
        if (!t.paid) {
            throw new Refusal(Http.PAYMENT_PENDING, "Payment is not completed.", Http.Json.obj("order_id", t.order_id,
                    "amount", t.amount, "status", "PENDING", "wallet", Views.wallet(d)));
        }
        if (!t.credited) {
            t.credited = true;
            d.wallet_amount = Fares.round(d.wallet_amount + t.amount);
        }
        return Reply.ok("Wallet recharged successfully.", Http.Json.obj("order_id", t.order_id, "amount", t.amount,
                "status", "TXN_SUCCESS", "wallet", Views.wallet(d)));
    }

    private Reply withdraw(Req req) {
        State.Driver d = req.driver();
        double amount = req.dbl("amount", -1);
        if (amount <= 0) {
            throw new Refusal(Http.BAD_REQUEST, "Please enter a valid amount.");
        }
        if (d.bank_detail == null) {
            throw new Refusal(Http.NO_BANK_DETAIL, "Please add bank detail");
        }
        if (amount > d.wallet_amount) {
            throw new Refusal(Http.LOW_BALANCE, "Withdraw amount can not be greater than the wallet amount.");
        }
        State.Withdrawal w = new State.Withdrawal();
        w.id = s.nextId();
        w.driver_id = d.driver_id;
        w.amount = amount;
        w.time = s.now();
        s.withdrawals.add(w);
        d.wallet_amount = Fares.round(d.wallet_amount - amount);
        return Reply.ok("Your withdraw request has been sent.", Views.wallet(d));
    }

    private Reply dayPayout(Req req) {
        State.Driver d = req.driver();
        String today = localDate(s.now(), offset(d));
        return payout(d, today, today, 0);
    }

    private Reply searchPayout(Req req) {
        State.Driver d = req.driver();
        String from = req.arg(0);
        String to = req.arg(1);
        if (parse(from) == null || parse(to) == null || from.compareTo(to) > 0) {
            throw new Refusal(Http.BAD_REQUEST, "Invalid dates");
        }
        return payout(d, from, to, (int) Math.max(1, Http.Json.toDouble(req.arg(2), 1)));
    }

    /** Totals of the driver's trips between two local dates; page 0 lists every completed trip. */
    private Reply payout(State.Driver d, String from, String to, int page) {
        long offset = offset(d);
        double commission = 0;
        double distance = 0;
        long minutes = 0;
        int completed = 0;
        int cancelled = 0;
        List<State.Booking> trips = new ArrayList<>();
        for (State.Booking b : s.bookings.values()) {
            if (b.driver_id != d.driver_id) {
                continue;
            }
            long when = b.status == 5 ? b.end_time : b.cancel_time;
            String day = localDate(when, offset);
            if ((b.status != 5 && b.status != 6 && b.status != 7) || day.compareTo(from) < 0 || day.compareTo(to) > 0) {
                continue;
            }
            if (b.status == 5) {
                completed++;
                commission += b.bill.driver_commission;
                distance += b.bill.distance_km;
                minutes += b.bill.travel_minutes;
                trips.add(0, b);
            } else {
                cancelled++;
            }
        }
        int first = page == 0 ? 0 : (page - 1) * s.pageSize;
        int last = page == 0 ? trips.size() : Math.min(trips.size(), page * s.pageSize);
        JsonArray list = new JsonArray();
        for (int i = first; i < last; i++) {
            list.add(Views.booking(s, trips.get(i), d.driver_id));
        }
        return Reply.ok("Payout", Http.Json.obj(
                "payout", Http.Json.obj("driver_commission", Fares.round(commission), "total_bookings", completed + cancelled,
                        "total_completed_bookings", completed, "total_cancelled_bookings", cancelled,
                        "total_distance", Fares.round(distance), "total_time", minutes),
                "bookings", list));
    }

    private Reply notifications(Req req) {
        State.Driver d = req.driver();
        int page = (int) Math.max(1, Http.Json.toDouble(req.arg(0), 1));
        List<State.Notification> mine = s.notifications(d.driver_id);
        JsonArray list = new JsonArray();
        for (int i = mine.size() - 1 - (page - 1) * s.pageSize; i >= 0 && i > mine.size() - 1 - page * s.pageSize; i--) {
            State.Notification n = mine.get(i);
            list.add(Http.Json.obj("notification_id", n.id, "noti_type", n.noti_type, "title", n.title,
                    "message", n.message, "noti_time", n.noti_time));
        }
        return Reply.ok("Notifications", list);
    }

    private long offset(State.Driver d) {
        State.City city = s.cities.get(d.city_id);
        return city == null ? 0 : city.utc_offset;
    }

    static String localDate(long epochSec, long offsetMinutes) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date((epochSec + offsetMinutes * 60) * 1000));
    }

    private static Date parse(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Reply page(int status, String title, String body) {
        return Reply.text(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head><body>"
                + body + "</body></html>");
    }
}
