/*
 * Collects an end-of-trip kilometre reading in a bottom-anchored dialog and passes it to an
 * OnVerifyOtpConfirmListener. The caller supplies the booking through setData and the receiver
 * through setListener before the user submits, and onSubmit reads the booking to decide whether
 * the reading is required. Only the close icon dismisses the dialog: submitting hands the value to
 * the listener without closing, and back presses and outside taps are disabled.
 */
package com.driver.ui.main.dialog.endtripkm;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.BookCabModel;

public class EndTripKmDialog extends AppBaseDialogFragment {

    private static final String TAG = EndTripKmDialog.class.getSimpleName();
    private ImageView iv_close;
    private TextView tv_submit;
    private EditText et_km;
    LinearLayout ll_start_km;
    BookCabModel bookingModel;

    public void setData(BookCabModel bookingModel) {
        this.bookingModel = bookingModel;
    }


    private OnVerifyOtpConfirmListener listener;

    public void setListener(OnVerifyOtpConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void initializeComponent() {
        iv_close = (ImageView) getView().findViewById(R.id.iv_close);
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        ll_start_km = (LinearLayout) getView().findViewById(R.id.ll_start_km);
        et_km = (EditText) getView().findViewById(R.id.et_km);

        tv_submit.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        ll_start_km.setOnClickListener(this);
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_end_trip;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                closeDialog();
                break;
            case R.id.tv_submit:
                onSubmit();
                break;
        }
    }

    private void closeDialog() {
        dismiss();
    }

    private void onSubmit() {
        // Trimming makes a reading of only spaces count as empty; for example "  " becomes "" and,
        // on an outstation booking, shows the toast and stops.
        String km = et_km.getText().toString().trim();
        // The end kilometre reading is mandatory only for outstation trips
        if (bookingModel != null && bookingModel.isOutstationBooking() && TextUtils.isEmpty(km)) {
            showCustomToast("Please enter trip end kilometre");
            return;
        }
        // Other bookings, or a missing booking model, pass the text through as is, so the listener
        // may receive an empty string; the dialog stays open either way.
        if (listener != null) {
            listener.onVerifyOtpConfirmListener(km);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        layoutParams.windowAnimations = R.style.CustomDialogStyle;
        // Wrap-content height with bottom gravity and full width anchors the dialog as a panel
        // along the screen's bottom edge.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialog.setTitle(null);
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public interface OnVerifyOtpConfirmListener {
        void onVerifyOtpConfirmListener(String km);

    }
}
