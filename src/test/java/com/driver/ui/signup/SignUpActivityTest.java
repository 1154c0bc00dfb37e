/*
 * Robolectric tests of sign-up. setUp grants location, launches the app and follows the
 * create-account link to SignUpActivity, and each test then types into fields by view id. One test
 * walks the full path through the country, state and city pickers, then the SMS OTP (read back
 * from a toast), a resend and a wrong code, and finally checks the driver the server stored. The
 * other submits the form again and again to show that each field's check fires in turn and that no
 * driver is created.
 */
package com.driver.ui.signup;

import com.driver.AppHost;
import com.driver.R;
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

/** Job 5: sign up with the country/state/city pickers and the SMS OTP. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.grantLocation();
        host.launch();
        host.click(R.id.tv_create_account);
        host.current(SignUpActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void signUpWithOtpAfterAResend() {
        host.type(R.id.et_email, "asha.patil@example.com");
        host.type(R.id.et_fname, "Asha");
        host.type(R.id.et_lname, "Patil");
        host.type(R.id.et_pass, "asha@123");
        host.type(R.id.et_cPass, "asha@123");
        host.type(R.id.et_mobile, "9123456780");
        pick(R.id.ll_country, "India");
        pick(R.id.ll_state, "Maharashtra");
        pick(R.id.ll_city, "Pune");
        // Choosing India puts its dialling code +91 on screen, the same code under which the
        // server is asked for the OTP and the driver below.
        assertTrue(host.text(), host.text().contains("+91"));
        host.click(R.id.check_box);
        host.click(R.id.tv_next);
        // Clicking next raises a permission prompt, which is granted before the OTP toast is read.
        host.answerPermissions(true);

        String first = host.toast();
        assertEquals("OTP: " + host.server.state().lastOtp("+91", "9123456780"), first);
        // The resend link starts disabled. Advancing the clock by 60000 ms makes it usable, and
        // after the resend the code is read again from lastOtp so the latest one is used.
        assertFalse(host.view(R.id.tv_resendOtp).isClickable());
        host.advance(60000);
        host.click(R.id.tv_resendOtp);
        String otp = host.server.state().lastOtp("+91", "9123456780");
        assertEquals("OTP: " + otp, host.toast());

        // The wrong code is picked to differ from the real one: 2222 when the OTP is 1111,
        // otherwise 1111.
        host.typeDigits(R.id.otpView, otp.equals("1111") ? "2222" : "1111");
        host.click(R.id.tv_submit);
        assertEquals("Invalid OTP.", host.error());
        // The invalid-OTP message must come through host.error and must not also remain in the
        // page text.
        assertFalse(host.text(), host.text().contains("Invalid OTP."));
        host.typeDigits(R.id.otpView, otp);
        host.click(R.id.tv_submit);
        host.current(MainActivity.class);
        State.Driver driver = host.server.state().driverByPhone("+91", "9123456780");
        assertEquals("Asha", driver.firstname);
        // Signing up through this screen must store is_helper as Y, and picking Pune must store
        // city_id 1.
        assertEquals("Y", driver.is_helper);
        assertEquals(1, driver.city_id);
        assertEquals("asha.patil@example.com", host.app.getUserPrefs().getLoggedInUser().getEmail());

        // After sign-up a dialog is dismissed with tv_ok, and a location near Pune is fed in.
        // Backing out and choosing Exit must then leave no current activity.
        host.click(R.id.tv_ok);
        host.moveTo(AppHost.PUNE_LAT, AppHost.PUNE_LNG);
        host.back();
        host.clickText("Exit");
        assertNull(host.current());
    }

    @Test
    public void theFormIsCheckedFieldByFieldInOrder() {
        // Each click of next reports only the first failing field, so the fields are fixed one at
        // a time in form order: email, first and last name, password, confirm password, mobile,
        // then country, state and city.
        host.click(R.id.tv_next);
        assertEquals("Please enter your email id.", host.error());
        host.type(R.id.et_email, "asha@");
        host.click(R.id.tv_next);
        assertEquals("You have entered an invalid email address.", host.error());
        host.type(R.id.et_email, "asha.patil@example.com");
        host.click(R.id.tv_next);
        assertEquals("Please enter your first name.", host.error());
        host.type(R.id.et_fname, "As");
        host.click(R.id.tv_next);
        // Two letters is too short for a name; the message gives 3 to 20 letters as the allowed
        // range.
        assertEquals("First name should be 3 to 20 Alphabetic Characters only.", host.error());
        host.type(R.id.et_fname, "Asha");
        host.type(R.id.et_lname, "Pa");
        host.click(R.id.tv_next);
        assertEquals("Last name should be 3 to 20 Alphabetic Characters only.", host.error());
        host.type(R.id.et_lname, "Patil");
        host.click(R.id.tv_next);
        assertEquals("Please enter your password.", host.error());
        host.type(R.id.et_pass, "asha1");
        host.click(R.id.tv_next);
        assertEquals("You must be provide at least 6 to 30 characters for password.", host.error());
        // A leading space fails even though the password is long enough.
        host.type(R.id.et_pass, " asha@123");
        host.click(R.id.tv_next);
        assertEquals("Your password can't start or end with a blank space.", host.error());
        host.type(R.id.et_pass, "asha@123");
        host.click(R.id.tv_next);
        assertEquals("Please enter your confirm password.", host.error());
        host.type(R.id.et_cPass, "asha@124");
        host.click(R.id.tv_next);
        assertEquals("Password and confirm password does not match.", host.error());
        host.type(R.id.et_cPass, "asha@123");
        // Nine digits fail the ten-digit mobile rule.
        host.type(R.id.et_mobile, "912345678");
        host.click(R.id.tv_next);
        assertEquals("Mobile number should contain 10 digits.", host.error());
        host.type(R.id.et_mobile, "9123456780");
        host.click(R.id.tv_next);
        assertEquals("Please select Country.", host.error());

        // The state picker refuses to open before a country is chosen, giving the same message as
        // next.
        host.click(R.id.ll_state);
        assertEquals("Please select Country.", host.error());
        // Nepal has no states and Karnataka has no cities, so those pickers report an error and
        // next stops at the empty field.
        pick(R.id.ll_country, "Nepal");
        host.click(R.id.ll_state);
        assertEquals("No state is available in this country", host.error());
        host.click(R.id.tv_next);
        assertEquals("Please select State.", host.error());
        pick(R.id.ll_country, "India");
        pick(R.id.ll_state, "Karnataka");
        host.click(R.id.ll_city);
        assertEquals("No city is available in this state", host.error());
        host.click(R.id.tv_next);
        assertEquals("Please select City.", host.error());
        // A form that fails its checks never creates a driver; the server holds 2 drivers at the
        // end.
        assertEquals(2, host.server.state().drivers().size());
    }

    /**
     * Opens a picker by its field id and chooses the entry showing the given text.
     */
    private void pick(int field, String item) {
        host.click(field);
        host.clickText(item);
    }
}
