package com.driver.appbase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.base.BaseDialogFragment;
import com.driver.R;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.utilities.Validate;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;
import com.renleto.AddressResultReceiver;

/**
 * Base for dialogs hosted by AppBaseActivity, the twin of AppBaseFragment: web request callbacks,
 * toasts and errors go to the host activity, and every forward is skipped once the dialog is
 * detached and getActivity() is null. While started, an SMS receiver hands the OTP of messages
 * from the app's sender to otpMessageReceived.
 */
public abstract class AppBaseDialogFragment extends BaseDialogFragment implements WebServiceResponseListener {

    public String currency_symbol = "";
    private Dialog alertDialogProgressBar;

    /**
     * Forwards each OTP to otpMessageReceived, so subclasses override that hook rather than this
     * receiver.
     */
    private final AppBaseActivity.OtpSmsReceiver otpSmsReceiver = new AppBaseActivity.OtpSmsReceiver() {
        @Override
        void onOtpReceived(String otp) {
            otpMessageReceived(otp);
        }
    };

    @Override
    public void initializeComponent() {
        // Dialogs put the amount straight after the symbol, without a space.
        currency_symbol = getResources().getString(R.string.currency_symbol);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so OTPs reach the dialog only while it is
        // started. requireContext holds in both places because the fragment is still attached.
        otpSmsReceiver.register(requireContext());
    }

    @Override
    public void onStop() {
        otpSmsReceiver.unregister(requireContext());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A progress dialog still showing would outlive the view it belongs to, so it is closed
        // with the view.
        dismissProgressBar();
    }

    /**
     * Hook for the OTP read from an incoming SMS of the app's sender.
     */
    public void otpMessageReceived(String otp) {

    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).onWebRequestCall(webRequest);
        }
    }

    @Override
    public void onWebRequestPreResponse(WebRequest webRequest) {
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).onWebRequestPreResponse(webRequest);
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).onWebRequestResponse(webRequest);
        }
    }

    /**
     * Same progress dialog as AppBaseFragment's: one at a time, without a message.
     */
    public void displayProgressBar(boolean isCancelable) {
        // At most one progress dialog at a time: a second call closes the first before showing a
        // new one.
        dismissProgressBar();
        // The Dialog needs an activity context. When detached, the old dialog is still closed but
        // nothing new is shown.
        if (getActivity() == null) {
            return;
        }
        alertDialogProgressBar = new Dialog(getActivity(), R.style.CustomAlertDialogStyle);
        alertDialogProgressBar.setCancelable(isCancelable);
        alertDialogProgressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogProgressBar.setContentView(R.layout.progress_dialog);
        TextView tv_loader_msg = (TextView) alertDialogProgressBar.findViewById(R.id.tv_loader_msg);
        tv_loader_msg.setVisibility(View.GONE);
        // Transparent window background, so only the layout's own drawing shows.
        alertDialogProgressBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogProgressBar.show();
    }

    public void dismissProgressBar() {
        // The field keeps the dismissed dialog, so repeated calls do nothing once it has stopped
        // showing.
        if (alertDialogProgressBar != null && alertDialogProgressBar.isShowing()) {
            alertDialogProgressBar.dismiss();
        }
    }

    /**
     * Shows the message in the host activity's error dialog.
     */
    public void displayErrorDialog(String message) {
        // Stricter than the toast: a finishing activity gets no error dialog.
        if (isValidActivity() && getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).showErrorMsg(message);
        }
    }

    public void showCustomToast(String msg) {
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).showCustomToast(msg);
        }
    }

    /**
     * Throws IllegalAccessException instead of returning null when detached or hosted by another
     * activity.
     */
    public MainActivity getMainActivity() throws IllegalAccessException {
        if (getActivity() instanceof MainActivity) {
            return (MainActivity) getActivity();
        }
        throw new IllegalAccessException("MainActivity is not found");
    }

    public MyApplication getMyApplication() throws IllegalAccessException {
        if (getActivity() == null) {
            throw new IllegalAccessException("Activity is not found");
        }
        return (MyApplication) getActivity().getApplication();
    }

    public Location getCurrentLocation() throws IllegalAccessException {
        return getMainActivity().getMapHandler().getRealCurrentLocation();
    }

    /**
     * Asks for the address of the current location; skipped while the map handler or its API
     * client is not ready.
     */
    public void getCurrentAddress(AddressResultReceiver addressResultReceiver) throws IllegalAccessException {
        // Returns quietly when detached or finishing. A valid host that is not MainActivity makes
        // getMainActivity throw.
        if (!isValidActivity() || getMainActivity().getMapHandler() == null
                || getMainActivity().getMapHandler().getGoogleApiClientHelper() == null) {
            return;
        }
        getMainActivity().getMapHandler().getGoogleApiClientHelper().fetchCurrentAddress(addressResultReceiver);
    }

    /**
     * Null when detached; callers check before use.
     */
    public Validate getValidate() {
        if (getActivity() instanceof AppBaseActivity) {
            return ((AppBaseActivity) getActivity()).getValidate();
        }
        return null;
    }

    public void hideKeyboard() {
        if (getContext() == null) {
            return;
        }
        // A dialog has its own window, so the focused view inside it gives the token to hide the
        // keyboard from. The fragment's view is the fallback.
        View view = getDialog() != null ? getDialog().getCurrentFocus() : null;
        if (view == null) {
            view = getView();
        }
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void updateViewVisibitity(View view, int visibility) {
        // Null views are ignored, and setVisibility runs only when the value actually changes.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public boolean isValidActivity() {
        // isAdded also rules out a fragment that was removed while its activity is still alive.
        return getActivity() != null && !getActivity().isFinishing() && isAdded();
    }

    public boolean isValidObject(Object object) {
        return object != null;
    }

    public boolean isValidString(String string) {
        // Whitespace-only text counts as not valid.
        return string != null && !string.trim().isEmpty();
    }
}
