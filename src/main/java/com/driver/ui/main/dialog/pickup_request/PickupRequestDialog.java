/*
 * Shows an incoming ride request to the driver as a full-screen, non-cancellable dialog with a
 * 30-second countdown, and sends the driver's accept or reject to the server. Booking status
 * reaches the dialog in three ways: from the polling BookingStatusHelper, from rider-cancellation
 * push notifications, and from the accept or decline responses. Every path funnels into
 * handleBookingStatusUpdate, which dismisses the dialog or switches it to the status panel.
 * setBookCabModel must be called before the view is initialized, otherwise setUpData dismisses the
 * dialog. onResume starts the sound and polling, and onPause stops them, while the distance to
 * pickup is fetched once the dialog is showing.
 */
package com.driver.ui.main.dialog.pickup_request;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenex.TimerProgressBar;
import com.distancematrix.DistanceMatrixHandler;
import com.distancematrix.DistanceMatrixModel;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.fcm.AppNotificationModel;
import com.driver.model.BookCabModel;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.dialog.message.MessageDialog;
import com.driver.ui.utilities.BookingStatusHelper;
import com.fcm.NotificationModal;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.maps.model.LatLng;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceBaseResponseModel;
import com.utilities.MediaplayerHandler;

import java.util.List;

public class PickupRequestDialog extends AppBaseDialogFragment implements BookingStatusHelper.BookingStatusHelperListener, PushNotificationHelper.PushNotificationHelperListener, DistanceMatrixHandler.DistanceMatrixListener {
    /**
     * Countdown length in milliseconds; when it runs out, onTimerProgressEnd declines the trip
     * without a progress bar.
     */
    public static final long TIMER_SHOW_DURATION = 30000;
    /**
     * Tick interval in milliseconds, also used as the divisor that turns remaining milliseconds
     * into whole seconds for the label.
     */
    public static final long TIMER_UPDATE_DURATION = 1000;

    /**
     * Replaced by polled updates when the status changes and by accept or decline responses; its
     * status value decides what handleBookingStatusUpdate does.
     */
    private BookCabModel bookCabModel;
    private BookingStatusHelper bookingStatusHelper;

    private TextView tv_reject, tv_accept, tv_pickup_address, tv_drop_address, tv_booking_date;
    private ProgressBar pb_time, pb_distance;
    private TextView tv_timer_time, tv_time, tv_distance;
    private TimerProgressBar timerProgressBar;
    private ImageView iv_cab;
    private ProgressBar pb_image;
    private RelativeLayout rl_pickup_request;
    private LinearLayout ll_pickup_status, ll_drop_address;
    private PushNotificationHelper pushNotificationHelper;
    /**
     * Notified only after an accepted booking is confirmed as this driver's own, one TIME_INTERVAL
     * after the status panel appears.
     */
    private PickupRequestListener listeners;
    private TextView tv_package_name, tv_estimate_fare;
    private DistanceMatrixHandler distanceMatrixHandler;

    public interface PickupRequestListener {

        void onRequestAcceptListener(BookCabModel bookCabModel);
    }

    public void setBookCabModel(BookCabModel bookCabModel) {
        this.bookCabModel = bookCabModel;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_pickup_request;
    }

    @Override
    public int getFragmentContainerResourceId() {
        // No child fragment container is used by this dialog.
        return -1;
    }

    @Override
    public void initializeComponent() {

        // Created before the dialog's show and dismiss listeners can run, since both of them use
        // it.
        distanceMatrixHandler = new DistanceMatrixHandler(getActivity());

        // If the helper can't be obtained, the exception is printed and the field stays null;
        // onResume and onPause check it, so push registration is then skipped.
        try {
            pushNotificationHelper = getMyApplication().getPushNotificationHelper();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        tv_reject = (TextView) getView().findViewById(R.id.tv_reject);
        tv_accept = (TextView) getView().findViewById(R.id.tv_accept);

        rl_pickup_request = (RelativeLayout) getView().findViewById(R.id.rl_pickup_request);
        ll_pickup_status = (LinearLayout) getView().findViewById(R.id.ll_pickup_status);

        tv_pickup_address = (TextView) getView().findViewById(R.id.tv_pickup_address);
        ll_drop_address = (LinearLayout) getView().findViewById(R.id.ll_drop_address);
        tv_drop_address = (TextView) getView().findViewById(R.id.tv_drop_address);
        tv_booking_date = (TextView) getView().findViewById(R.id.tv_booking_date);

        pb_time = (ProgressBar) getView().findViewById(R.id.pb_time);
        pb_distance = (ProgressBar) getView().findViewById(R.id.pb_distance);

        tv_time = (TextView) getView().findViewById(R.id.tv_time);
        tv_distance = (TextView) getView().findViewById(R.id.tv_distance);

        timerProgressBar = (TimerProgressBar) getView().findViewById(R.id.timer_view);
        tv_timer_time = (TextView) getView().findViewById(R.id.tv_timer_time);

        iv_cab = (ImageView) getView().findViewById(R.id.iv_cab);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);

        tv_package_name = (TextView) getView().findViewById(R.id.tv_package_name);
        tv_estimate_fare = (TextView) getView().findViewById(R.id.tv_estimate_fare);

        tv_accept.setOnClickListener(this);
        tv_reject.setOnClickListener(this);

        // Both labels start hidden; setUpData and onBookingUpdate decide whether they are shown.
        updateViewVisibitity(tv_package_name, View.GONE);
        updateViewVisibitity(tv_estimate_fare, View.GONE);

        timerProgressBar.setTimerProgressListner(new TimerProgressBar.TimerProgressListner() {
            @Override
            public void onTimerProgressEnd(TimerProgressBar timerProgressBar) {
                declineTripFromServer(false);
            }

            @Override
            public void onTimerProgress(TimerProgressBar timerProgressBar, long totalDuration, long remaningDuration) {
                // Integer division, so 7400 ms remaining gives 7 and the label reads "07\nSec",
                // while 12000 ms gives "12\nSec".
                long remaningSeconds = remaningDuration / TIMER_UPDATE_DURATION;
                String remaningBookingTime = remaningSeconds < 10 ? "0" : "";
                remaningBookingTime += String.valueOf(remaningSeconds) + "\nSec";
                tv_timer_time.setText(remaningBookingTime);
            }

            @Override
            public void onTimerProgressDraw(TimerProgressBar timerProgressBar, Canvas canvas) {

            }

            @Override
            public void onTimerProgressStart(TimerProgressBar timerProgressBar) {

            }
        });

        // The countdown starts before setUpData runs, even if setUpData then dismisses the dialog
        // for a missing booking.
        timerProgressBar.stratTimerProgress(TIMER_SHOW_DURATION, TIMER_UPDATE_DURATION);


        setUpData();
    }

    private void setUpData() {
        // Without a booking there is nothing to show, and returning here also leaves
        // bookingStatusHelper null, so onResume starts neither sound nor polling.
        if (!isValidObject(bookCabModel)) {
            dismiss();
            return;
        }

        // The helper is created only here, with a valid booking, which is why onBookingUpdate can
        // read this.bookCabModel's status without a null check.
        bookingStatusHelper = BookingStatusHelper.getNewInstances((MainActivity) getActivity(), bookCabModel);

        tv_booking_date.setText(bookCabModel.getFormattedBookingTime(2));
        tv_pickup_address.setText(bookCabModel.getPickup_address());

        if (isValidString(bookCabModel.getDrop_address())) {
            tv_drop_address.setText(bookCabModel.getDrop_address());
            ll_drop_address.setVisibility(View.VISIBLE);
        } else {
            ll_drop_address.setVisibility(View.GONE);
        }

        // Rental is checked first, so a booking reporting both types shows the rental label; a
        // booking of neither type leaves the package label hidden.
        if (bookCabModel.isRentalBooking()) {
            tv_package_name.setText(getString(R.string.Rental_Package) + bookCabModel.getPackage_name());
            updateViewVisibitity(tv_package_name, View.VISIBLE);
        } else if (bookCabModel.isOutstationBooking()) {
            tv_package_name.setText(getString(R.string.Outstation_Package) + bookCabModel.getPackage_name());
            updateViewVisibitity(tv_package_name, View.VISIBLE);
        }

        if (bookCabModel.getFare() != null) {
            tv_estimate_fare.setText("Estimated Fare :" + getResources().getString(R.string.currency_symbol) + " " + bookCabModel.getFare().getEstimated_fare());
            updateViewVisibitity(tv_estimate_fare, View.VISIBLE);

        } else {
            updateViewVisibitity(tv_estimate_fare, View.GONE);
        }


        // Image loading stops quietly when there is no online taxi or it has no image, leaving the
        // image view as laid out.
        try {
            TaxiModel taxiModel = getMainActivity().getUserModel().getOnlineTaxi();
            if (!isValidObject(taxiModel))
                return;
            TaxiDocumentModel taxi_image = taxiModel.getTaxi_image();
            if (!isValidObject(taxi_image))
                return;
            ((AppBaseActivity) getContext()).loadImage(getContext(), iv_cab, pb_image, taxi_image.getImage(), R.mipmap.ic_vehicle);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Listeners are registered and polling started on resume, so status changes are only
        // handled while the dialog is in the foreground.
        super.onResume();
        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.addNotificationHelperListener(this);
        }

        if (isValidObject(bookingStatusHelper)) {
            // -1: booking expired
            if (bookCabModel != null && bookCabModel.getStatus() == -1) {
                stopSound();
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                bookingStatusHelper.stopBookingUpdater(true);
            } else {
                startSound();
                bookingStatusHelper.setBookingStatusHelperListener(this);
                bookingStatusHelper.startBookingUpdater();
            }
        }
        // Runs even without a helper, so a status that changed while paused (or came in with the
        // booking) is acted on at once.
        handleBookingStatusUpdate();
    }

    private void startSound() {
        MediaplayerHandler.getInstance(MyApplication.getInstance()).playSound(R.raw.newbooking,true);
    }

    private void stopSound() {
        MediaplayerHandler.getInstance(MyApplication.getInstance()).stopPlayer();
    }

    @Override
    public void onPause() {
        // Mirrors onResume, so no push callbacks, polling or sound continue while the dialog is
        // not in the foreground.
        super.onPause();

        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.removeNotificationHelperListener(this);
        }

        if (isValidObject(bookingStatusHelper)) {
            stopSound();
            bookingStatusHelper.stopBookingUpdater(true);
        }

    }

    /**
     * Hides the request panel in favour of the status panel, then waits TIME_INTERVAL before
     * closing and notifying the listener.
     */
    private void updateUI() {
        rl_pickup_request.setVisibility(View.GONE);
        ll_pickup_status.setVisibility(View.VISIBLE);
        waitForSomeTime();
    }

    /**
     * Delay in milliseconds between showing the accepted status panel and handing the booking to
     * the listener.
     */
    private final int TIME_INTERVAL = 1000;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the runnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Dismisses, then acceptedBookingByDriver dismisses again and passes the current booking to
     * the listener.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            dismiss();
            acceptedBookingByDriver();
        }
    };

    @Override
    public void onClick(View view) {
        // A tap answers the request, so the countdown stops and can't decline it afterwards.
        timerProgressBar.pauseTimerProgress();
        switch (view.getId()) {
            case R.id.tv_accept:
                acceptTripFromServer();
                break;

            case R.id.tv_reject:
                declineTripFromServer(true);
                break;
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        // Window features must be requested before setContentView, which follows.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));
        // The window is sized to fill the screen, centered, with the dialog animation style.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.BadeDialogStyle;
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Back presses and outside touches can't close it, so only accept, reject, the timeout or
        // a status change ends the request.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The distance lookup waits for the dialog to show because callDisTanceMatrix
                // returns early while it is not showing.
                callDisTanceMatrix();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancelling here stops a pending lookup from reporting back after the dialog has
                // closed.
                if (distanceMatrixHandler != null) {
                    distanceMatrixHandler.cancelPreviousRequest();
                }
            }
        });
    }

    public PickupRequestListener getListeners() {
        return listeners;
    }

    public void setListeners(PickupRequestListener listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onBookingUpdate(BookCabModel bookCabModel) {

        if (!isValidObject(bookCabModel)) {
            return;
        }

        if (bookCabModel.isOutstationBooking()) {
            // For outstation bookings the polled model's booking type replaces the package name
            // shown by setUpData.
            tv_package_name.setText(getString(R.string.Outstation_Package_booking_type) + bookCabModel.getOutStationBookingType());
            updateViewVisibitity(tv_package_name, View.VISIBLE);
        }

        if (bookCabModel.getFare() != null) {
            tv_estimate_fare.setText("Estimated Fare : " + getResources().getString(R.string.currency_symbol) + " " + bookCabModel.getFare().getEstimated_fare());
            updateViewVisibitity(tv_estimate_fare, View.VISIBLE);
        } else {
            updateViewVisibitity(tv_estimate_fare, View.GONE);
        }

        if (isValidString(bookCabModel.getDrop_address())) {
            ll_drop_address.setVisibility(View.VISIBLE);
            tv_drop_address.setText(bookCabModel.getDrop_address());
        } else {
            ll_drop_address.setVisibility(View.GONE);
        }

        // Comparing with the stored status means repeated polls with the same status don't
        // redismiss or restart the accepted-status delay.
        if (this.bookCabModel.getStatus() != bookCabModel.getStatus()) {
            this.bookCabModel = bookCabModel;
            if (bookCabModel.getStatus() == -1) {
                showCustomToast("Booking expired");
            }
            handleBookingStatusUpdate();
        }

    }

    /**
     * Central status dispatcher used by resume, polling, push and server responses; statuses other
     * than -1, 6 and 1 leave the dialog as it is.
     */
    private void handleBookingStatusUpdate() {
        try {

            // When the fragment counts as visible but its dialog is not showing, nothing is done.
            if (isVisible() && !getDialog().isShowing())
                return;

            if (!isValidObject(bookCabModel)) {
                return;
            }
            int status = bookCabModel.getStatus();

            // -1: expired, 6: cancelled by rider, 1: accepted
            if (status == -1) {
                dismiss();
            } else if (status == 6) {
                showMessageDialog(getString(R.string.app_name), "Booking is cancelled by rider.");
                dismiss();
            } else if (status == 1) {
                try {
                    UserModel userModel = getMyApplication().getUserModel();
                    // Status 1 also arrives when another driver took the booking, so only a
                    // booking matching this driver's id goes on to the accepted panel.
                    if (bookCabModel.isMyBooking(userModel.getDriver_id())) {
                        updateUI();
                    } else {
                        showCustomToast("Booking expired");
                        dismiss();
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Shown through the activity's fragment manager, so the message stays on screen after this
     * dialog dismisses itself.
     */
    public void showMessageDialog(String title, String message) {
        MessageDialog messageDialog = MessageDialog.getNewInstance(title, message);
        try {
            messageDialog.show(getMainActivity().getFm(), MessageDialog.class.getSimpleName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener receives whatever booking is stored at that moment, normally the one from the
     * accept response.
     */
    private void acceptedBookingByDriver() {
        dismiss();
        if (listeners != null) {
            listeners.onRequestAcceptListener(bookCabModel);
        }
    }

    @Override
    public void onPushNotificationReceived(NotificationModal notificationModal) {
        // Only rider-cancellation notifications for this same booking id are acted on.
        AppNotificationModel notificationModel = (AppNotificationModel) notificationModal;
        if (isValidObject(notificationModel) && notificationModel.isBookingCancelledByRider()) {
            BookCabModel notificationBookCabModel = notificationModel.getBookingDetail();
            if (isValidObject(notificationBookCabModel)) {
                BookCabModel myBookCabModel = bookCabModel;
                if (!isValidObject(myBookCabModel)) {
                    return;
                }
                if (!myBookCabModel.isSameBookingId(notificationBookCabModel)) {
                    return;
                }
                if (myBookCabModel.getStatus() != notificationBookCabModel.getStatus()) {
                    // The status is written into the stored booking itself rather than replacing
                    // it, and the dialog then reacts as it would to a polled change.
                    myBookCabModel.setStatus(notificationBookCabModel.getStatus());
                    handleBookingStatusUpdate();
                }
            }
        }
    }

    private void waitForSomeTime() {
        // Removing first keeps a single pending callback when updateUI runs twice, for example
        // when both the accept response and polling report status 1.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, TIME_INTERVAL);
    }

    /**
     * Called with true for a manual reject and false for a timeout, so only a manual reject shows
     * the progress bar; the response arrives in onWebRequestResponse.
     */
    private void declineTripFromServer(boolean showProgressBar) {
        stopSound();
        try {
            WebRequestHelper webRequestHelper = getMainActivity().getWebRequestHelper();
            if (isValidObject(bookCabModel)) {
                if (showProgressBar) {
                    displayProgressBar(false);
                }
                webRequestHelper.declineTrip(bookCabModel, this);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * The sound stops before the request goes out, and the progress bar stays until
     * onWebRequestResponse.
     */
    private void acceptTripFromServer() {
        stopSound();
        try {
            WebRequestHelper webRequestHelper = getMainActivity().getWebRequestHelper();
            if (isValidObject(bookCabModel)) {
                displayProgressBar(false);
                webRequestHelper.acceptTrip(bookCabModel, this);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // The progress bar is dismissed before the showing check, so it also clears when the
        // dialog has already closed.
        dismissProgressBar();
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        super.onWebRequestResponse(webRequest);
        if (webRequest.isSuccess()) {

            switch (webRequest.getWebRequestId()) {
                case WebRequestConstants.ID_ACCEPT_TRIP:
                    handleAcceptTripResponse(webRequest);
                    break;

                case WebRequestConstants.ID_DECLINE_TRIP:
                    handleDeclineTripResponse(webRequest);
                    break;

            }
        } else {
            String errorMessage = webRequest.getErrorMessageFromResponse();
            if (isValidString(errorMessage)) {
                webRequest.showInvalidResponse(errorMessage);
            }

            WebServiceBaseResponseModel webServiceBaseResponseModel = webRequest.getBaseResponsePojo();
            // For these response codes the dialog closes; other failures only show the error
            // message and leave it open.
            if (webServiceBaseResponseModel != null
                    && (webServiceBaseResponseModel.getCode() == 39
                    || webServiceBaseResponseModel.getCode() == 42
                    || webServiceBaseResponseModel.getCode() == 44)) {
                try {
                    dismiss();
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    /**
     * The server's copy replaces the stored booking; if its data is null,
     * handleBookingStatusUpdate returns at its validity check.
     */
    private void handleDeclineTripResponse(WebRequest webRequest) {
        BookCabResponseModel bookCabResponseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (isValidObject(bookCabResponseModel)) {
            bookCabModel = bookCabResponseModel.getData();
            showCustomToast(bookCabResponseModel.getMessage());
            handleBookingStatusUpdate();
        }
    }

    /**
     * Same flow as a decline; a returned status of 1 for this driver leads to the status panel and
     * then the listener.
     */
    private void handleAcceptTripResponse(WebRequest webRequest) {
        BookCabResponseModel bookCabResponseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (isValidObject(bookCabResponseModel)) {
            bookCabModel = bookCabResponseModel.getData();
            showCustomToast(bookCabResponseModel.getMessage());
            handleBookingStatusUpdate();
        }
    }

    /**
     * Builds a one-origin, one-destination query from the driver's current location to the pickup
     * point, cancelling any lookup still running.
     */
    public void getDistanceAndTime(Location currentLocation) {
        if (!isValidObject(bookCabModel)) {
            return;
        }
        if (!isValidObject(currentLocation)) {
            return;
        }
        LatLng[] sourceLatlng = new LatLng[1];
        sourceLatlng[0] = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        LatLng[] destLatlng = new LatLng[1];
        destLatlng[0] = bookCabModel.getPickupLatLng();
        distanceMatrixHandler.cancelPreviousRequest();
        try {
            // An IllegalArgumentException from the handler is ignored, leaving the time and
            // distance spinners showing.
            distanceMatrixHandler.getDistanceAndTime(sourceLatlng, destLatlng, this);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onDistanceMatrixRequestStart() {

    }

    @Override
    public void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> distanceMatrixModels) {
        // An empty result retries straight away; the retries end once callDisTanceMatrix finds the
        // dialog no longer showing.
        if (distanceMatrixModels == null || distanceMatrixModels.size() <= 0) {
            callDisTanceMatrix();
            return;
        }
        List<DistanceMatrixModel.DestinationModel> destinationModelList = distanceMatrixModels.get(0).getDestinationModelList();
        if (destinationModelList == null || destinationModelList.size() <= 0) {
            callDisTanceMatrix();
            return;
        }

        final DistanceMatrixModel.DestinationModel destinationModel = destinationModelList.get(0);

        // Checked again before touching views, since the dialog may have closed while the lookup
        // ran.
        if (!isValidActivity() || getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        // Posted to the UI thread because this callback is not assumed to arrive on it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_time.setVisibility(View.INVISIBLE);
                pb_distance.setVisibility(View.INVISIBLE);
                tv_distance.setText(destinationModel.getDistance_text());
                tv_time.setText(destinationModel.getDuration_text());
            }
        });
    }

    private void callDisTanceMatrix() {
        // Guards every lookup, including retries, against a missing activity or a dialog that is
        // not showing.
        if (!isValidActivity() || getDialog() == null || !getDialog().isShowing()) {
            return;
        }

        try{
            getDistanceAndTime(getCurrentLocation());
        }catch ( IllegalAccessException ex){
            ex.printStackTrace();
        }
    }
}
