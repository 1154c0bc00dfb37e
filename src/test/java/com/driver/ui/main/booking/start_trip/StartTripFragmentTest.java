/*
 * Tests the driver's side of a booking, from heading to the pickup to starting the trip; each test
 * resumes a booking TripStart set to a given status. As the asserts show, the tv_start_trip label
 * follows the status: 1 reads Arrived, 3 Start Loading and 8 Start Trip. Once the trip starts (4),
 * tv_end_trip reads Start Unloading. resume creates the booking before launching the app, so the
 * app finds it on start. Each step is checked both on screen and on the server's booking record.
 */
package com.driver.ui.main.booking.start_trip;

import android.content.Intent;
import android.widget.TextView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.booking.TripStart;
import com.torvenex.OtpView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTripFragmentTest {

    /**
     * Shared by every test; only the driver's position at resume differs.
     */
    private static final double PICKUP_LAT = 18.5286, PICKUP_LNG = 73.8743;
    private static final double DROP_LAT = 18.5913, DROP_LNG = 73.7389;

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

    private State.Booking resume(int status, double lat, double lng) {
        State.Booking b = TripStart.booking(host, driver, status, PICKUP_LAT, PICKUP_LNG, DROP_LAT, DROP_LNG);
        TripStart.resume(host, lat, lng);
        return b;
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private String button() {
        return text(R.id.tv_start_trip);
    }

    private void enterOtp(String otp) {
        ((OtpView) host.view(R.id.otpView)).setOTP(otp);
        host.click(R.id.tv_submit);
    }

    @Test
    public void headingToPickupShowsEtaNavigatesCallsAndMarksArrived() {
        // The driver starts 0.018 degrees of latitude south of the pickup, about 2 km, shown as 2
        // KM and 04 Min.
        State.Booking b = resume(1, 18.5106, PICKUP_LNG);
        assertEquals("Arrived", button());
        assertEquals("2 KM", text(R.id.tv_distance));
        assertEquals("04 Min", text(R.id.tv_destination_time));

        host.click(R.id.iv_navigation);
        // host.external records intents sent outside the app; the last one is what the tap
        // produced.
        Intent nav = host.external.get(host.external.size() - 1);
        assertEquals("google.navigation:q=" + PICKUP_LAT + "," + PICKUP_LNG, nav.getDataString());
        host.click(R.id.ll_call);
        Intent call = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        State.Rider rider = host.server.state().rider(b.rider_id);
        assertTrue(call.getDataString(), call.getDataString().endsWith(rider.phone));

        // Moving to the pickup before tapping Arrived makes the recorded arrived position the
        // pickup's.
        host.moveTo(PICKUP_LAT, PICKUP_LNG);
        host.click(R.id.tv_start_trip);
        assertEquals("You have arrived at the pickup.", host.toast());
        assertEquals(3, b.status);
        assertEquals(PICKUP_LAT, b.arrived_lat, 1e-6);
        assertEquals("Start Loading", button());
    }

    @Test
    public void startLoadingAtPickup() {
        State.Booking b = resume(3, PICKUP_LAT, PICKUP_LNG);
        assertEquals("Start Loading", button());

        host.click(R.id.tv_start_trip);
        assertEquals("Loading started.", host.toast());
        assertEquals(8, b.status);
        assertTrue(b.loading_start_time > 0);
        assertEquals("Start Trip", button());
    }

    @Test
    public void startTripNeedsTheRidersOtp() {
        State.Booking b = resume(8, PICKUP_LAT, PICKUP_LNG);
        host.click(R.id.tv_start_trip);
        // Picks a code that always differs from the real OTP.
        enterOtp(b.otp.equals("1111") ? "2222" : "1111");
        assertEquals("Invalid OTP.", host.toast());
        assertEquals(8, b.status);

        host.click(R.id.tv_start_trip);
        enterOtp(b.otp);
        assertEquals("Trip started.", host.toast());
        assertEquals(4, b.status);
        assertEquals(PICKUP_LAT, b.start_lat, 1e-6);
        assertEquals("Start Unloading", text(R.id.tv_end_trip));
    }

    @Test
    public void cancelNeedsAReason() {
        State.Booking b = resume(3, PICKUP_LAT, PICKUP_LNG);
        host.click(R.id.tv_cancel);
        // Continuing with no reason typed is refused, and the status stays 3.
        host.click(R.id.tv_continue);
        assertEquals("Enter reson", host.toast());
        assertEquals(3, b.status);

        host.type(R.id.et_reason, "Rider not reachable");
        host.click(R.id.tv_continue);
        assertEquals("Booking cancelled.", host.toast());
        // Status 7 marks the cancellation, after which the screen is back to Book a Ride.
        assertEquals(7, b.status);
        assertEquals("Rider not reachable", b.cancel_reason);
        assertTrue(host.text(), host.text().contains("Book a Ride"));
    }

    @Test
    public void theTripButtonFollowsTheBookingStatus() {
        State.Booking b = resume(1, PICKUP_LAT, PICKUP_LNG);
        // Type D marks a booking made by the driver; its effect shows at the last tap, where no
        // OTP is asked.
        b.booking_user_type = "D";
        assertEquals("Arrived", button());
        b.status = 3;
        // Each five-second advance gives the app time to pick up the status changed directly on
        // the server, with no push sent.
        host.advance(5000);
        assertEquals("Start Loading", button());
        b.status = 8;
        host.advance(5000);
        assertEquals("Start Trip", button());

        // a booking the driver made for a walk-in rider starts without the rider's OTP
        host.click(R.id.tv_start_trip);
        assertEquals("Trip started.", host.toast());
        assertEquals(4, b.status);
        assertEquals("Start Unloading", text(R.id.tv_end_trip));
    }
}
