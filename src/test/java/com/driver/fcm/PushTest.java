/*
 * Drives the app through push messages under Robolectric. Each test opens an AppHost, takes the
 * server State and its demo driver, changes that driver's record on the server side, then has the
 * host deliver the queued pushes and checks the result. While the app is in front, a push shows as
 * an in-app alert closed with tv_ok. After pressHome it is posted as a system notification, read
 * back through the shadow NotificationManager.
 */
package com.driver.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.notification.NotificationFragment;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;
import com.fcm.NotificationPrefs;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The three fields are rebuilt in setUp for each test and the host is closed in tearDown, so
     * no app or server state carries over between tests.
     */
    private AppHost host;
    private State state;
    private State.Driver driver;

    @Before
    public void setUp() {
        host = new AppHost();
        state = host.server.state();
        // The driver is the live record the server holds, so the tests change its fields directly
        // and read back fields the server sets, such as device_token and online.
        driver = state.demoDriver();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void theTokenReachesTheServerAndAlertsShowInFrontOrAsANotificationThatOpensTheApp() throws Exception {
        host.toHomeMap("demo.driver@example.com", "demo@123");
        // After login, the token the app stored must be the same one the server saved for the
        // driver.
        String token = NotificationPrefs.getInstance(host.app).getNotificationToken();
        assertNotNull(token);
        assertEquals(token, driver.device_token);

        state.sendAdminAlert(driver.driver_id, "Fuel prices", "Diesel is cheaper at depot 4.");
        host.deliverPushes(driver.driver_id);
        assertTrue(host.text().contains("Fuel prices\nDiesel is cheaper at depot 4."));
        host.click(R.id.tv_ok);

        // With the app behind, the next alert is expected as a notification with id 0 rather than
        // as a dialog.
        host.pressHome();
        state.sendAdminAlert(driver.driver_id, "Holiday", "The office is closed on Monday.");
        host.deliverPushes(driver.driver_id);
        Notification notification = notifications().getNotification(0);
        assertEquals("Holiday", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The office is closed on Monday.", notification.extras.getString(Notification.EXTRA_TEXT));

        // Firing the notification's content intent must reopen MainActivity showing
        // NotificationFragment, and waitFor polls until that screen is current.
        notification.contentIntent.send();
        host.waitFor(() -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).getLatestFragment() instanceof NotificationFragment);
    }

    @Test
    public void pushesInFrontUpdateTheDriverAndPushesBehindPostNotifications() {
        // Home is set to the Pune coordinates and enabled before login, so the pushes delivered
        // after login are expected to report home reached and clear the home flag in the user
        // model.
        JsonObject home = new JsonObject();
        home.addProperty("fulladdress", "Shaniwar Wada, Pune");
        driver.home_address = home;
        driver.home_lat = AppHost.PUNE_LAT;
        driver.home_lng = AppHost.PUNE_LNG;
        driver.home_enable = "Y";
        state.putOnline(driver.driver_id, "I");
        host.toHomeMap("demo.driver@example.com", "demo@123");
        host.deliverPushes(driver.driver_id);
        assertTrue(host.text().contains("You have reached home. Go to home is turned off."));
        assertFalse(host.app.getUserModel().isHomeEnabled());
        host.click(R.id.tv_ok);

        // A rejected taxi document must also take the driver offline on the server record.
        state.rejectTaxiDocument(driver.online_taxi_id, "IN");
        host.deliverPushes(driver.driver_id);
        assertTrue(host.text().contains("A document of your vehicle has been rejected."));
        assertFalse(driver.online);
        host.click(R.id.tv_ok);

        // A rejected driver document opens the license upload screen and marks the license
        // rejected, and the approval below clears that mark.
        state.rejectDriverDocument(driver.driver_id, "DL");
        host.deliverPushes(driver.driver_id);
        MainActivity main = host.current(MainActivity.class);
        assertTrue(main.getLatestFragment() instanceof UploadLicenseFragment);
        assertTrue(host.app.getUserModel().getDriving_license().isDocumentRejected());
        host.click(R.id.tv_ok);

        state.approveDriverDocuments(driver.driver_id);
        host.deliverPushes(driver.driver_id);
        assertTrue(host.text().contains("Your documents have been approved."));
        assertFalse(host.app.getUserModel().getDriving_license().isDocumentRejected());
        host.click(R.id.tv_ok);

        // The driver goes back online because the taxi document rejection took them offline.
        state.putOnline(driver.driver_id, "I");
        State.Booking booking = state.createRiderBooking(driver.driver_id, "place_kothrud", "place_swargate");
        // Taking the booking's pushes off the queue leaves only the drop change and the cancel for
        // the next delivery.
        state.takePushes(driver.driver_id);
        state.moveBooking(booking.booking_id, 1);
        host.pressHome();
        state.changeDrop(booking.booking_id, 18.5158, 73.9272, "Magarpatta City");
        state.cancelByRider(booking.booking_id);
        host.deliverPushes(driver.driver_id);
        // The drop change is posted with id 0, while the cancel uses the booking id, cast to int,
        // as its notification id.
        assertEquals("The rider has changed the drop location.",
                notifications().getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Booking is cancelled by rider.",
                notifications().getNotification((int) booking.booking_id).extras.getString(Notification.EXTRA_TEXT));
    }
}
