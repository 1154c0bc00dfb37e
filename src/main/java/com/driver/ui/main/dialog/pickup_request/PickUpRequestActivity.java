/*
 * Shows an incoming ride request over the lock screen with a looping alert sound and a 30-second
 * countdown; the driver accepts, declines, or lets the countdown run out, which declines without a
 * progress dialog. The booking arrives as JSON in the intent extras, is parsed in
 * initializeComponent and rendered by setUpData. After that, the shared bookCabModel field changes
 * from three sources: BookingStatusNewHelper polling (onBookingUpdate), rider-cancel pushes
 * (onPushNotificationReceived), and accept or decline web responses. All of them lead to
 * handleBookingStatusUpdate, which either closes the screen or, when this driver holds the
 * booking, stores it and relaunches the app. Listeners, polling and sound are attached in onResume
 * and detached in onPause.
 */
package com.driver.ui.main.dialog.pickup_request;

import android.content.Intent;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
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
import com.driver.database.tables.BookingTable;
import com.driver.fcm.AppNotificationModel;
import com.driver.model.BookCabModel;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.ui.MyApplication;
import com.driver.ui.main.dialog.message.MessageDialog;
import com.driver.ui.splash.SplashActivity;
import com.driver.ui.utilities.BookingStatusNewHelper;
import com.fcm.NotificationModal;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceBaseResponseModel;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;
import com.utilities.MediaplayerHandler;

import java.util.List;

public class PickUpRequestActivity extends AppBaseActivity implements View.OnClickListener,
        BookingStatusNewHelper.BookingStatusHelperListener, PushNotificationHelper.PushNotificationHelperListener,
        DistanceMatrixHandler.DistanceMatrixListener, WebServiceResponseListener, WebRequestConstants {
    /**
     * Tick interval in milliseconds for the countdown; each tick calls onTimerProgress.
     */
    public static final long TIMER_UPDATE_DURATION = 1000L;
    /**
     * 30 × 1000 = 30000 ms, so the countdown makes 30 one-second ticks before onTimerProgressEnd
     * declines the trip.
     */
    public static final long TIMER_SHOW_DURATION = 30 * TIMER_UPDATE_DURATION;

    /**
     * Delay in milliseconds that waitForSomeTime uses before running runnable.
     */
    private final int TIME_INTERVAL = 1000;
    private RelativeLayout rl_pickup_request;
    private TextView tv_accept;
    private TextView tv_reject;
    private TextView tv_pickup_address;
    private PushNotificationHelper pushNotificationHelper;
    private BookCabModel bookCabModel;
    private AppNotificationModel appNotificationModel;

    private BookingStatusNewHelper bookingStatusHelper;
    private LinearLayout ll_pickup_status;
    private ProgressBar pb_time, pb_distance, pb_image;
    private DistanceMatrixHandler distanceMatrixHandler;
    private TextView tv_time;
    private TextView tv_distance;
    private TextView tv_timer_time;
    private TimerProgressBar timerProgressBar;
    /**
     * Created while the activity is constructed, so it posts to the looper of that thread.
     */
    private Handler handler = new Handler();
    /**
     * Posted by waitForSomeTime after updateUI swaps in the status panel.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            acceptedBookingByDriver();
        }
    };
    private ImageView iv_cab;
    private TextView tv_package_name;
    LinearLayout ll_drop_address;
    private TextView tv_drop_address;
    TextView tv_estimate_fare;

    public PickUpRequestActivity() {
    }

    /**
     * initializeComponent overwrites this whenever the intent extra parses into a non-null
     * AppNotificationModel.
     */
    public void setBookCabModel(BookCabModel bookCabModel) {
        this.bookCabModel = bookCabModel;
    }

    @Override
    public int getLayoutResourceId() {
        // The keyguard-dialog window type and FLAG_SHOW_WHEN_LOCKED let the request appear over a
        // locked screen; FLAG_FULLSCREEN hides the status bar.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_pickup_request;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        // The "BookCabModel" extra holds an AppNotificationModel as JSON, and the booking is its
        // new-booking detail. If the extra is missing or not a valid string, bookCabModel keeps
        // any value passed to setBookCabModel.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String data = extras.getString("BookCabModel");
            if (isValidString(data)) {
                appNotificationModel = new Gson().fromJson(data, AppNotificationModel.class);
                if (appNotificationModel != null) {
                    bookCabModel = appNotificationModel.getNewBookingDetail();
                }
            }
        }
        distanceMatrixHandler = new DistanceMatrixHandler(this);
        pushNotificationHelper = getMyApplication().getPushNotificationHelper();

        tv_reject = (TextView) findViewById(R.id.tv_reject);
        tv_accept = (TextView) findViewById(R.id.tv_accept);
        rl_pickup_request = (RelativeLayout) findViewById(R.id.rl_pickup_request);
        ll_pickup_status = (LinearLayout) findViewById(R.id.ll_pickup_status);
        tv_pickup_address = (TextView) findViewById(R.id.tv_pickup_address);
        pb_time = (ProgressBar) findViewById(R.id.pb_time);
        pb_distance = (ProgressBar) findViewById(R.id.pb_distance);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        timerProgressBar = (TimerProgressBar) findViewById(R.id.timer_view);
        tv_timer_time = (TextView) findViewById(R.id.tv_timer_time);
        iv_cab = (ImageView) findViewById(R.id.iv_cab);
        pb_image = (ProgressBar) findViewById(R.id.pb_image);
        tv_package_name = (TextView) findViewById(R.id.tv_package_name);
        ll_drop_address = (LinearLayout) findViewById(R.id.ll_drop_address);
        tv_drop_address = (TextView) findViewById(R.id.tv_drop_address);
        tv_estimate_fare = (TextView) findViewById(R.id.tv_estimate_fare);

        tv_accept.setOnClickListener(this);
        tv_reject.setOnClickListener(this);
        // Package name and fare stay hidden until setUpData finds that the booking carries them.
        updateViewVisibitity(tv_package_name,View.GONE);
        updateViewVisibitity(tv_estimate_fare,View.GONE);


        timerProgressBar.setTimerProgressListner(new TimerProgressBar.TimerProgressListner() {
            @Override
            public void onTimerProgressEnd(TimerProgressBar timerProgressBar) {
                // Countdown expiry declines with false, so no progress dialog appears, unlike a
                // tapped reject.
                declineTripFromServer(false);
            }

            @Override
            public void onTimerProgressDraw(TimerProgressBar timerProgressBar, Canvas canvas) {
            }

            @Override
            public void onTimerProgressStart(TimerProgressBar timerProgressBar) {
            }

            @Override
            public void onTimerProgress(TimerProgressBar timerProgressBar, long totalDuration, long millisUntilFinished) {
                // Integer division truncates, and values below 10 get a leading zero; for example
                // 9500 ms gives 9 and shows "09" over "Sec".
                long sec = millisUntilFinished / 1000;
                String secondsFront = "";
                if (sec < 10) {
                    secondsFront = "0";
                }
                tv_timer_time.setText(secondsFront + String.valueOf(sec) + "\nSec");
            }
        });
        // Starts the 30-second countdown before setUpData runs, so the timer is already running
        // when the booking is checked.
        timerProgressBar.stratTimerProgress(TIMER_SHOW_DURATION, TIMER_UPDATE_DURATION);
        setUpData();
    }

    private void setUpData() {
        // Without a booking the screen closes and bookingStatusHelper stays null, so onResume and
        // onPause skip the sound and polling.
        if (!isValidObject(bookCabModel)) {
            supportFinishAfterTransition();
            return;
        }
        // The helper is tied to this booking; its listener and polling start in onResume.
        bookingStatusHelper = BookingStatusNewHelper.getNewInstances(this, bookCabModel);
        tv_pickup_address.setText(bookCabModel.getPickup_address());

        if (isValidString(bookCabModel.getDrop_address())) {
            tv_drop_address.setText(bookCabModel.getDrop_address());
            ll_drop_address.setVisibility(View.VISIBLE);
        } else {
            ll_drop_address.setVisibility(View.GONE);
        }

        // Rental is checked before outstation; any other booking type leaves tv_package_name
        // hidden, as initializeComponent set it.
        if (bookCabModel.isRentalBooking()) {
            tv_package_name.setText(getString(R.string.Rental_Package) + bookCabModel.getPackage_name());
            updateViewVisibitity(tv_package_name,View.VISIBLE);
        } else if (bookCabModel.isOutstationBooking()) {
            tv_package_name.setText(getString(R.string.Outstation_Package) + bookCabModel.getPackage_name());
            updateViewVisibitity(tv_package_name,View.VISIBLE);
        }

        // With no fare object the fare line is hidden. Otherwise it reads the label, the currency
        // symbol resource and the estimated fare.
        if (bookCabModel.getFare()!=null) {
            tv_estimate_fare.setText("Estimated Fare :"+ getResources().getString(R.string.currency_symbol)+" "+bookCabModel.getFare().getEstimated_fare());
            updateViewVisibitity(tv_estimate_fare,View.VISIBLE);
        } else {
            updateViewVisibitity(tv_estimate_fare,View.GONE);
        }

        // The cab image loads only when the user has an online taxi with an image model; otherwise
        // setUpData returns and iv_cab keeps its layout content.
        UserModel userModel = getMyApplication().getUserModel();
        TaxiModel online_taxi = userModel.getOnlineTaxi();
        if (!isValidObject(online_taxi)) {
            return;
        }
        TaxiDocumentModel imageModel = online_taxi.getTaxi_image();
        if (!isValidObject(imageModel)) {
            return;
        }
        loadImage(PickUpRequestActivity.this,iv_cab,pb_image,
                imageModel.getImage(),R.mipmap.ic_vehicle);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the request wakes and unlocks the device each time it comes
        // back to the front.
        unlockScreen();
        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.addNotificationHelperListener(this);
        }
        // Sound and polling start only when setUpData built a helper, which means a valid booking
        // was present.
        if (isValidObject(bookingStatusHelper)) {
            startSound();
            bookingStatusHelper.setBookingStatusHelperListener(this);
            bookingStatusHelper.startBookingUpdater();
        }
        // Checking status right away closes a screen whose booking already expired, was cancelled
        // or was accepted, without waiting for the next poll.
        handleBookingStatusUpdate();
    }

    private void unlockScreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }


    private void startSound() {
        // Uses the application-wide player instance, so stopSound, called from onPause or either
        // trip request, stops the same playback.
        MediaplayerHandler.getInstance(MyApplication.getInstance()).playSound(R.raw.newbooking, true);
    }


    private void stopSound() {
        MediaplayerHandler.getInstance(MyApplication.getInstance()).stopPlayer();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so no push callbacks, polling or alert sound continue while the screen
        // is not in front.
        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.removeNotificationHelperListener(this);
        }
        if (isValidObject(bookingStatusHelper)) {
            stopSound();
            bookingStatusHelper.stopBookingUpdater(true);
        }
    }

    /**
     * Replaces the request panel with the status panel, then schedules runnable TIME_INTERVAL ms
     * later.
     */
    private void updateUI() {
        rl_pickup_request.setVisibility(View.GONE);
        ll_pickup_status.setVisibility(View.VISIBLE);
        waitForSomeTime();

    }

    @Override
    public void onClick(View view) {
        // A tap answers the request, so the countdown stops and can't decline it afterwards.
        timerProgressBar.pauseTimerProgress();
        int id = view.getId();
        if (id == R.id.tv_accept) {
            acceptTripFromServer();

        } else if (id == R.id.tv_reject) {
            declineTripFromServer(true);
        }

    }

    @Override
    public void onBookingUpdate(BookCabModel bookCabModel) {
        // Fare, drop address and the outstation booking type are refreshed on every poll. The
        // stored model is replaced only when the status differs, so repeated polls with an
        // unchanged status don't run handleBookingStatusUpdate again. For example, an update
        // carrying 6 against a different stored status replaces the model, and the screen shows
        // the rider-cancel toast and closes.
        if (isValidObject(bookCabModel)) {
            if (bookCabModel.isOutstationBooking()) {
                tv_package_name.setText(getString(R.string.Outstation_Package_booking_type) + bookCabModel.getOutStationBookingType());
                updateViewVisibitity(tv_package_name,View.VISIBLE);
            }

            if (bookCabModel.getFare()!=null) {
                tv_estimate_fare.setText("Estimated Fare : "+ getResources().getString(R.string.currency_symbol)+" "+bookCabModel.getFare().getEstimated_fare());
                updateViewVisibitity(tv_estimate_fare,View.VISIBLE);
            } else {
                updateViewVisibitity(tv_estimate_fare,View.GONE);
            }

            if(isValidString(bookCabModel.getDrop_address())) {
                ll_drop_address.setVisibility(View.VISIBLE);
                tv_drop_address.setText(bookCabModel.getDrop_address());
            } else {
                ll_drop_address.setVisibility(View.GONE);
            }

            if (this.bookCabModel.getStatus() != bookCabModel.getStatus()) {
                this.bookCabModel = bookCabModel;
                // -1: booking expired
                if (this.bookCabModel.getStatus() == -1) {
                    showCustomToast("Booking expired");
                }
                handleBookingStatusUpdate();
            }
        }
    }

    private void handleBookingStatusUpdate() {
        // Statuses other than -1, 6 and 1 do nothing, so the request stays on screen. An
        // IllegalStateException from any step is swallowed, and the rest of that case is skipped.
        try {
            if (!isValidObject(bookCabModel)) {
                return;
            }
            int status = bookCabModel.getStatus();
            switch (status) {
                // booking expired
                case -1:
                    supportFinishAfterTransition();
                    break;
                // cancelled by rider
                case 6:
                    showCustomToast("Booking is cancelled by rider.");
                    supportFinishAfterTransition();
                    break;
                // accepted by a driver
                case 1:
                    UserModel userModel = getMyApplication().getUserModel();
                    // Status 1 is acted on only when this driver holds the booking. Otherwise
                    // another driver won it, and this driver sees an expiry toast as the screen
                    // closes.
                    if (bookCabModel.isMyBooking(userModel.getDriver_id())) {
                        // The order matters: show the status panel, record the booking in the
                        // application and in BookingTable, clear the notification, close this
                        // screen, then launch the app.
                        updateUI();
                        MyApplication.getInstance().setRunningBookingModel(bookCabModel);
                        BookingTable.getInstance().addOrUpdateBooking(bookCabModel);
                        cancelNotification();
                        supportFinishAfterTransition();
                        openApp();
                    } else {
                        showCustomToast("Booking expired");
                        supportFinishAfterTransition();
                    }

                    break;
            }
        } catch (IllegalStateException e) {

        }

    }


    private void openApp() {
        // CLEAR_TASK together with NEW_TASK starts the splash screen as the root of a fresh task
        // and removes the current back stack. The application context is used because this screen
        // is finishing.
        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    public void showMessageDialog(String title, String message) {
        // Shows the dialog through getFm, tagged with the MessageDialog class simple name.
        MessageDialog messageDialog = MessageDialog.getNewInstance(title, message);
        messageDialog.show(getFm(), MessageDialog.class.getSimpleName());
    }


    @Override
    public void onPushNotificationReceived(NotificationModal notificationModal) {
        // The helper must deliver AppNotificationModel instances here; any other NotificationModal
        // subclass would throw ClassCastException on this cast.
        AppNotificationModel appNotificationModel = (AppNotificationModel) notificationModal;

        if (!isValidObject(appNotificationModel)) {
            return;
        }

        // Only rider cancellations are handled. A push is ignored when there is no current booking
        // or its id differs. The status is copied onto the existing model instead of replacing it,
        // then acted on.
        if (appNotificationModel.isBookingCancelledByRider()) {
            BookCabModel bookCabModel = appNotificationModel.getBookingDetail();
            if (isValidObject(bookCabModel)) {
                BookCabModel currentBookCabModel = this.bookCabModel;
                if (!isValidObject(currentBookCabModel)) {
                    return;
                }
                if (!currentBookCabModel.isSameBookingId(bookCabModel)) {
                    return;
                }
                if (currentBookCabModel.getStatus() != bookCabModel.getStatus()) {
                    currentBookCabModel.setStatus(bookCabModel.getStatus());
                    handleBookingStatusUpdate();
                }
            }
        }
    }


    private void acceptedBookingByDriver() {
    }

    private void waitForSomeTime() {
        // Removing first keeps at most one pending run, even if updateUI is called repeatedly; the
        // remaining one fires 1000 ms after the latest call.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, TIME_INTERVAL);
    }

    private void declineTripFromServer(boolean isShowProgress) {
        // The sound stops even when there is no booking to decline. The server reply returns to
        // onWebRequestResponse under ID_DECLINE_TRIP.
        stopSound();
        if (!isValidObject(bookCabModel)) {
            return;
        }
        if (isShowProgress) {
            displayProgressBar(false);
        }
        MyApplication.getInstance().getWebRequestHelper().declineTrip(bookCabModel, this);
    }

    private void acceptTripFromServer() {
        // Unlike a decline, accept always shows the progress dialog; the reply arrives under
        // ID_ACCEPT_TRIP.
        stopSound();
        if (!isValidObject(bookCabModel)) {
            return;
        }
        displayProgressBar(false);
        MyApplication.getInstance().getWebRequestHelper().acceptTrip(bookCabModel, this);
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        // Each request that starts is also reported to the application object.
        super.onWebRequestCall(webRequest);
        MyApplication.getInstance().onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // The progress dialog is dismissed before the isFinishing check, so it closes even when
        // the response arrives after the screen started finishing; such late responses are
        // otherwise ignored.
        dismissProgressBar();
        if (isFinishing()) {
            return;
        }
        super.onWebRequestResponse(webRequest);

        // On success, both handlers replace the booking with the server's copy. On failure, the
        // server's error message is shown when one exists.
        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                // accept trip request
                case ID_ACCEPT_TRIP:
                    handleAcceptTripResponse(webRequest);
                    break;
                // decline trip request
                case ID_DECLINE_TRIP:
                    handleDeclineTripResponse(webRequest);
                    break;
            }
        } else {
            String message = webRequest.getErrorMessageFromResponse();
            if (isValidString(message)) {
                webRequest.showInvalidResponse(message);
            }

            WebServiceBaseResponseModel responseModel = webRequest.getBaseResponsePojo();
            if (responseModel != null) {

                switch (responseModel.getCode()) {
                    case 39:
                        break;
                    case 42:
                        break;
                }
            }
        }
    }

    private void handleDeclineTripResponse(WebRequest webRequest) {
        // The server's booking fully replaces the local one. If the response carries no data,
        // bookCabModel becomes null, handleBookingStatusUpdate returns early, and the screen stays
        // open.
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (isValidObject(responseModel)) {
            bookCabModel = responseModel.getData();
            showCustomToast(responseModel.getMessage());
            handleBookingStatusUpdate();

        }
    }

    private void handleAcceptTripResponse(WebRequest webRequest) {
        // Same flow as a decline: whether the screen opens the app or shows an expiry toast
        // depends on the status and on isMyBooking in handleBookingStatusUpdate.
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (isValidObject(responseModel)) {
            bookCabModel = responseModel.getData();
            showCustomToast(responseModel.getMessage());
            handleBookingStatusUpdate();

        }
    }

    /**
     * Builds a one-origin, one-destination matrix from the given location to the booking's pickup
     * point. Returns without a request when the booking or the location is missing.
     */
    public void getDistanceAndTime(Location userLocation) {

        if (!isValidObject(bookCabModel)) {
            return;
        }
        if (!isValidObject(userLocation)) {
            return;
        }

        LatLng latLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        LatLng[] origins = {latLng};
        LatLng[] destinations = {bookCabModel.getPickupLatLng()};
        // Cancelling the earlier request first means only the latest location's answer updates the
        // labels.
        distanceMatrixHandler.cancelPreviousRequest();
        try {
            distanceMatrixHandler.getDistanceAndTime(origins, destinations, this);
        } catch (IllegalArgumentException ae) {

        }
    }

    @Override
    public void onDistanceMatrixRequestStart() {

    }

    @Override
    public void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> distanceMatrixModelList) {

        // Reads only the first origin row and its first destination, which matches the
        // single-entry arrays built in getDistanceAndTime.
        if (distanceMatrixModelList != null && distanceMatrixModelList.size() > 0) {
            List<DistanceMatrixModel.DestinationModel> destinationModelList = distanceMatrixModelList.get(0).getDestinationModelList();
            if (destinationModelList != null && destinationModelList.size() > 0) {
                final DistanceMatrixModel.DestinationModel destinationModel = destinationModelList.get(0);
                if (!isFinishing()) {
                    // Posted with runOnUiThread so the view changes run on the main thread,
                    // whichever thread delivers the callback. INVISIBLE keeps the spinners' space
                    // in the layout.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_time.setVisibility(View.INVISIBLE);
                            pb_distance.setVisibility(View.INVISIBLE);
                            tv_distance.setText(destinationModel.getDistance_text());
                            tv_time.setText(destinationModel.getDuration_text());

                        }
                    });
                }
            } else {
                // A null or empty destination list goes to callDisTanceMatrix without touching the
                // views.
                callDisTanceMatrix();
            }
        } else {
            callDisTanceMatrix();
        }


    }

    private void callDisTanceMatrix() {
        if (isFinishing()) {
            return;
        }

    }
}
