package com.driver.ui.main.booking;

import com.driver.AppHost;

import standin.server.State;

/**
 * Where the trip jobs begin, as a previous session leaves the server: the demo driver online with
 * his vehicle for individual and sharing trips, holding a booking in a given status. The app then
 * resumes it through get_current_booking, as it does on every start.
 */
public final class TripStart {

    private TripStart() {
    }

    /** The demo driver online, his approved documents with their pictures, no night charge. */
    public static State.Driver onlineDriver(AppHost host) {
        State st = host.server.state();
        State.Driver d = st.demoDriver();
        State.Taxi t = st.taxisOf(d.driver_id).get(0);
        for (State.Doc doc : new State.Doc[]{d.driving_license, d.driver_aadhar_image, d.driver_pancard_image,
                d.driver_image, t.taxi_image}) {
            // Keyed by id, so no two documents share a picture path.
            doc.image = "/drivers/" + doc.id + ".png";
        }
        d.online = true;
        d.online_taxi_id = t.taxi_id;
        d.online_running_types = "I,S";
        for (State.FareRule r : st.fareRules()) {
            // With no night surcharge, the fares the trip tests check do not depend on the time
            // they run.
            r.night_percent = 0;
        }
        return d;
    }

    /** A rider's booking from (lat, lng) to (toLat, toLng) the driver accepted, moved on to status. */
    public static State.Booking booking(AppHost host, State.Driver d, int status, double lat, double lng,
                                        double toLat, double toLng) {
        State.Booking b = host.server.state().createRiderBooking(d.driver_id, lat, lng, "Pickup point",
                toLat, toLng, "Drop point", "I", "0");
        // Drains the push for this booking, so the app does not show it as a fresh ride request
        // when it starts.
        host.server.state().takePushes(d.driver_id);
        b.driver_id = d.driver_id;
        b.taxi_id = d.online_taxi_id;
        b.accept_time = b.booking_date;
        b.status = status;
        // Status 4 (trip started) and 9 (unloading) are past the start, so the booking also needs
        // a start time and place.
        if (status == 4 || status == 9) {
            b.start_time = b.booking_date;
            b.start_lat = lat;
            b.start_lng = lng;
            b.start_address = b.pickup_address;
        }
        return b;
    }

    /** The driver starts the app (signed in, disclaimer read, location granted) at (lat, lng). */
    public static void resume(AppHost host, double lat, double lng) {
        host.signIn("demo.driver@example.com", "demo@123");
        host.app.getUserPrefs().saveDiscalimarRead();
        host.grantLocation();
        host.launch();
        host.moveTo(lat, lng);
        // One second for the app to fetch the current booking and show it.
        host.advance(1000);
    }
}
