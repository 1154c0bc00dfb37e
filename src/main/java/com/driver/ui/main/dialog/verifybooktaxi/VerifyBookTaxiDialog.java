/*
 * Shows a bottom-anchored dialog that cannot be cancelled, where the driver types a 4-digit OTP
 * for the booking held in bookCabModel. Submit checks the code and sends a verify request. Resend
 * sends a new-code request and restarts a two-minute countdown that keeps the resend label
 * unclickable until it ends. Both requests report back through onWebRequestResponse, which routes
 * on the request id. A verified booking from the server is passed to the listener. setBookCabModel
 * has to be called before the user taps anything, or neither request is sent.
 */
package com.driver.ui.main.dialog.verifybooktaxi;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.OtpView;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;
import com.driver.model.request_model.ResendBookingOtp;
import com.driver.model.request_model.VerifyBookingOtpRequestModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.model.web_response.OtpResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.ui.utilities.Validate;
import com.obvavo.retrofitwrapper.WebRequest;

public class VerifyBookTaxiDialog extends AppBaseDialogFragment {



    private static final String TAG = VerifyBookTaxiDialog.class.getSimpleName();
    private TextView otpTimer,tv_resendOtp,tv_submit;
    private ImageView iv_close;
    private OtpView otpView;
    private CountDownTimer countDownTimer;
    /**
     * 2 * 60 * 1000 = 120000 ms, which startCounter first shows as 02:00.
     */
    private final long COUNTDOWN_TIME = 2 * 60 * 1000;//for 2 minutes
    /**
     * Optional: when null, a successful verification ends with only the toast.
     */
    private OnVerifyOtpConfirmListener listener;
    /**
     * When null, resendOtp and verifyOtp return at once and send nothing.
     */
    private BookCabModel bookCabModel;

    public BookCabModel getBookCabModel() {
        return bookCabModel;
    }

    public void setBookCabModel(BookCabModel bookCabModel) {
        this.bookCabModel = bookCabModel;
    }

    public OnVerifyOtpConfirmListener getListener() {
        return listener;
    }

    public void setListener(OnVerifyOtpConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnVerifyOtpConfirmListener {
        public void onVerifyOtpConfirmListener(BookCabModel bookCabModel);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_verify_otp;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }


    @Override
    public void initializeComponent() {
        otpTimer = getView().findViewById(R.id.otpTimer);
        iv_close = getView().findViewById(R.id.iv_close);
        tv_resendOtp = getView().findViewById(R.id.tv_resendOtp);
        tv_submit = getView().findViewById(R.id.tv_submit);
        otpView = getView().findViewById(R.id.otpView);
        tv_resendOtp.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // The timer starts as soon as the views are bound, so resend is locked for the first two
        // minutes the dialog is shown.
        startCounter(COUNTDOWN_TIME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_resendOtp:
                hideKeyboard();
                resendOtp();
                // The counter restarts even when resendOtp returned early because the booking or
                // rider was missing.
                startCounter(COUNTDOWN_TIME);
                break;
            case R.id.tv_submit:
                hideKeyboard();
                onSubmit();
                break;
            case R.id.iv_close:
                hideKeyboard();
                closeDialog();
                break;
        }
    }

    private void resendOtp() {
        if (bookCabModel == null) return;
        // The typed code is cleared before the rider check, so it is gone even if no request
        // follows.
        otpView.setOTP("");
        ResendBookingOtp resendBookingOtp = new ResendBookingOtp();
        resendBookingOtp.booking_id = bookCabModel.getBooking_id();
        RiderModel rider = bookCabModel.getRider();
        if (!isValidObject(rider)) return;
        resendBookingOtp.mobile_code = rider.getMobile_code();
        resendBookingOtp.mobileno = rider.getPhone();
        try {
            // The progress bar is dismissed in onWebRequestResponse on a normal reply, and in the
            // catch block when the call throws, because no reply will come then.
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().booking_resend_otp(resendBookingOtp, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    private void closeDialog() {
        dismiss();
    }

    private void onSubmit() {
        String otp = otpView.getOTP();
        Validate validate = getValidate();
        if (!isValidObject(validate)) return;
        // 4 is the required OTP length; if validation fails, no request is sent.
        if (!validate.validOtp(otp, 4)) {
            return;
        }
        verifyOtp(otp);
    }

    private void verifyOtp(String otp) {
        if (bookCabModel == null) return;
        VerifyBookingOtpRequestModel verifyBookingOtpRequestModel = new VerifyBookingOtpRequestModel();
        verifyBookingOtpRequestModel.booking_id = bookCabModel.getBooking_id();
        verifyBookingOtpRequestModel.otp = otp;
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().verify_booking_otp(verifyBookingOtpRequestModel, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }


    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // The progress bar is dismissed for both success and failure, before the reply is routed.
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            int id = webRequest.getWebRequestId();
            switch (id) {
                case WebRequestConstants.ID_BOOKING_RESEND_OTP:
                    handleResendOtpResponse(webRequest);
                    break;
                case WebRequestConstants.ID_VERIFY_BOOKING_OTP:
                    handleVerifyBookingOtpResponse(webRequest);
                    break;
            }
        } else {
            String msg = webRequest.getErrorMessageFromResponse();
            // On failure, a message is shown only when isValidString accepts it.
            if (isValidString(msg)) webRequest.showInvalidResponse(msg);
        }
    }

    private void handleResendOtpResponse(WebRequest webRequest) {
        OtpResponseModel otpResponseModel = webRequest.getResponsePojo(OtpResponseModel.class);
        if (!isValidObject(otpResponseModel)) return;
        showCustomToast(otpResponseModel.getMessage());
    }


    private void handleVerifyBookingOtpResponse(WebRequest webRequest) {
        BookCabResponseModel bookCabResponseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        // The server message is toasted even for an error reply; isError then stops before the
        // listener is called.
        if (bookCabResponseModel == null) return;
        showCustomToast(bookCabResponseModel.getMessage());
        if (bookCabResponseModel.isError()) return;
        if (listener == null) return;
        // The listener gets the booking parsed from the reply, not the dialog's own bookCabModel
        // field, and this method does not dismiss the dialog.
        BookCabModel bookCabModel = bookCabResponseModel.getData();
        if (!isValidObject(bookCabModel)) return;
        listener.onVerifyOtpConfirmListener(bookCabModel);
    }


    /**
     * Formats millis as mm:ss, e.g. 90000 ms gives minutes 1 and seconds 30, shown as 01:30. Each
     * call starts a new CountDownTimer without stopping the earlier one; the last one started
     * stops with the dialog's views.
     */
    public void startCounter(long millis) {
        // For 120000 ms: minutes = 2, seconds = 120 - 120 = 0, so the label shows 02:00 before the
        // first tick.
        long minutes = millis / (60 * 1000);
        long seconds = (millis / 1000) - (minutes * 60);
        otpTimer.setText(String.format("%02d:%02d", minutes, seconds));
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Resend is disabled on every tick and made clickable again only in onFinish.
                tv_resendOtp.setClickable(false);
                long minutes = (millisUntilFinished / (60 * 1000));
                long seconds = ((millisUntilFinished / 1000) - (minutes * 60));
                otpTimer.setText(String.format("%02d:%02d", minutes, seconds));
                // Without a context only the colour change is skipped, and the text is still set.
                if (getContext() == null) return;
                tv_resendOtp.setTextColor(getContext().getResources().getColor(R.color.colorGray));
            }

            @Override
            public void onFinish() {
                // The label is set to 00:00 here, because the last onTick may fire before the
                // count reaches zero.
                otpTimer.setText("00:00");
                tv_resendOtp.setClickable(true);
                if (getContext() == null) return;
                tv_resendOtp.setTextColor(getContext().getResources().getColor(R.color.text_link_color));
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the timer held in countDownTimer is cancelled, which is the most recent one
        // started.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // requestFeature has to run before setContentView below, or the framework throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // inflate the content view directly into the dialog
        View contentView = View.inflate(getActivity(), getLayoutResourceId(), null);
        dialog.setContentView(contentView);
        // styling
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.CustomDialogStyle;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialog.setTitle(null);
        // Back presses and outside touches do not dismiss the dialog, so only the close icon,
        // through closeDialog, or the hosting code can dismiss it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }


}
