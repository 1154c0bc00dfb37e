/*
 * Checks what the home map shows once the first fix arrives. The first test shows that the driver
 * details come fresh from the server. The second shows that a running booking on the server is
 * resumed on its trip screen. The third shows that going home needs a home address and that the
 * home switch is kept in step with the server in both directions. Server state is changed directly
 * through the live State objects between app steps.
 */
package com.driver.ui.main;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;
import com.driver.ui.main.sidemenu.profile.homeaddress.HomeAddressFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

    private AppHost host;
    private State state;
    private State.Driver driver;

    @Before
    public void setUp() {
        host = new AppHost();
        state = host.server.state();
        driver = state.demoDriver();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void firstFixShowsTheMapWithTheDriversFreshDetails() {
        host.signIn("demo.driver@example.com", "demo@123");
        host.grantLocation();
        // The name is changed on the server after sign-in, so seeing "Ravindra Kumar" shows the
        // app uses the server's current profile, not the copy stored at sign-in.
        driver.firstname = "Ravindra";
        host.launch();
        host.click(R.id.tv_ok);
        // Until a fix arrives, the waiting screen is shown.
        assertTrue(host.text().contains("Getting GPS Location"));

        host.moveTo(AppHost.PUNE_LAT, AppHost.PUNE_LNG);

        MainActivity main = host.current(MainActivity.class);
        assertFalse(host.text().contains("Getting GPS Location"));
        assertEquals("Ravindra Kumar", ((TextView) host.view(R.id.tv_user_name)).getText().toString());
        assertTrue(host.view(R.id.sw_driver_status).isShown());
        // An online driver with no booking has no bottom panel.
        assertNull(main.getMapHandler().getBottomFragment());
    }

    @Test
    public void aRunningBookingOnTheServerIsResumedOnItsTripScreen() {
        state.putOnline(driver.driver_id, "I");
        State.Booking booking = state.createRiderBooking(driver.driver_id, "place_shaniwar_wada", "place_pune_airport");
        // A booking in status 1 must come back on StartTripFragment with its ID and pickup
        // address.
        state.moveBooking(booking.booking_id, 1);

        host.toHomeMap("demo.driver@example.com", "demo@123");

        MainActivity main = host.current(MainActivity.class);
        assertTrue(main.getMapHandler().getBottomFragment() instanceof StartTripFragment);
        assertTrue(host.text().contains("Booking ID: " + booking.booking_id));
        assertTrue(host.text().contains(booking.pickup_address));
        // Exactly one running booking is held in the app after the resume.
        assertEquals(1, host.app.getRunningBookings().size());
    }

    @Test
    public void goToHomeNeedsAHomeAddressAndIsSwitchedOnAndOffOnTheServer() {
        host.toHomeMap("demo.driver@example.com", "demo@123");
        host.goOnline();
        MainActivity main = host.current(MainActivity.class);
        assertTrue(main.getMapHandler().getBottomFragment() instanceof SharingBookingFragment);

        host.click(R.id.sw_home_status);
        // With no home address, the switch shows a toast and opens HomeAddressFragment, and the
        // server's flag stays "N".
        assertEquals("Please set Home Address first", host.toast());
        assertTrue(main.getLatestFragment() instanceof HomeAddressFragment);
        assertEquals("N", driver.home_enable);

        JsonObject home = new JsonObject();
        home.addProperty("fulladdress", "Kothrud Depot, Paud Road, Kothrud, Pune");
        home.addProperty("latitude", 18.5074);
        home.addProperty("longitude", 73.8077);
        // The home address is set straight on the server driver, both as the JSON object and as
        // the separate latitude and longitude fields.
        driver.home_address = home;
        driver.home_lat = 18.5074;
        driver.home_lng = 73.8077;
        host.click(R.id.iv_back);
        // After going back from the address screen, 500 ms pass on the test clock before the
        // switch is tried again.
        host.advance(500);

        host.click(R.id.sw_home_status);
        // The switch now sets "Y" on the server and in the app's user model; the next click sets
        // both back.
        assertEquals("Y", driver.home_enable);
        assertTrue(host.app.getUserModel().isHomeEnabled());
        assertTrue(((CompoundButton) host.view(R.id.sw_home_status)).isChecked());

        host.click(R.id.sw_home_status);
        assertEquals("N", driver.home_enable);
        assertFalse(host.app.getUserModel().isHomeEnabled());
    }
}
