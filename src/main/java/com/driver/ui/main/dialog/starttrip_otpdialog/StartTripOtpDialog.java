/*
 * Collects a start-trip OTP from an OtpView and passes it, together with the start-km text, to an
 * OnVerifyOtpConfirmListener. The booking and listener are set before the dialog is shown.
 * initializeComponent wires the close and submit buttons and hides the start-km row. On submit,
 * the OTP must pass Validate.validOtp(otp, 4) before the listener is called. The layout is full
 * width, anchored to the bottom, and does not cancel on outside touches.
 */
package com.driver.ui.main.dialog.starttrip_otpdialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenex.OtpView;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.BookCabModel;
import com.driver.ui.utilities.Validate;

public class StartTripOtpDialog extends AppBaseDialogFragment
{
    private static final String TAG = StartTripOtpDialog.class.getSimpleName();
    BookCabModel bookingModel;
    private ImageView iv_close;
    private OtpView otpView;
    private EditText et_start_km;
    /**
     * The listener may be null; submit then still validates the OTP but calls nobody.
     */
    private OnVerifyOtpConfirmListener listener;
    LinearLayout ll_start_km;
    private TextView tv_submit;

    public void setData(BookCabModel bookingModel)
    {
        this.bookingModel = bookingModel;
    }

    public void setListener(OnVerifyOtpConfirmListener listener)
    {
        this.listener = listener;
    }

    public StartTripOtpDialog()
    {
    }

    @Override
    public void initializeComponent()
    {
        iv_close = getView().findViewById(R.id.iv_close);
        tv_submit = getView().findViewById(R.id.tv_submit);
        otpView = getView().findViewById(R.id.otpView);
        ll_start_km = getView().findViewById(R.id.ll_start_km);
        et_start_km = getView().findViewById(R.id.et_start_km);

        tv_submit.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        ll_start_km.setOnClickListener(this);
        // The start-km row starts hidden. onSubmit still reads et_start_km and passes its trimmed
        // text, which is empty if nothing was entered.
        updateViewVisibitity(ll_start_km,View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // ll_start_km also sends its clicks here, but only the close and submit ids have a case.
        switch (id)
        {
            case R.id.iv_close:
            {
                closeDialog();
                break;
            }
            case R.id.tv_submit:
            {
                onSubmit();
                break;

            }
        }
    }

    private void closeDialog()
    {
        dismiss();
    }

    private void onSubmit()
    {
        String start_km = et_start_km.getText().toString().trim();

        String otp = otpView.getOTP();

        Validate validate = getValidate();

        // Either failed check returns without calling the listener, and the dialog stays open for
        // another try.
        if (!isValidObject(validate))
        {
            return;
        }

        if (!validate.validOtp(otp, 4))
        {
            return;
        }

        // onSubmit never dismisses the dialog; closing it after a successful submit is left to the
        // listener or to the caller.
        if (listener != null)
        {
            listener.onVerifyOtpConfirmListener(otp, start_km);
        }
    }

    @Override
    public int getFragmentContainerResourceId()
    {
        return -1;
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.dialog_start_trip_otp;
    }

    public static interface OnVerifyOtpConfirmListener
    {
        void onVerifyOtpConfirmListener(String otp, String startKm);
    }

    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        // The title feature is requested before setContentView, as Android requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(getLayoutResourceId(), null);

        dialog.setContentView(view);

        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();

        params.windowAnimations = R.style.CustomDialogStyle;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;

        dialog.setTitle(null);
        setCancelable(false);
        // Unlike the rating dialog, a touch outside the window does not cancel this dialog.
        dialog.setCanceledOnTouchOutside(false);
    }

}
