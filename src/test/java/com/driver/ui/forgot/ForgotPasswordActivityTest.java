package com.driver.ui.forgot;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 6: reset a forgotten password with the OTP sent to the phone, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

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
    public void resetPasswordThenLogIn() {
        host.launch();
        host.click(R.id.tv_forgot_password);
        host.current(ForgotPasswordActivity.class);
        host.type(R.id.et_mobile, "9876543210");
        host.click(R.id.tv_submit);
        // Submitting before a country code is picked is refused, so the code is required even when
        // the number is valid.
        assertEquals("Select mobile code.", host.error());
        host.click(R.id.tv_country_code);
        host.clickText("India");
        host.click(R.id.tv_submit);
        // The submit raises a permission request, which is answered with a grant before the next
        // screen appears.
        host.answerPermissions(true);

        host.current(NewPasswordActivity.class);
        // The OTP reaches the phone only, never the screen.
        assertEquals("OTP has been sent to your mobile number.", host.toast());
        // Sixty seconds pass on the test clock before the resend link is clicked.
        host.advance(60000);
        host.click(R.id.tv_resendOtp);
        // The OTP is read after the resend, so it is the most recent one sent to this number.
        String otp = host.server.state().lastOtp("+91", "9876543210");
        assertEquals("OTP has been sent again.", host.toast());
        host.typeDigits(R.id.otpView, otp);
        host.type(R.id.et_new_password, "fresh@123");
        host.type(R.id.et_confirm_password, "fresh@123");
        host.click(R.id.tv_submit);

        host.current(LoginActivity.class);
        // The server holds the new password before the login with it is attempted.
        assertEquals("fresh@123", host.server.state().demoDriver().password);
        host.type(R.id.et_email, "demo.driver@example.com");
        host.type(R.id.et_pass, "fresh@123");
        host.click(R.id.tv_sign_in);
        host.current(MainActivity.class);
    }

    @Test
    public void aWrongOtpOrAnUnknownNumberIsRefused() {
        host.launch();
        host.click(R.id.tv_forgot_password);
        host.click(R.id.tv_country_code);
        host.clickText("India");
        host.type(R.id.et_mobile, "9000000000");
        host.click(R.id.tv_submit);
        host.answerPermissions(true);
        assertEquals("This mobile number is not registered.", host.error());

        host.type(R.id.et_mobile, "9876543210");
        host.click(R.id.tv_submit);
        String otp = host.server.state().lastOtp("+91", "9876543210");
        // Picks a code sure to be wrong: "1111", or "2222" when the real OTP happens to be "1111".
        host.typeDigits(R.id.otpView, otp.equals("1111") ? "2222" : "1111");
        host.type(R.id.et_new_password, "fresh@123");
        host.type(R.id.et_confirm_password, "fresh@123");
        host.click(R.id.tv_submit);
        assertEquals("Invalid OTP.", host.error());
        host.current(NewPasswordActivity.class);
        // The refused submit leaves the demo password at its original value.
        assertEquals("demo@123", host.server.state().demoDriver().password);
    }
}
