package com.driver.ui.login;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4: log in by email or by phone with the country code picked from the server's countries. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.grantLocation();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void logInByEmail() {
        host.launch();
        host.type(R.id.et_email, "demo.driver@example.com");
        host.type(R.id.et_pass, "demo@123");
        host.click(R.id.tv_sign_in);

        host.current(MainActivity.class);
        assertEquals("Login successfully.", host.toast());
        // The stored user is the record the server returned, and the demo driver's phone is
        // "9876543210".
        assertEquals("9876543210", host.app.getUserPrefs().getLoggedInUser().getPhone());
    }

    @Test
    public void logInByPhoneWithCountryCode() {
        host.launch();
        // Digits only, so the country code picker must become visible.
        host.type(R.id.et_email, "9876500001");
        assertTrue(host.view(R.id.tv_country_code).isShown());
        host.click(R.id.tv_country_code);
        assertTrue(host.text(), host.text().contains("Nepal"));
        host.clickText("India");
        assertTrue(host.text(), host.text().contains("+91"));
        host.type(R.id.et_pass, "demo@123");
        host.click(R.id.tv_sign_in);

        host.current(MainActivity.class);
        // The phone number entered above belongs to a second account, so the stored email shows
        // which driver logged in.
        assertEquals("sunil.driver@example.com", host.app.getUserPrefs().getLoggedInUser().getEmail());
    }

    @Test
    public void badInputIsStoppedAndTheServerRefusesAWrongPassword() {
        host.launch();
        // The text contains "@", so it is checked as an email and fails that check.
        host.type(R.id.et_email, "demo.driver@");
        host.type(R.id.et_pass, "demo@123");
        host.click(R.id.tv_sign_in);
        assertEquals("You have entered an invalid email address.", host.error());

        // Five digits are checked as a phone number and fail the 10-digit rule.
        host.type(R.id.et_email, "98765");
        host.click(R.id.tv_sign_in);
        assertEquals("Mobile number should contain 10 digits.", host.error());

        host.type(R.id.et_email, "");
        host.click(R.id.tv_sign_in);
        assertEquals("Please enter your valid email / mobile number.", host.error());

        host.type(R.id.et_email, "demo.driver@example.com");
        host.type(R.id.et_pass, "");
        host.click(R.id.tv_sign_in);
        assertEquals("Please enter your password.", host.error());

        host.type(R.id.et_pass, "wrong@123");
        host.click(R.id.tv_sign_in);
        // The server's refusal keeps the login screen open and stores no user.
        assertEquals("Invalid email / mobile number or password.", host.error());
        host.current(LoginActivity.class);
        assertNull(host.app.getUserPrefs().getLoggedInUser());
    }
}
