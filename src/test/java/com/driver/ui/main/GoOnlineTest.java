/*
 * Checks the driver status switch on the home map. Going online opens a dialog listing the
 * driver's vehicle and running types. Tapping tv_go with the choices made puts the driver online
 * on the server and opens the sharing-booking panel, and a second tap goes offline. The second
 * test shows the switch staying off when no type is picked, when the only vehicle is rejected, and
 * when the driver is outside the service area.
 */
package com.driver.ui.main;

import android.widget.CompoundButton;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;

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
public class GoOnlineTest {

    private AppHost host;
    private State.Driver driver;

    @Before
    public void setUp() {
        host = new AppHost();
        driver = host.server.state().demoDriver();
        host.toHomeMap("demo.driver@example.com", "demo@123");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private boolean switchOn() {
        // The switch state is read from the view itself, not from any stored model.
        return ((CompoundButton) host.view(R.id.sw_driver_status)).isChecked();
    }

    @Test
    public void driverGoesOnlineWithAVehicleAndRunningTypesThenOffline() {
        host.click(R.id.sw_driver_status);
        String dialog = host.text();
        assertTrue(dialog.contains("MH12AB1234"));
        assertTrue(dialog.contains("Individual"));
        host.clickText("Individual");
        // Both types are selected, which the server stores as "I,S".
        host.clickText("Sharing");
        host.click(R.id.tv_go);

        assertEquals("You are online now.", host.toast());
        assertTrue(driver.online);
        // The taxi put online is the driver's first taxi on the server.
        assertEquals(host.server.state().taxisOf(driver.driver_id).get(0).taxi_id, driver.online_taxi_id);
        assertEquals("I,S", driver.online_running_types);
        assertTrue(switchOn());
        MainActivity main = host.current(MainActivity.class);
        assertTrue(main.getMapHandler().getBottomFragment() instanceof SharingBookingFragment);
        // Going online also sends the driver's location to the server.
        assertTrue(driver.has_location);

        host.click(R.id.sw_driver_status);

        assertEquals("You are offline now.", host.toast());
        assertFalse(driver.online);
        assertFalse(host.app.getUserModel().isOnline());
        assertFalse(switchOn());
        assertNull(main.getMapHandler().getBottomFragment());
    }

    @Test
    public void theSwitchGoesBackOffWhenGoingOnlineDoesNotGoThrough() {
        host.click(R.id.sw_driver_status);
        host.click(R.id.tv_go);
        // Going online with no running type is refused, and the dialog stays open.
        assertEquals("Please select running type", host.toast());
        assertTrue(host.view(R.id.tv_go).isShown());
        host.click(R.id.tv_cancel);
        assertFalse(switchOn());
        assertFalse(driver.online);

        // Rejecting a document of the driver's only taxi leaves no verified vehicle, so the next
        // attempt is stopped.
        host.server.state().rejectTaxiDocument(host.server.state().taxisOf(driver.driver_id).get(0).taxi_id, "IN");
        host.click(R.id.sw_driver_status);
        assertTrue(host.text().contains("You have no verified vehicle."));
        assertFalse(switchOn());
        host.click(R.id.tv_ok);

        // This fix is outside the service area, unlike the Pune fixes used elsewhere.
        host.moveTo(28.7041, 77.1025);
        host.click(R.id.sw_driver_status);
        assertTrue(host.text().contains("Service is not available in your area"));
        assertFalse(switchOn());
        assertFalse(driver.online);
    }
}
