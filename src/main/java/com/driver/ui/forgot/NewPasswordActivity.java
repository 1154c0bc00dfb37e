/*
 * Completes password recovery. It takes the OTP sent to the phone together with a new password and
 * sends both in a verify_otp request. The type and the ForgotPasswordRequestModel arrive in the
 * intent under the key "bundle", and both are used for the verify and resend requests. A
 * one-minute countdown keeps the resend link disabled while it runs, and each resend restarts the
 * countdown. Responses are routed by request ID, and a successful verify hands control to
 * LoginActivity.
 */
package com.driver.ui.forgot;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.OtpView;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.request_model.ForgotPasswordRequestModel;
import com.driver.model.request_model.VerifyOtpRequestModel;
import com.driver.model.web_response.OtpResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.utilities.Validate;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceInfoModal;
import com.utilities.Utils;

public class NewPasswordActivity extends AppBaseActivity implements View.OnClickListener {

    private static final String TAG = NewPasswordActivity.class.getSimpleName();
    private ImageView iv_back, iv_icon;
    private TextView tv_title, tv_submit, otpTimer, tv_resendOtp;
    private EditText et_new_password, et_confirm_password;
    private WebRequestHelper webRequestHelper;

    /**
     * The model comes from ForgotPasswordActivity, holding the mobile number and code; it stays
     * null if the intent has no "bundle".
     */
    private ForgotPasswordRequestModel requestModel;
    private String type;

    /**
     * Countdown length in milliseconds.
     */
    private final long COUNTDOWN_TIME = 60000;//1 min
    private OtpView otpView;
    private CountDownTimer countDownTimer;

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        findViews();
        init();
        // The countdown starts as soon as the screen is built, because an OTP was just requested
        // on the previous screen.
        startCounter(COUNTDOWN_TIME);
    }

    private void findViews() {
        otpView = findViewById(R.id.otpView);

        iv_back = findViewById(R.id.iv_back);
        iv_icon = findViewById(R.id.iv_icon);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.new_password_title));

        et_new_password = findViewById(R.id.et_new_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);

        tv_submit = findViewById(R.id.tv_submit);

        otpTimer = findViewById(R.id.otpTimer);
        tv_resendOtp = findViewById(R.id.tv_resendOtp);


        updateViewVisibitity(iv_icon, View.GONE);
    }

    private void init() {
        webRequestHelper = new WebRequestHelper(this);
        tv_submit.setOnClickListener(this);

        iv_back.setOnClickListener(this);
        tv_resendOtp.setOnClickListener(this);

        // Both the bundle and its entries are optional; when they are missing, type and
        // requestModel stay null.
        if (getIntent() != null && getIntent().getBundleExtra("bundle") != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            type = bundle.getString("type");
            requestModel = bundle.getParcelable("requestModel");
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                hideKeyboard();
                finishActivity();
                break;

            case R.id.tv_resendOtp:
                hideKeyboard();
                onResendOtp();
                // The countdown restarts even when onResendOtp returns early because requestModel
                // is null.
                startCounter(COUNTDOWN_TIME);
                break;

            case R.id.tv_submit:
                hideKeyboard();
                onSubmit();
                break;
        }
    }

    private void onResendOtp() {
        if (requestModel == null)
            return;

        // Clears any code already entered, since the resent OTP replaces it.
        otpView.setOTP("");

        // The data from the earlier response is removed, and the type from the intent is set,
        // before the same model is sent to resend_otp.
        requestModel.data = null;
        requestModel.type = type;

        displayProgressBar(false);
        webRequestHelper.resend_otp(requestModel, this);
    }

    private void onSubmit() {

        String otp = otpView.getOTP();
        Validate validate = getValidate();

        if (!isValidObject(validate))
            return;

        if (!validate.validOtp(otp, 4)) {
            return;
        }

        // Checks run in order (OTP, password length, confirmation) and the first failure ends the
        // submit.
        if (!validate.validPasswordLength(et_new_password))
            return;

        if (!validate.validConfirmPassword(et_new_password.getText().toString(), et_confirm_password))
            return;

        String password = et_new_password.getText().toString().trim();

        // This local requestModel shadows the field; this.requestModel is the forgot-password
        // model read from the intent.
        VerifyOtpRequestModel requestModel = new VerifyOtpRequestModel();
        requestModel.mobileno = this.requestModel.mobileno;
        requestModel.otp = otp;
        requestModel.type = type;
        requestModel.password = password;
        // The mobile code is copied only when the incoming model has one; otherwise the verify
        // request leaves it unset.
        if (this.requestModel.mobile_code != null){
            requestModel.mobile_code = this.requestModel.mobile_code;
        }

        displayProgressBar(false);
        webRequestHelper.verify_otp(requestModel, this);
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
        webRequest.addHeader("lang", "1");
        DeviceInfoModal deviceInfoModal = new DeviceInfoModal(this);
        webRequest.addHeader("devicetype", "A");
        webRequest.addHeader("deviceinfo", deviceInfoModal.toString());
        webRequest.addHeader("appinfo", deviceInfoModal.getAppInfo());
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();

        if (!webRequest.isSuccess()) {
            String msg = webRequest.getErrorMessageFromResponse();
            if (isValidString(msg))
                webRequest.showInvalidResponse(msg);
            return;
        }

        switch (webRequest.getWebRequestId()) {
            // verify otp / new password request
            case WebRequestConstants.ID_VERIFY_OTP:
                // A verify failure has already returned above, so this handler sees only
                // successful responses.
                handleNewPasswordResponse(webRequest);
                break;

            // resend otp request
            case WebRequestConstants.ID_RESEND_OTP:
                handleResentOtpResponse(webRequest);
                break;
        }
    }

    private void handleResentOtpResponse(WebRequest webRequest) {
        OtpResponseModel responseModel = webRequest.getResponsePojo(OtpResponseModel.class);
        if (responseModel == null)
            return;

        // Shows only the server message; the countdown was already restarted when the resend was
        // tapped.
        showCustomToast(responseModel.getMessage());
    }

    private void handleNewPasswordResponse(WebRequest webRequest) {
        AppBaseResponseModel responseModel = webRequest.getResponsePojo(AppBaseResponseModel.class);
        // A response that cannot be parsed keeps the user on this screen.
        if (responseModel == null)
            return;

        sendActivityFinish(this, LoginActivity.class);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_new_password;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


    public void startCounter(long COUNTDOWN_TIME) {
        // Splits milliseconds into minutes and seconds. For 60000 the minute is 1 and sec is
        // (60000 - 60000) / 1000 = 0, so the text is "01:00".
        long minute = COUNTDOWN_TIME / 60000;
        long sec = (COUNTDOWN_TIME - minute * 60 * 1000) / 1000;
        otpTimer.setText(String.format("%02d:%02d", minute, sec));
        // The timer ticks once per second, and each tick is reformatted the same way. For 45300 ms
        // left, the minute is 0 and sec is 45, so the text is "00:45".
        countDownTimer = new CountDownTimer(COUNTDOWN_TIME, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The resend link stays unclickable and grey while ticks arrive; only onFinish
                // makes it clickable again.
                tv_resendOtp.setClickable(false);

                long minute = millisUntilFinished / 60000;
                long sec = (millisUntilFinished - minute * 60 * 1000) / 1000;
                otpTimer.setText(String.format("%02d:%02d", minute, sec));

                tv_resendOtp.setTextColor(getResources().getColor(R.color.colorGray));
            }

            @Override
            public void onFinish() {
                otpTimer.setText("00:00");

                // The link is made clickable before the finishing check, but it gets the link
                // colour only while the activity is not finishing.
                tv_resendOtp.setClickable(true);
                if (isFinishing()) return;

                tv_resendOtp.setTextColor(getResources().getColor(R.color.text_link_color));

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown referenced by countDownTimer so it does not update views after the
        // activity is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void otpMessageReceived(String message) {
        super.otpMessageReceived(message);

        // otpView is null until findViews runs, so a message arriving before then is not put into
        // the field.
        if (otpView != null) {
            otpView.setOTP(message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
