/*
 * Base fragment that passes web-request callbacks on to its host activity, keeps one progress
 * dialog and one reused error dialog, and offers helpers for location, address lookup, image
 * naming and date formatting. Most helpers reach the host through getActivity() and cast it to
 * AppBaseActivity or MainActivity, so the fragment must be attached to such an activity. Helpers
 * that go through getMainActivity throw IllegalAccessException when detached, while the rest
 * return null or do nothing. The progress dialog is replaced on every display call and dismissed
 * in onDestroyView, so it does not outlive the fragment's view.
 */
package com.driver.appbase;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renleto.AddressResultReceiver;
import com.base.BaseFragment;
import com.driver.R;
import com.driver.model.UserModel;
import com.driver.preferences.UserPrefs;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.utilities.Validate;
import com.google.android.gms.maps.model.LatLng;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebRequestErrorDialog;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class AppBaseFragment extends BaseFragment implements WebServiceResponseListener, WebRequestConstants, UserPrefs.UserPrefsListener {
    /**
     * Stays empty until initializeComponent runs, so text built before then has no currency
     * prefix.
     */
    public String currency_symbol = "";
    public String dash_symbol = "- ";
    private Dialog alertDialogProgressBar;
    private WebRequestErrorDialog errorMessageDialog;

    @Override
    public void initializeComponent() {
        // A trailing space is appended so an amount can follow directly; a resource value of "$"
        // gives "$ ".
        currency_symbol = getResources().getString(R.string.currency_symbol) + " ";
    }

    /**
     * Empty body, so calls to this produce no output.
     */
    public void displayLog(String tag, String msg) {

    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        // getActivity() is null when the fragment is detached, and the event is then dropped; a
        // host that is not an AppBaseActivity causes a ClassCastException.
        if (getActivity() != null) {
            ((AppBaseActivity) getActivity()).onWebRequestCall(webRequest);
        }
    }

    @Override
    public void onWebRequestPreResponse(WebRequest webRequest) {
        if (getActivity() != null) {
            ((AppBaseActivity) getActivity()).onWebRequestPreResponse(webRequest);
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        if (getActivity() != null) {
            ((AppBaseActivity) getActivity()).onWebRequestResponse(webRequest);
        }
    }

    public void displayProgressBar(boolean isCancelable) {
        // An empty message hides the label, so this shows only the loader.
        displayProgressBar(isCancelable, "");
    }

    public void displayProgressBar(boolean isCancelable, String msg) {
        // Dismissing first keeps an earlier dialog from staying on screen after the field is
        // overwritten.
        dismissProgressBar();
        if (getActivity() == null) {
            return;
        }
        alertDialogProgressBar = new Dialog(getActivity(), R.style.CustomAlertDialogStyle);
        alertDialogProgressBar.setCancelable(isCancelable);
        alertDialogProgressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogProgressBar.setContentView(R.layout.progress_dialog);

        TextView tv_loader_msg = (TextView) alertDialogProgressBar.findViewById(R.id.tv_loader_msg);

        // A message of only whitespace counts as empty: "  " hides the label instead of showing
        // blanks.
        if (msg != null && !msg.trim().isEmpty()) {
            tv_loader_msg.setText(msg);
        } else {
            tv_loader_msg.setVisibility(View.GONE);
        }

        // A transparent window background leaves only the layout's own content visible.
        alertDialogProgressBar.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        alertDialogProgressBar.show();
    }

    public void dismissProgressBar() {
        // Does nothing when detached, when no dialog was ever created, or when the dialog is
        // already closed.
        if (getActivity() != null && alertDialogProgressBar != null && alertDialogProgressBar.isShowing()) {
            alertDialogProgressBar.dismiss();
        }
    }

    @Override
    public void userLoggedIn(UserModel userModel) {

    }

    @Override
    public void loggedInUserUpdate(UserModel userModel) {

    }

    @Override
    public void loggedInUserClear() {

    }

    public void showErrorMsg(String msg) {
        // Messages are dropped when the activity is not valid or the fragment is not visible.
        if (!isValidActivity() || !isVisible()) {
            return;
        }
        // A single dialog is created on the first call and reused after that; later calls close
        // any visible copy and show it again with the new text.
        if(errorMessageDialog == null) {
            errorMessageDialog = new WebRequestErrorDialog(getActivity(), msg) {

                @Override
                public int getLayoutResourceId() {
                    return R.layout.errordialog;
                }

                @Override
                public int getMessageTextViewId() {
                    return R.id.tv_message;
                }

                @Override
                public int getDismissBtnTextViewId() {
                    return R.id.tv_ok;
                }
            };
        } else {
            if(errorMessageDialog.isShowing()) {
                errorMessageDialog.dismiss();
            }
        }
        // Set on both paths, so the reused dialog never shows the previous message.
        errorMessageDialog.setMsg(msg);
        errorMessageDialog.show();
    }

    public long getTimeStampInSecond(long timeStampInMilliSecond) {
        // Integer division truncates, so 1999 ms gives 1 second.
        return timeStampInMilliSecond / 1000;
    }

    public String getDateFromCalendar(Calendar calendarTemp, String format) {
        SimpleDateFormat simpleDateFormat;
        // Builds the formatter on each call with the default locale; an invalid pattern throws
        // IllegalArgumentException.
        simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(calendarTemp.getTime());
    }

    /**
     * Builds driver id + type tag + current millis; for driver id 42, type "license" and millis
     * 1000 the result is "42_DRIVER_LICENSE_1000". An unknown type or no logged-in user gives
     * "IMG_" + millis, and a null type throws NullPointerException.
     */
    public String getImageNameAccortingToType(String type) throws IllegalAccessException {
        UserModel userModel = getMainActivity().getUserModel();
        if (userModel == null) {
            return "IMG_" + System.currentTimeMillis();
        }
        if (type.equals("drivers")) {
            return userModel.getDriver_id() + "_PROFILE_" + System.currentTimeMillis();
        } else if (type.equals("taxi_image")) {
            return userModel.getDriver_id() + "_TAXI_IMAGE_" + System.currentTimeMillis();
        } else if (type.equals("vehicle_registration")) {
            return userModel.getDriver_id() + "_TAXI_REGISTERATION_" + System.currentTimeMillis();
        } else if (type.equals("vehicle_insurance")) {
            return userModel.getDriver_id() + "_TAXI_INSURANCE_" + System.currentTimeMillis();
        } else if (type.equals("vehicle_permit")) {
            return userModel.getDriver_id() + "_TAXI_PERMIT_" + System.currentTimeMillis();
        } else if (type.equals("pollution")) {
            return userModel.getDriver_id() + "_TAXI_POLLUTION_" + System.currentTimeMillis();
        } else if (type.equals("license")) {
            return userModel.getDriver_id() + "_DRIVER_LICENSE_" + System.currentTimeMillis();
        } else if (type.equals("drivers_aadhaar")) {
            return userModel.getDriver_id() + "_AADHAAR_CARD_" + System.currentTimeMillis();
        } else if (type.equals("drivers_pancard")) {
            return userModel.getDriver_id() + "_PAN_CARD_" + System.currentTimeMillis();
        }

        return "IMG_" + System.currentTimeMillis();
    }

    @Override
    public void reInitializeComponent() {

    }

    /**
     * Throws instead of returning null, so every helper built on this fails loudly when the
     * fragment is detached.
     */
    public MainActivity getMainActivity() throws IllegalAccessException {
        if (getActivity() != null) {
            return (MainActivity) getActivity();
        }
        throw new IllegalAccessException("Activity is not found");
    }

    public MyApplication getMyApplication() throws IllegalAccessException {
        return (MyApplication) getMainActivity().getApplication();
    }

    /**
     * Returns the distance in metres from the map handler's current location to latlng, computed
     * by Location.distanceTo and widened from float.
     */
    public double getDistanceFromMyLocation(LatLng latlng) throws IllegalAccessException {
        Location my_location = new Location("");
        my_location.setLatitude(latlng.latitude);
        my_location.setLongitude(latlng.longitude);

        return getMainActivity().getMapHandler().getRealCurrentLocation().distanceTo(my_location);
    }

    public void getCurrentAddress(AddressResultReceiver addressResultReceiver) throws IllegalAccessException {
        // Returns silently when the map handler or its client helper is missing; otherwise the
        // address arrives later through the receiver.
        if (!isValidActivity() || getMainActivity() == null || getMainActivity().getMapHandler() == null || getMainActivity().getMapHandler().getGoogleApiClientHelper() == null) {
            return;
        }
        getMainActivity().getMapHandler().getGoogleApiClientHelper().fetchCurrentAddress(addressResultReceiver);
    }

    public void getCurrentAddressEnd(Location location,AddressResultReceiver addressResultReceiver) throws IllegalAccessException {
        if (!isValidActivity() || getMainActivity() == null || getMainActivity().getMapHandler() == null || getMainActivity().getMapHandler().getGoogleApiClientHelper() == null) {
            return;
        }
        getMainActivity().getMapHandler().getGoogleApiClientHelper().fetchLocationAddress(location,addressResultReceiver);
    }

    public void getDistanceMatrix(Location startLocation,Location endLocation,AddressResultReceiver addressResultReceiver) throws IllegalAccessException {
        // Has no guards, so the map handler and its client helper must already exist; results are
        // delivered to the receiver.
        getMainActivity().getMapHandler().getGoogleApiClientHelper().callDistanceMatrix(startLocation,endLocation,addressResultReceiver);
    }

    public Location getCurrentLocation() throws IllegalAccessException {
        return getMainActivity().getMapHandler().getRealCurrentLocation();
    }

    public LatLng getCurrentLatLng() throws IllegalAccessException {
        return getMainActivity().getMapHandler().getRealCurrentLatLng();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress dialog together with the view so it does not stay on screen after
        // the fragment's UI is gone.
        dismissProgressBar();
    }

    /**
     * Returns null when detached instead of throwing, so callers must check the result.
     */
    public Validate getValidate() throws IllegalAccessException {
        if (getActivity() != null) {
            return ((AppBaseActivity) getActivity()).getValidate();
        }
        return null;
    }

    public void updateViewVisibitity(View view, int visibility) {
        // Ignores a null view and calls setVisibility only when the value actually changes.
        if(view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public void showCustomToast(String msg) {
        if (getActivity() == null) {
            return;
        }
        ((AppBaseActivity) getActivity()).showCustomToast(msg);
    }

    /**
     * Null when detached; callers must check before sending requests.
     */
    public WebRequestHelper getWebRequestHelper() {
        if (getActivity() == null) {
            return null;
        }
        return ((AppBaseActivity) getActivity()).getWebRequestHelper();
    }

    public void openGoogleMapNavigation(LatLng destination, String address) {
        // Navigation opens only while the host activity is valid.
        if (!isValidActivity()) {
            return;
        }
        ((AppBaseActivity) getActivity()).openGoogleMapNavigation(destination, address);
    }

    /**
     * Behaves the same as updateViewVisibitity: a null view is ignored and an unchanged visibility
     * is not set again.
     */
    public void updateViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
