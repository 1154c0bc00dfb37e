/*
 * Tests the end of an individual trip that TripStart leaves at status 4, started at the first
 * route point. The driver is moved point by point along ROUTE, so the app records the distance and
 * passes the toll point. Start Unloading then moves the booking to 9, and End Trip, after twenty
 * minutes on the server clock, moves it to 5. The receipt is checked against a fare recomputed
 * here with the same two-decimal rounding, and the fare and toll dialogs are read for their
 * breakdowns.
 */
package com.driver.ui.main.booking.endtrip;

import android.widget.TextView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.booking.TripStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EndTripFragmentTest {

    /** South from the pickup through the Khed Shivapur toll plaza (18.3497) to the drop. */
    private static final double LNG = 73.8603;
    /**
     * The points run 0.05 degrees of latitude along one longitude, about 5.5 km, which is why the
     * distance assert expects 5.53 within 0.05.
     */
    private static final double[] ROUTE = {18.3900, 18.3825, 18.3750, 18.3675, 18.3600, 18.3525, 18.3497, 18.3450, 18.3400};

    private AppHost host;
    private State.Driver driver;

    @Before
    public void setUp() {
        host = new AppHost();
        driver = TripStart.onlineDriver(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /**
     * Locale.US fixes a dot as the decimal point whatever the JVM's default locale.
     */
    private static String money(double v) {
        return String.format(Locale.US, "₹ %.2f", v);
    }

    /**
     * Rounds to cents; for example round(372.726) is Math.round(37272.6) / 100.0 = 372.73.
     */
    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    @Test
    public void unloadEndTheTripAndSeeTheReceipt() {
        State.Booking b = TripStart.booking(host, driver, 4, ROUTE[0], LNG, ROUTE[ROUTE.length - 1], LNG);
        TripStart.resume(host, ROUTE[0], LNG);
        for (double lat : ROUTE) {
            host.moveTo(lat, LNG);
        }
        assertEquals("Start Unloading", text(R.id.tv_end_trip));
        host.click(R.id.tv_end_trip);
        assertEquals("Unloading started.", host.toast());
        assertEquals(9, b.status);
        assertEquals("End Trip", text(R.id.tv_end_trip));

        // Moves the server clock on so that end_time - start_time includes twenty minutes of trip
        // for the per-minute charge.
        host.server.state().advanceClock(20 * 60);
        host.click(R.id.tv_end_trip);
        assertEquals("Trip completed.", host.toast());
        assertEquals(5, b.status);

        // Tempo in Pune: base 240, 28.80/km up to 5 km then 24.00/km, 2.40/min, booking fee 10,
        // CGST and SGST 2.5% each, and the toll of 95 the route passed
        double km = b.travel_distance;
        assertEquals(5.53, km, 0.05);
        // Rounded to whole minutes, as the screen shows them.
        long minutes = Math.round((b.end_time - b.start_time) / 60.0);
        // With km = 5.53 and 20 minutes: the distance part is 144 + 0.53 * 24 = 156.72, the time
        // part 48, so ride = 240 + 156.72 + 48 = 444.72.
        double ride = round(240 + round(5 * 28.8 + (km - 5) * 24) + 2.4 * minutes);
        // Each of the two taxes is 2.5% of ride plus the booking fee of 10, rounded separately and
        // then doubled: for 444.72, each is round(11.368) = 11.37, so tax is 22.74.
        double tax = 2 * round((ride + 10) * 2.5 / 100);
        assertEquals(minutes + " Min", text(R.id.tv_travel_time));
        assertEquals(String.format(Locale.US, "%.2f KM", km), text(R.id.tv_total_distances));
        assertEquals(money(ride), text(R.id.tv_ride_fare));
        assertEquals(money(tax), text(R.id.tv_taxes));
        assertEquals(money(95), text(R.id.tv_tolls_fare));
        // Continuing the example: 444.72 + 10 + 22.74 + 95 = 572.46.
        assertEquals(money(round(ride + 10 + tax + 95)), text(R.id.tv_final_payable_fare));

        host.click(R.id.rl_distance_fare);
        String slabs = host.text();
        assertTrue(slabs, slabs.contains("0 - 5 km\n₹28.80 / km\n5 - 20 km\n₹24.00 / km\nAbove 20 km\n₹19.20 / km"));
        host.click(R.id.tv_ok);
        host.click(R.id.rl_tolls_fare);
        assertTrue(host.text(), host.text().startsWith("Toll Details\nKhed Shivapur Toll Plaza\n₹95.00\nTotal\n₹95.00"));
        host.click(R.id.tv_ok);
        // Ending the trip also stores a route image on the server under the booking id and sets
        // its URL on the booking.
        assertNotNull(host.server.state().object("/route_images/" + b.booking_id + ".png"));
        assertTrue(b.travel_route_map.endsWith("/route_images/" + b.booking_id + ".png"));
    }

    @Test
    public void sosDuringTheTrip() {
        State.Booking b = TripStart.booking(host, driver, 4, ROUTE[0], LNG, ROUTE[ROUTE.length - 1], LNG);
        TripStart.resume(host, ROUTE[2], LNG);
        host.click(R.id.iv_sos);
        assertEquals("SOS alert has been sent. Help is on the way.", host.toast());
        State.SosAlert alert = host.server.state().sosAlerts().get(0);
        assertEquals(b.booking_id, alert.booking_id);
        // The alert carries the position the driver resumed at, ROUTE[2], not the pickup.
        assertEquals(ROUTE[2], alert.lat, 1e-6);
    }
}
