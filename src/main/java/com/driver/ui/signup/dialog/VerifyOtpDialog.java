/*
 * Bottom-anchored dialog that collects a 4-digit OTP for the mobile number in a
 * NewDriverRequestModel, which the caller sets before showing it. initializeComponent binds the
 * views and starts a one-minute countdown, and resend stays unclickable until the countdown ends.
 * Submit checks the entry and sends verify_otp. Resend clears the entry and sends new_driver
 * again. Both replies come back through onWebRequestResponse, which routes them by request id. A
 * verified user goes to the listener, a new-driver reply is passed to Utils.showOtp, and an OTP
 * delivered through otpMessageReceived fills the field.
 */
package com.driver.ui.signup.dialog;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.OtpView;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.UserModel;
import com.driver.model.request_model.NewDriverRequestModel;
import com.driver.model.request_model.VerifyOtpRequestModel;
import com.driver.model.web_response.OtpResponseModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.utilities.Validate;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceInfoModal;
import com.utilities.Utils;

public class VerifyOtpDialog extends AppBaseDialogFragment {
    private static final String TAG = VerifyOtpDialog.class.getSimpleName();

    public interface OnOtpConfirmListener{

        void onOtpConfirmListener(UserModel data );
    }

    /**
     *Fields
     */
    private TextView otpTimer;
    private TextView tv_resendOtp;
    private TextView tv_submit;
    private ImageView iv_close;
    private OtpView otpView;
    private CountDownTimer countDownTimer;

    /**
     * 1000 ms times 60, so one minute.
     */
    private final long COUNTDOWN_TIME = 1000 * 60;


    /**
     * The listener receives the verified user. Without one, a successful verification has no
     * visible effect.
     */
    private OnOtpConfirmListener listener;
    private WebRequestHelper webRequestHelper;
    /**
     * This must be set before submit or resend, because both return early while it is null.
     */
    private NewDriverRequestModel requestModel;
    /**
     * This is copied as-is into each verify request.
     */
    private String type;
    /**
     * Initialize your view here.
     */
    @Override
    public void initializeComponent() {
        super.initializeComponent();



        otpTimer = getView().findViewById( R.id. otpTimer );
        tv_resendOtp =getView().findViewById( R.id. tv_resendOtp );
        tv_submit =getView().findViewById( R.id. tv_submit);
        iv_close =getView().findViewById( R.id. iv_close);
        otpView =getView().findViewById( R.id.otpView);


        webRequestHelper =new WebRequestHelper( getContext() );
        tv_resendOtp.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_close.setOnClickListener(this);

        // The countdown starts as soon as the dialog opens, so the first resend must wait a full
        // minute.
        startCounter(COUNTDOWN_TIME);


    }


    /**
     *
     * @param v view clicked
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_close:
                hideKeyboard();
                closeDialog();
                break;
            case R.id.tv_submit:
                hideKeyboard();
                onSubmit();
                break;
            case R.id.tv_resendOtp:
                hideKeyboard();
                onResendOtp();
                // The countdown restarts after a resend tap even when no request was sent because
                // requestModel was null.
                startCounter(COUNTDOWN_TIME);
                break;
        }
    }

    /**
     * called to close the dialog
     */
    private void closeDialog() {
        dismiss();
    }

    /**
     * called to resend the otp
     */
    private void onResendOtp()
    {
        // Clears any digits already entered so the new code starts from an empty field.
        otpView.setOTP("");
        if(requestModel == null)
        {
            return;
        }
        displayProgressBar(false);
        webRequestHelper.new_driver(requestModel,this);
    }

    /**
     * called to validate and submit the entered otp
     */
    private void onSubmit()
    {
        String otp = otpView.getOTP();
        Validate validate = getValidate();
        if(validate!=null)
        {
            // Only an OTP that passes the 4-digit check is sent. Otherwise this method sends
            // nothing.
            boolean isOtpValid = validate.validOtp(otp,4);
            if(isOtpValid)
            {
                verifyOtp(otp);
            }
        }
    }


    /**
     * called to verify the otp and proceed further
     * @param otp otp to verify
     */
    private void verifyOtp(String otp) {
        if(requestModel == null)
        {
            return;
        }
        // This local variable hides the field of the same name, so the field is reached through
        // this.requestModel.
        VerifyOtpRequestModel requestModel = new VerifyOtpRequestModel();
        requestModel.mobileno = this.requestModel.mobileno;
        requestModel.otp = otp;
        requestModel.type = type;
        // mobile_code is copied only when present. Otherwise the new model keeps its own default
        // value.
        if(this.requestModel.mobile_code!=null)
        {
            requestModel.mobile_code = this.requestModel.mobile_code;
        }

        displayProgressBar(false);
        webRequestHelper.verify_otp(requestModel,this);
    }

    /**
     * set header
     * @param webRequest web request object
     */
    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        // Every request this dialog sends gets these language and device headers before the base
        // class handles it.
        webRequest.addHeader("lang","1");
        DeviceInfoModal deviceInfoModal = new DeviceInfoModal(getActivity());
        webRequest.addHeader("devicetype","A");
        webRequest.addHeader("deviceinfo", deviceInfoModal.toString());
        webRequest.addHeader("appinfo",deviceInfoModal.getAppInfo());
        super.onWebRequestCall(webRequest);
    }

    /**
     * called on each response from server
     * @param webRequest web request object
     */
    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // The progress bar is dismissed on both success and failure, which ends the display
        // started before each request.
        dismissProgressBar();

        if (webRequest.isSuccess())
        {
            int request_id = webRequest.getWebRequestId();

            switch (request_id)
            {
                case WebRequestConstants.ID_NEW_DRIVER:
                    handleNewDriverResponse(webRequest);
                    break;

                case WebRequestConstants.ID_VERIFY_OTP:
                    handleVerifyOtpResponse(webRequest);
                    break;
            }
        }
        else
        {
            // A failure is shown only when the response carries a valid error message. Otherwise
            // it passes silently.
            String errorMsg = webRequest.getErrorMessageFromResponse();
            if(isValidString(errorMsg)){
                webRequest.showInvalidResponse(errorMsg);
            }
        }
    }

    private void handleNewDriverResponse(WebRequest webRequest) {
        OtpResponseModel otpResponseModel = webRequest.getResponsePojo(OtpResponseModel.class);
        // A reply that cannot be parsed is ignored.
        if(otpResponseModel!=null)
        {
            Utils.showOtp(getActivity(),otpResponseModel.getData());
        }
    }


    private void handleVerifyOtpResponse(WebRequest webRequest) {
        UserResponseModel userResponseModel = webRequest.getResponsePojo(UserResponseModel.class);
        if(userResponseModel!=null)
        {
            // The dialog does not dismiss itself here. The listener decides what happens next.
            if(listener!=null)
            {
                listener.onOtpConfirmListener(userResponseModel.getData());
            }
        }
    }


    /**
     * start otp counter
     * @param millisUntilFinished total time to trigger event
     */
    public void startCounter(long millisUntilFinished)
    {
        // Splits the milliseconds into minutes and seconds. For example, 60000 gives 1 minute and
        // 0 seconds, shown as "01:00", and 45500 gives 0 and 45, shown as "00:45".
        long minute = (millisUntilFinished / 60000);
        long sec = (millisUntilFinished - (minute * 60 * 1000)) / 1000;
        otpTimer.setText(String.format("%02d:%02d",
                minute,sec));

        // Ticks once every 1000 ms. Each tick disables resend and refreshes the mm:ss text.
        countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {

            public void onTick(long millisUntilFinished) {

                tv_resendOtp.setClickable(false);
                long minute = (millisUntilFinished / 60000);
                long sec = (millisUntilFinished - (minute * 60 * 1000)) / 1000;
                otpTimer.setText(String.format("%02d:%02d",
                        minute,sec));

                 // The colour change is skipped once the fragment is detached.
                 if (getContext() == null ) return;
                tv_resendOtp.setTextColor(getContext().getResources().getColor(R.color.colorGray));


            }

            public void onFinish() {
                // The final text is set explicitly so the display ends at 00:00 whatever the last
                // tick showed, and resend becomes clickable again.
                otpTimer.setText("00:00");
                tv_resendOtp.setClickable(true);
                if (getContext() == null ) return;
                tv_resendOtp.setTextColor(getContext().getResources().getColor(R.color.text_link_color));
            }

        }.start();
    }

    /**
     * The countdown stops with the dialog's views.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancelling stops callbacks from touching views after they are gone. Only the most
        // recently started timer is held here.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * setup dialog
     * @param dialog dialog reference
     * @param style dialog box style
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // In Android, requestFeature must be called before setContentView, so this order has to
        // stay.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams attribute = dialog.getWindow().getAttributes();
        attribute.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        attribute.width=ViewGroup.LayoutParams.MATCH_PARENT;
        // Anchors the window to the bottom of the screen, full width, with height fitted to its
        // content.
        attribute.gravity = Gravity.BOTTOM;

        dialog.setTitle(null);
        // Back presses and outside touches cannot dismiss the dialog. It closes through the close
        // icon or the code's own dismiss call.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_verify_otp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public OnOtpConfirmListener getListeners() {
        return listener;
    }

    public void setListeners(OnOtpConfirmListener listener) {
        this.listener = listener;
    }

    public NewDriverRequestModel getRequestModel() {
        return requestModel;
    }

    public void setRequestModel(NewDriverRequestModel requestModel) {
        this.requestModel = requestModel;
    }

    @Override
    public int getFragmentContainerResourceId() {
        // Returns 0 because this dialog hosts no child fragment container.
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void otpMessageReceived(String message)
    {
        // The otpView check guards against a message that arrives before initializeComponent has
        // bound the views. A received code replaces whatever was typed.
        super.otpMessageReceived(message);
        if(otpView!=null)
        {
            otpView.setOTP(message);
        }
    }

}
