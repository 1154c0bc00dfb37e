/*
 * Covers how the app starts. With no stored user the launcher ends on login, and a stored user
 * survives a restart. The location-use disclaimer keeps coming back until it is accepted.
 * Permission and GPS prompts appear before the map shows the driver. restart() is used between
 * steps to check what stays in stored preferences.
 */
package com.driver.ui;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.main.MainActivity;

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
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: the start from the launcher, the disclaimer and the location permission steps. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The demo driver's email; the tests pair it with "demo@123".
     */
    private static final String EMAIL = "demo.driver@example.com";

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void withoutStoredUserTheLauncherEndsOnLogin() {
        host.launch();
        host.current(LoginActivity.class);
        // Passing host.text() as the message prints the whole screen text when the check fails.
        assertTrue(host.text(), host.text().contains("Create Account"));
    }

    @Test
    public void aStoredUserIsKeptAcrossARestart() {
        host.signIn(EMAIL, "demo@123");
        // Marks the disclaimer as read in preferences, so the later launch goes straight past it.
        host.app.getUserPrefs().saveDiscalimarRead();
        host.grantLocation();
        // The restart comes after sign-in, so only stored preferences carry the user into the next
        // launch.
        host.restart();

        host.launch();
        host.current(MainActivity.class);
        assertEquals("Ravi Kumar", host.<android.widget.TextView>view(R.id.tv_user_name).getText().toString());
        assertTrue(host.text(), host.view(R.id.sw_driver_status).isShown());
    }

    @Test
    public void theDisclaimerShowsUntilAccepted() {
        host.signIn(EMAIL, "demo@123");
        host.grantLocation();
        host.launch();
        assertTrue(host.text(), host.text().contains("Location Use"));

        // Without acceptance, the disclaimer comes back after a restart.
        host.restart();
        host.launch();
        assertTrue(host.text(), host.text().contains("Location Use"));
        host.click(R.id.tv_ok);
        assertFalse(host.text(), host.text().contains("Location Use"));
        assertEquals("True", host.app.getUserPrefs().getDiscalimar());

        // After acceptance is stored, a restart goes straight to MainActivity.
        host.restart();
        host.launch();
        host.current(MainActivity.class);
        assertFalse(host.text(), host.text().contains("Location Use"));
    }

    @Test
    public void locationIsAskedForThenGpsThenTheMapShowsTheDriver() {
        host.signIn(EMAIL, "demo@123");
        host.app.getUserPrefs().saveDiscalimarRead();
        LocationManager locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off, so once permission is granted the app has to ask for the GPS
        // settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.launch();

        // A denial, then Cancel and back, closes the app, which is why current() is null
        // afterwards.
        host.answerPermissions(false);
        host.clickText("Cancel");
        host.back();
        assertNull(host.current());
        host.launch();
        // A second denial shows the rationale screen with Retry.
        host.answerPermissions(false);
        assertTrue(host.text(), host.text().contains("Location permission is required"));
        host.clickText("Retry");
        host.answerPermissions(true);
        host.answerPermissions(true);
        // Moves the test clock 1000 ms so that delayed steps run before the checks.
        host.advance(1000);
        assertTrue(host.text(), host.text().contains("Getting GPS Location"));
        // The last external intent must be the location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.external.get(host.external.size() - 1).getAction());
        // Coming back from settings with RESULT_CANCELED gives the GPS toast.
        host.comeBack(Activity.RESULT_CANCELED, null);
        assertEquals("Please turn on GPS", host.toast());

        host.moveTo(18.5204, 73.8567);
        // The fix reaches the server asynchronously, so the test waits for has_location before
        // checking the position to within 1e-4.
        host.waitFor(() -> host.server.state().demoDriver().has_location);
        assertFalse(host.text(), host.text().contains("Getting GPS Location"));
        State.Driver driver = host.server.state().demoDriver();
        assertEquals(18.5204, driver.latitude, 1e-4);
        assertTrue(host.text(), host.view(R.id.sw_driver_status).isShown());
    }
}
