/*
 * Runs the driver app under Robolectric through two ways a session ends: confirming log-out from
 * the side menu, and being sent to login when the server refuses the saved session. Each test
 * starts from the same setup, a signed-in driver with the disclaimer marked read and location
 * granted. Each test then checks both the app, through the current activity, toast or error and
 * the cleared saved user, and the server data in host.server.state().
 */
package com.driver.ui.main;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 42: log out from the side menu, and the forced log-out when the server no longer knows the session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.signIn("demo.driver@example.com", "demo@123");
        host.app.getUserPrefs().saveDiscalimarRead();
        host.grantLocation();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void logOutFromTheSideMenu() {
        host.launch();
        host.click(R.id.iv_menu_left);
        host.advance(1000);
        host.click(R.id.ll_logout);
        assertTrue(host.text(), host.text().contains("Are you sure you want to log out?"));
        // Tapping tv_call_now in the confirmation dialog completes the log-out, as the asserts
        // that follow show.
        host.click(R.id.tv_call_now);

        host.current(LoginActivity.class);
        assertEquals("Logout successfully.", host.toast());
        assertNull(host.app.getUserPrefs().getLoggedInUser());
        // Log-out must also clear the driver's device_token on the server, not only the locally
        // saved user.
        assertNull(host.server.state().demoDriver().device_token);
    }

    @Test
    public void aRefusedSessionSendsToLoginWithTheServersMessage() {
        // Changing the password on the server before launch makes the server refuse the session
        // saved at sign-in. The app must then drop the local user and show the server's message.
        host.server.state().demoDriver().password = "changed@123";
        host.launch();

        host.current(LoginActivity.class);
        assertNull(host.app.getUserPrefs().getLoggedInUser());
        assertEquals("Your session has expired. Please login again.", host.error());
    }
}
