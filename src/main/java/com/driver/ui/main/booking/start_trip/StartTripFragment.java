/*
 * Shows a booking the driver is heading to or waiting at before the trip begins, and moves it
 * through arrival, loading and trip start. Each handler looks the booking up again from the
 * fragment's "booking_id" argument among the application's running bookings. After a status change
 * from a web response, the status poller, a push notification or the cancel dialog,
 * handleBookingStatusUpdate maps the status to a button label or to leaving the screen. Button
 * actions send a request whose position comes from the pickup point when the driver is near it,
 * otherwise from an address lookup. Listeners are added in onResume and removed in onPause, and
 * camera heading work waits for the first route fetch to end.
 */
package com.driver.ui.main.booking.start_trip;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renleto.AddressFetchModel;
import com.renleto.AddressResultReceiver;
import com.renleto.LocationModelFull;
import com.distancematrix.DistanceMatrixHandler;
import com.distancematrix.DistanceMatrixModel;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseFragment;
import com.driver.database.tables.BookingTable;
import com.driver.database.tables.TravelRouteTable;
import com.driver.fcm.AppNotificationModel;
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;
import com.driver.model.TravelRouteModel;
import com.driver.model.request_model.DriverArivedRequestModel;
import com.driver.model.request_model.StartBookingRequestModel;
import com.driver.model.request_model.StartLoadingRequestModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.model.web_response.StartLoadingResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.dialog.cancelbooking.CancelBookingDialog;
import com.driver.ui.main.dialog.message.MessageDialog;
import com.driver.ui.main.dialog.starttrip_otpdialog.StartTripOtpDialog;
import com.driver.ui.utilities.BookingStatusHelper;
import com.driver.ui.utilities.MapRouteHandler;
import com.fcm.NotificationModal;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;
import com.utilities.marker.LatLngInterpolator;

import java.util.List;

/**
 * Receives updates from push notifications, the booking status poller, location updates, distance
 * matrix results and route fetches, and feeds each into the same booking model lookup and status
 * handling.
 */
public class StartTripFragment extends AppBaseFragment implements
        PushNotificationHelper.PushNotificationHelperListener,
        BookingStatusHelper.BookingStatusHelperListener,
        LocationListener,
        DistanceMatrixHandler.DistanceMatrixListener,
        MapRouteHandler.MapRouteListener {

    private static final String TAG = StartTripFragment.class.getSimpleName();

    private TextView tv_rider_name, tv_booking_date;
    private TextView tv_rider_phone, tv_booking_id, tv_address;
    private ImageView iv_rider_image, iv_current_loc, iv_navigation;
    private LinearLayout ll_start_trip, ll_call;
    private TextView tv_distance;
    private TextView tv_destination_time;
    private TextView tv_start_trip, tv_cancel;
    private ProgressBar pb_image, pb_distance, pb_time;
    /**
     * May stay null if the application getter throws, so every use is guarded by isValidObject.
     */
    private PushNotificationHelper pushNotificationHelper;
    /**
     * Created only when a booking model exists at initialization; otherwise it stays null and the
     * poller is never started.
     */
    private BookingStatusHelper bookingStatusHelper;

    TextView tvStartLoading, tvCancelLoading;
    LinearLayout ll_booking_date, llBtmStartTrip, llBtmStartLoading;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_start_trip;
    }

    @Override
    public void initializeComponent() {
        try {
            // The getter can throw IllegalAccessException; it is only printed, leaving the helper
            // null.
            pushNotificationHelper = getMyApplication().getPushNotificationHelper();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        BookCabModel bookCabModel = getBookingModel();
        if (isValidObject(bookCabModel)) {
            // The helper is created for this booking, so the poller started in onResume reports on
            // this booking only.
            bookingStatusHelper = BookingStatusHelper.getNewInstances((MainActivity) getActivity(), bookCabModel);
        }

        // Views are looked up through getView(), so this method needs the fragment's view to exist
        // already.
        iv_rider_image = (ImageView) getView().findViewById(R.id.iv_rider_image);
        tv_address = (TextView) getView().findViewById(R.id.tv_address);
        tv_rider_name = (TextView) getView().findViewById(R.id.tv_rider_name);
        tv_rider_phone = (TextView) getView().findViewById(R.id.tv_rider_phone);
        tv_distance = (TextView) getView().findViewById(R.id.tv_distance);
        tv_start_trip = (TextView) getView().findViewById(R.id.tv_start_trip);
        tv_booking_id = (TextView) getView().findViewById(R.id.tv_booking_id);
        tv_booking_date = (TextView) getView().findViewById(R.id.tv_booking_date);
        ll_start_trip = (LinearLayout) getView().findViewById(R.id.ll_start_trip);
        iv_current_loc = (ImageView) getView().findViewById(R.id.iv_current_loc);
        tv_cancel = (TextView) getView().findViewById(R.id.tv_cancel);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
        pb_distance = (ProgressBar) getView().findViewById(R.id.pb_distance);
        iv_navigation = (ImageView) getView().findViewById(R.id.iv_navigation);
        ll_call = (LinearLayout) getView().findViewById(R.id.ll_call);
        tv_destination_time = (TextView) getView().findViewById(R.id.tv_destination_time);
        pb_time = (ProgressBar) getView().findViewById(R.id.pb_time);
        ll_booking_date = (LinearLayout) getView().findViewById(R.id.ll_booking_date);
        tv_booking_date = (TextView) getView().findViewById(R.id.tv_booking_date);

        tvStartLoading = (TextView) getView().findViewById(R.id.tv_start_loading);
        tvCancelLoading = (TextView) getView().findViewById(R.id.tv_cancel_loading);
        llBtmStartTrip = (LinearLayout) getView().findViewById(R.id.llBtmStartTrip);
        llBtmStartLoading = (LinearLayout) getView().findViewById(R.id.llBtmStartLoading);

        // initializeUI depends on measured sizes, because it reads ll_start_trip.getHeight() for
        // the map padding. Waiting for the first global layout gives a real height instead of 0.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so initializeUI runs once rather than
                        // on every later layout pass.
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        initializeUI();
                    }
                });

        tv_start_trip.setOnClickListener(this);
        iv_current_loc.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_navigation.setOnClickListener(this);
        ll_call.setOnClickListener(this);
        tvStartLoading.setOnClickListener(this);
        tvCancelLoading.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts a distance and time request through the map handler. The answer arrives through
        // onDistanceMatrixRequestEnd once this fragment is registered as a listener in onResume.
        callDistanceMatrix();
    }

    private void callDistanceMatrix() {
        try {
            getMainActivity().getMapHandler().getDistanceAndTime();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once after layout. It clears the map, asks the location service for tolls, fills the
     * header and rider rows, adds the pickup marker, draws the first route and sets the map
     * padding. If no booking model is found it stops right after clearing the map, so the panel is
     * left unfilled.
     */
    private void initializeUI() {
        try {
            getMainActivity().getMapHandler().clearMap();
            BookCabModel bookCabModel = getBookingModel();
            if (!isValidObject(bookCabModel)) {
                return;
            }
            getMainActivity().getMapHandler().getLocationservice().getTolls();
            tv_booking_id.setText("Booking ID: " + bookCabModel.getBooking_id());
            tv_booking_date.setText("Date: " + bookCabModel.getFormattedBookingTime(6));

            RiderModel rider = bookCabModel.getRider();

            // The image spinner is shown before the rider check. The valid branch hands it to
            // loadImage, and the other branch hides it at once and uses the default profile
            // drawable.
            updateViewVisibitity(pb_image, View.VISIBLE);
            if (isValidObject(rider)) {
                tv_rider_name.setText(rider.getName());
                tv_address.setText(bookCabModel.getPickup_address());
                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_rider_image, pb_image, rider.getImage(), R.drawable.profile);
            } else {
                updateViewVisibitity(pb_image, View.GONE);
                iv_rider_image.setImageResource(R.drawable.profile);
            }
            // The booking date row is shown only for outstation bookings, and that branch replaces
            // the date text set a few lines above.
            if (bookCabModel.isOutstationBooking()) {
                ll_booking_date.setVisibility(View.VISIBLE);
                tv_booking_date.setText("Booking Date :" + bookCabModel.getBookingDate());

            } else {
                ll_booking_date.setVisibility(View.GONE);
            }

            addMarkers();
            // Passing true draws the initial route with a reset. Later redraws from
            // onLocationChanged pass false.
            drawRouteFromCurrentLocationToPickup(true);

            // keep the map content clear of the bottom trip panel
            getMainActivity().getMapHandler().setMapPadding(0, Math.round(getResources().getDimension(R.dimen.dp20)), 0, ll_start_trip.getHeight());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listener registration here is mirrored by removal in onPause, so updates reach this
        // fragment only while it is resumed.
        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.addNotificationHelperListener(this);
        }
        try {
            getMyApplication().addDistanceMatrixListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (isValidObject(bookingStatusHelper)) {
            // The status is applied before the poller starts. A change that happened while the
            // fragment was paused, such as a cancellation, is therefore handled at once instead of
            // waiting for the next poll.
            handleBookingStatusUpdate();
            bookingStatusHelper.setBookingStatusHelperListener(this);
            bookingStatusHelper.startBookingUpdater();
        }
        try {
            getMainActivity().getMapHandler().getGoogleApiClientHelper().addLocationListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getMainActivity().getMapHandler().getGoogleApiClientHelper().removeLocationListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.removeNotificationHelperListener(this);
        }

        try {
            getMyApplication().removeDistanceMatrixListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (isValidObject(bookingStatusHelper)) {
            // Stops polling while paused. Whatever the true argument controls is handled inside
            // the helper.
            bookingStatusHelper.stopBookingUpdater(true);
        }
    }

    /**
     * Reads "booking_id" from the fragment arguments, defaulting to 0 when absent, and asks the
     * application for the running booking with that id. Returns null when there are no arguments
     * or the lookup throws. Callers fetch it anew each time rather than keeping a field, so they
     * see whatever model the application currently holds for that id.
     */
    private BookCabModel getBookingModel() {
        Bundle bundle = getArguments();
        if (!isValidObject(bundle)) {
            return null;
        }
        long booking_id = bundle.getLong("booking_id", 0);
        BookCabModel bookCabModel = null;
        try {
            bookCabModel = getMyApplication().getRunningBookingModelById(booking_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return bookCabModel;
    }

    /**
     * Draws the route from the driver's current position to the pickup point and passes this
     * fragment as the route listener, so onRouteFatchStart and onRouteFatchEnd are called back.
     */
    private void drawRouteFromCurrentLocationToPickup(boolean isReset) {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }
        try {
            LatLng current = getCurrentLatLng();
            getMainActivity().getMapHandler().drawRoute(current, bookCabModel.getPickupLatLng(), isReset, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void addMarkers() {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }
        try {
            // The anchor {0.5, 1.0} puts the marker's bottom centre on the pickup coordinate, so
            // the pin's tip marks the spot. The "PICKUP" key names this marker in the map handler.
            getMainActivity().getMapHandler().addMarker("PICKUP", bookCabModel.getPickupLatLng(),
                    BitmapDescriptorFactory.fromResource(R.mipmap.pickup_marker), false, new float[]{0.5F, 1.0F});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the start position of a start-trip request from an asynchronous current-address lookup
     * and then submits it. If the lookup fails or returns no location model, only the progress bar
     * is closed and no request is sent.
     */
    public void getStartAddress(final StartBookingRequestModel model) {
        try {
            super.getCurrentAddress(new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean isSuccess, AddressFetchModel addressFetchModel) {
                    // A failed lookup and a missing location model both fall through to
                    // dismissProgressBar. The early return keeps the bar open on success, because
                    // onWebRequestResponse closes it later.
                    if (isSuccess) {
                        LocationModelFull.LocationModel modelFull = addressFetchModel.getLocationModel();
                        if (modelFull != null) {
                            model.start_lat = modelFull.getLatitude();
                            model.start_lng = modelFull.getLongitude();
                            model.start_address = modelFull.getFulladdress();
                            submitToServer(model);
                            return;
                        }
                    }
                    dismissProgressBar();
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Works like getStartAddress but fills a start-loading request and submits it with
     * submitLoadingServer.
     */
    public void getStartLoadingAddress(final StartLoadingRequestModel model) {
        try {
            super.getCurrentAddress(new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean isSuccess, AddressFetchModel addressFetchModel) {
                    if (isSuccess) {
                        LocationModelFull.LocationModel modelFull = addressFetchModel.getLocationModel();
                        if (modelFull != null) {
                            model.start_lat = modelFull.getLatitude();
                            model.start_lng = modelFull.getLongitude();
                            model.start_address = modelFull.getFulladdress();
                            submitLoadingServer(model);
                            return;
                        }
                    }
                    dismissProgressBar();
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Works like getStartAddress but fills the arrived_* fields and submits with driverArrived.
     */
    public void getArrivalAddress(final DriverArivedRequestModel model) {
        try {
            super.getCurrentAddress(new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean isSuccess, AddressFetchModel addressFetchModel) {
                    if (isSuccess) {
                        LocationModelFull.LocationModel modelFull = addressFetchModel.getLocationModel();
                        if (modelFull != null) {
                            model.arrived_lat = modelFull.getLatitude();
                            model.arrived_lng = modelFull.getLongitude();
                            model.arrived_address = modelFull.getFulladdress();
                            driverArrived(model);
                            return;
                        }
                    }
                    dismissProgressBar();
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Chooses the action for the main button from the booking status. Status 1 sends an arrival,
     * status 3 sends a start-loading request, and status 8 opens the OTP dialog only when
     * isBookingFromRider is true. Every other status starts the trip with an empty OTP and start
     * km. For example, status 8 on a booking that is not from a rider goes straight to
     * startTrip("", "").
     */
    private void tripButtonClicked() {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }
        int status = bookCabModel.getStatus();
        if (status == 1) {
            arrivedTrip();
        } else if (status == 3) {
            requestForStartLoading();
        } else if (status == 8 &&
                bookCabModel.isBookingFromRider()) {
            showStartTripOtpDialog();
        } else {
            startTrip("", "");
        }
    }

    @Override
    public void onClick(View view) {
        // Only five view ids are handled here. Any other click does nothing.
        switch (view.getId()) {

            case R.id.tv_start_trip:
                tripButtonClicked();
                break;
            case R.id.iv_current_loc:
                try {
                    getMainActivity().zoomToCurrentLocation();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_cancel:
                cancelBooking();
                break;
            case R.id.iv_navigation:
                BookCabModel bookCabModel = getBookingModel();
                if (isValidObject(bookCabModel)) {
                    // Hands the pickup coordinate and address to the inherited navigation helper.
                    openGoogleMapNavigation(bookCabModel.getPickupLatLng(), bookCabModel.getPickup_address());
                }
                break;
            case R.id.ll_call:
                call();
                break;
        }
    }

    /**
     * Each missing piece (booking, rider, or a non-empty formatted phone text) ends the method
     * quietly without a call.
     */
    private void call() {
        BookCabModel bookCabModel = getBookingModel();
        if (bookCabModel == null) {
            return;
        }
        RiderModel rider = bookCabModel.getRider();
        if (rider == null) {
            return;
        }
        String number = rider.getFormattedPhoneText();
        if (!isValidString(number)) {
            return;
        }
        try {
            getMainActivity().makeCall(number);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the cancel dialog for the current booking. When the dialog reports a cancellation, the
     * returned model replaces the running one only if its status differs from the locally stored
     * status, and the screen is then updated from that status.
     */
    private void cancelBooking() {
        final BookCabModel bookingModel = getBookingModel();
        if (!isValidObject(bookingModel)) {
            return;
        }

        CancelBookingDialog dialog = new CancelBookingDialog();
        dialog.setBookCabModel(bookingModel);
        dialog.setListener(new CancelBookingDialog.BokkingCancelListener() {
            @Override
            public void onBookingCanceled(BookCabModel cancelModel) {
                // The booking is looked up again because it may have changed or been removed while
                // the dialog was open.
                BookCabModel model = getBookingModel();
                if (!isValidObject(model)) {
                    return;
                }

                if (model.getStatus() != cancelModel.getStatus()) {
                    try {
                        getMyApplication().setRunningBookingModel(cancelModel);
                        handleBookingStatusUpdate();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    /**
     * Builds the start-trip request with the given OTP and start km, which are empty strings when
     * no OTP dialog was shown. The progress bar is shown before the location decision. Near the
     * pickup, the booking's pickup coordinates and address are used directly and no lookup runs.
     * Otherwise the current address is fetched first.
     */
    private void startTrip(String otp, String startKm) {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }
        StartBookingRequestModel model = new StartBookingRequestModel();
        model.booking_id = bookCabModel.getBooking_id();
        model.otp = otp;
        model.start_km = startKm;

        try {
            displayProgressBar(false);
            // getCurrentLocation can throw IllegalAccessException. The catch closes the progress
            // bar opened just above so it does not stay on screen.
            if (bookCabModel.isNearByPickup(getCurrentLocation())) {
                model.start_lat = bookCabModel.getLatitude_from();
                model.start_lng = bookCabModel.getLongitude_from();
                model.start_address = bookCabModel.getPickup_address();
                submitToServer(model);
            } else {
                getStartAddress(model);
            }
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as startTrip for the arrival request: pickup coordinates when near, address
     * lookup otherwise, and the progress bar closed on a thrown exception.
     */
    private void arrivedTrip() {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }
        DriverArivedRequestModel model = new DriverArivedRequestModel();
        model.booking_id = bookCabModel.getBooking_id();
        try {
            displayProgressBar(false);
            if (bookCabModel.isNearByPickup(getCurrentLocation())) {
                model.arrived_lat = bookCabModel.getLatitude_from();
                model.arrived_lng = bookCabModel.getLongitude_from();
                model.arrived_address = bookCabModel.getPickup_address();
                driverArrived(model);
            } else {
                getArrivalAddress(model);
            }
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as startTrip for the start-loading request sent when the status is 3.
     */
    private void requestForStartLoading() {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }
        StartLoadingRequestModel model = new StartLoadingRequestModel();
        model.booking_id = bookCabModel.getBooking_id();
        try {
            displayProgressBar(false);
            if (bookCabModel.isNearByPickup(getCurrentLocation())) {
                model.start_lat = bookCabModel.getLatitude_from();
                model.start_lng = bookCabModel.getLongitude_from();
                model.start_address = bookCabModel.getPickup_address();
                submitLoadingServer(model);
            } else {
                getStartLoadingAddress(model);
            }
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * The dialog collects an OTP and start km. It is dismissed before startTrip runs, and it lives
     * in the child fragment manager.
     */
    private void showStartTripOtpDialog() {
        final StartTripOtpDialog dialog = new StartTripOtpDialog();
        dialog.setData(getBookingModel());
        dialog.setListener(new StartTripOtpDialog.OnVerifyOtpConfirmListener() {
            @Override
            public void onVerifyOtpConfirmListener(String otp, String startKm) {
                dialog.dismiss();
                startTrip(otp, startKm);
            }
        });
        dialog.show(getChildFm(), StartTripOtpDialog.class.getSimpleName());
    }


    /**
     * Sends the start request with this fragment as the callback, so the reply arrives in
     * onWebRequestResponse under ID_START_BOOKING. If the request cannot be sent, the progress bar
     * is closed here.
     */
    private void submitToServer(StartBookingRequestModel model) {
        try {
            getMainActivity().getWebRequestHelper().start_booking(model, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    private void submitLoadingServer(StartLoadingRequestModel model) {
        try {
            getMainActivity().getWebRequestHelper().startLoading(model, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    private void driverArrived(DriverArivedRequestModel model) {
        try {
            getMainActivity().getWebRequestHelper().driver_arrived(model, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * All three request paths end here. Successful replies are routed by request id. On failure, a
     * start-booking reply has its own handler, and other failures show the server message only
     * when it is a non-empty string.
     */
    @Override
    public void onWebRequestResponse(WebRequest webRespons) {
        super.onWebRequestResponse(webRespons);
        // The progress bar is dismissed before handling, whatever the response is.
        dismissProgressBar();
        if (webRespons.isSuccess()) {
            switch (webRespons.getWebRequestId()) {

                case WebRequestConstants.ID_START_LOADING:
                    handleStartLoadingResponse(webRespons);
                    break;
                case WebRequestConstants.ID_DRIVER_ARRIVED:
                    handleDriverArrivedResponse(webRespons);
                    break;
                case WebRequestConstants.ID_START_BOOKING:
                    handleStartBookingResponse(webRespons);
                    break;
                case WebRequestConstants.ID_GETTOLLS:
                    handleGetTollsResponse(webRespons);
                    break;
            }
        } else {
            if (webRespons.getWebRequestId() == WebRequestConstants.ID_START_BOOKING) {
                handleStartBookingErrorResponse(webRespons);
            } else {
                String msg = webRespons.getErrorMessageFromResponse();
                if (isValidString(msg)) {
                    webRespons.showInvalidResponse(msg);
                }
            }
        }
    }

    private void handleGetTollsResponse(WebRequest webRespons) {
    }

    /**
     * Replaces the running booking with the server copy, saves it to the booking table and
     * reapplies the status. That usually relabels the button or leaves the screen.
     */
    private void handleDriverArrivedResponse(WebRequest webRespons) {
        BookCabResponseModel model = webRespons.getResponsePojo(BookCabResponseModel.class);
        try {
            if (isValidObject(model)) {
                showCustomToast(model.getMessage());
                getMyApplication().setRunningBookingModel(model.getData());
                BookingTable.getInstance().addOrUpdateBooking(model.getData());
                handleBookingStatusUpdate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other handlers, this one does not replace the running model. It writes the new
     * status and booking user type into the model returned by getBookingModel, then reapplies the
     * status. Any exception is caught and printed.
     */
    private void handleStartLoadingResponse(WebRequest webRespons) {
        StartLoadingResponseModel model = webRespons.getResponsePojo(StartLoadingResponseModel.class);
        try {
            if (isValidObject(model)) {
                showCustomToast(model.getMessage());
                BookCabModel bookCabModel = getBookingModel();
                bookCabModel.setStatus(model.getData().getStatus());
                bookCabModel.setBooking_user_type(model.getData().getBooking_user_type());
                handleBookingStatusUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when both the parsed reply and the request stored under the "start_trip" extra are
     * present. The server's booking then becomes the running model and is saved, and its status is
     * applied; status 4 there leads on to the end trip screen.
     */
    private void handleStartBookingResponse(WebRequest webRespons) {
        BookCabResponseModel model = webRespons.getResponsePojo(BookCabResponseModel.class);
        StartBookingRequestModel startBookingRequestModel = (StartBookingRequestModel) webRespons.getExtraData("start_trip");
        try {
            if (isValidObject(model) && isValidObject(startBookingRequestModel)) {
                showCustomToast(model.getMessage());
                getMyApplication().setRunningBookingModel(model.getData());
                BookingTable.getInstance().addOrUpdateBooking(model.getData());
                handleBookingStatusUpdate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a failed start request using the same parsed reply and "start_trip" extra. Code 42
     * removes the booking and leaves the screen. Otherwise a differing server status is applied,
     * except status 5, which restarts the poller instead. onBookingUpdate will then install the
     * server's full model before the status-5 path saves it.
     */
    private void handleStartBookingErrorResponse(WebRequest webRespons) {
        BookCabResponseModel model = webRespons.getResponsePojo(BookCabResponseModel.class);
        StartBookingRequestModel startBookingRequestModel = (StartBookingRequestModel) webRespons.getExtraData("start_trip");
        if (isValidObject(model) && isValidObject(startBookingRequestModel)) {
            showCustomToast(model.getMessage());
            if (model.getCode() == 42) {
                unAuthBookingUpdateUi(startBookingRequestModel.booking_id);
            } else {
                BookCabModel bookCabModelError = model.getData();
                if (isValidObject(bookCabModelError)) {
                    BookCabModel bookCabModel = getBookingModel();
                    if (!isValidObject(bookCabModel)) {
                        return;
                    }
                    if (bookCabModel.getStatus() != bookCabModelError.getStatus()) {
                        if (bookCabModelError.getStatus() == 5) {
                            if (bookingStatusHelper != null) {
                                bookingStatusHelper.startBookingUpdater();
                            }
                        } else {
                            bookCabModel.setStatus(bookCabModelError.getStatus());
                            handleBookingStatusUpdate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears any stored route for the booking and stores the start coordinate as its first point,
     * so the travel route always begins fresh at the trip's start. For example, booking 12
     * starting at (10.0, 20.0) leaves a single point (10.0, 20.0) for booking 12.
     */
    public void saveTravelRoute(long booking_id, double start_lat, double start_lng) {
        TravelRouteModel model = null;
        TravelRouteTable.getInstance().deleteRoute(booking_id);
        model = new TravelRouteModel();
        model.booking_id = booking_id;
        model.latitude = start_lat;
        model.longitude = start_lng;
        TravelRouteTable.getInstance().addToTravelRoutes(model);
    }

    /**
     * Only rider-cancellation notifications for this same booking are acted on, and only when the
     * status differs. The new status is copied onto the local model, which is stored back and then
     * reapplied.
     */
    @Override
    public void onPushNotificationReceived(NotificationModal modal) {
        // The cast assumes every notification from the helper is an AppNotificationModel. Any
        // other type would throw here before the validity check runs.
        AppNotificationModel appNotificationModel = (AppNotificationModel) modal;
        if (isValidObject(appNotificationModel) && appNotificationModel.isBookingCancelledByRider()) {
            BookCabModel bookCabModel = appNotificationModel.getBookingDetail();

            if (isValidObject(bookCabModel)) {
                BookCabModel myBookingModel = getBookingModel();
                if (!isValidObject(myBookingModel)) {
                    return;
                }
                if (!myBookingModel.isSameBookingId(bookCabModel)) {
                    return;
                }

                if (myBookingModel.getStatus() != bookCabModel.getStatus()) {
                    try {
                        myBookingModel.setStatus(bookCabModel.getStatus());
                        getMyApplication().setRunningBookingModel(myBookingModel);
                        handleBookingStatusUpdate();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onBookingUpdate(BookCabModel bookCabModelServer) {
        if (!isValidObject(bookCabModelServer)) {
            return;
        }
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }

        if (!isValidObject(bookCabModelServer)) {
            return;
        }
        if (bookCabModel.getStatus() != bookCabModelServer.getStatus()) {
            try {
                getMyApplication().setRunningBookingModel(bookCabModelServer);
                handleBookingStatusUpdate();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the current status to what the screen does. Statuses -1 and 0 delete the booking by id,
     * and 6 and 7 go through the cancellation path. Statuses 8, 1 and 3 only relabel the button, 4
     * moves to the end trip screen, and 5 saves the booking, drops its tolls and backs out. Any
     * other value leaves the screen as it is.
     */
    private void handleBookingStatusUpdate() {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }
        int status = bookCabModel.getStatus();

        if (status == -1) {
            unAuthBookingUpdateUi(bookCabModel.getBooking_id());
        } else if (status == 0) {
            unAuthBookingUpdateUi(bookCabModel.getBooking_id());
        } else if (status == 6) {
            cancelledBookingUpdateUi(bookCabModel);
        } else if (status == 7) {
            cancelledBookingUpdateUi(bookCabModel);
        } else if (status == 8) {
            tv_start_trip.setText(getResources().getString(R.string.StartTrip));
        } else if (status == 1) {
            tv_start_trip.setText(getResources().getString(R.string.Arrived));
        } else if(status==3){
            tv_start_trip.setText(R.string.startloading);
        }else if (status == 4) {
            tripStarted(bookCabModel);
        } else if (status == 5) {
            // The booking is saved before leaving. The toll cleanup and the back press share one
            // try block, so if the first throws, the back press is skipped.
            BookingTable.getInstance().addOrUpdateBooking(bookCabModel);
            try {
                getMainActivity().getMapHandler().getLocationservice().deleteToll(bookCabModel.getBooking_id());
                getActivity().onBackPressed();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Saves the server's booking as running and in the table, starts a new travel route at its
     * start coordinates, and then asks the map handler to show the end trip screen for this
     * booking id.
     */
    private void tripStarted(BookCabModel bookCabModelServer) {
        if (!isValidObject(bookCabModelServer)) {
            return;
        }
        try {
            long booking_id = bookCabModelServer.getBooking_id();
            double start_lat = bookCabModelServer.getStart_lat();
            double start_lng = bookCabModelServer.getStart_lng();
            getMyApplication().setRunningBookingModel(bookCabModelServer);
            BookingTable.getInstance().addOrUpdateBooking(bookCabModelServer);
            saveTravelRoute(booking_id, start_lat, start_lng);
            getMainActivity().getMapHandler().showEndTripFragment(booking_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // Removes the cancelled booking locally and returns to the home screen
    private void cancelledBookingUpdateUi(BookCabModel bookCabModel) {
        if (!isValidObject(bookCabModel)) {
            return;
        }
        try {
            // Only status 6 shows the rider-cancelled message, so status 7 leaves silently. The
            // dialog goes to the activity's fragment manager, not to this fragment's child manager
            // used for the OTP dialog.
            if (bookCabModel.getStatus() == 6) {
                showMessageDialog(getString(R.string.app_name), "Booking is cancelled by rider.");
            }
            long booking_id = bookCabModel.getBooking_id();
            BookingTable.getInstance().deleteBooking(booking_id);
            getMainActivity().getMapHandler().getLocationservice().deleteToll(booking_id);
            // The running booking is removed by seat number here, while unAuthBookingUpdateUi
            // removes it by booking id.
            getMyApplication().removeRunningBookingModel(bookCabModel.getSeat_no());
            goBackToHome();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void showMessageDialog(String title, String msg) {
        MessageDialog messageDialog = new MessageDialog();
        MessageDialog dialog = messageDialog.getNewInstance(title, msg);
        try {
            dialog.show(getMainActivity().getFm(), MessageDialog.class.getSimpleName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void goBackToHome() {
        getActivity().onBackPressed();
    }

    /**
     * Deletes the stored booking and its tolls, removes it from the running bookings by id, and
     * then goes back. The first step that throws skips the rest.
     */
    private void unAuthBookingUpdateUi(long booking_id) {
        try {
            BookingTable.getInstance().deleteBooking(booking_id);
            getMainActivity().getMapHandler().getLocationservice().deleteToll(booking_id);
            getMyApplication().removeRunningBookingModelById(booking_id);
            goBackToHome();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isFirstTime || !locationChangeEnable) {
            return;
        }
        try {
            boolean isNeedFetch = getMainActivity().getMapHandler().isNeedRouteFatchAgain(new LatLng(location.getLatitude(), location.getLongitude()));
            if (!isNeedFetch) {
                setUpMapHeading(new LatLng(location.getLatitude(), location.getLongitude()));
            }
            if (isNeedFetch) {
                drawRouteFromCurrentLocationToPickup(false);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates the camera toward the first heading point and centres it 100dp above the driver's
     * screen position, which places the driver below the map centre. For example, if the driver
     * projects to (540, 1200) and 100dp converts to 300px, the camera target is the map point
     * under (540, 900).
     */
    private void setUpMapHeading(LatLng location) {
        if (location == null) {
            return;
        }
        try {
            LatLng[] headingPoint = getMainActivity().getMapHandler().getHeadingPoint(new LatLng(location.latitude, location.longitude));
            // The heading points come from the map handler. Without both entries there is no
            // direction to compute, so the camera is left unchanged.
            if (headingPoint == null || headingPoint[0] == null || headingPoint[1] == null) {
                return;
            }
            GoogleMap googleMap = getMainActivity().getMapHandler().getMapFragment().getGoogleMap();
            if (googleMap == null) {
                return;
            }
            double bearing = new LatLngInterpolator.Spherical().computeHeading(location, headingPoint[0]);
            CameraPosition.Builder builder = CameraPosition.builder();
            builder.bearing((float) bearing);
            float orignalZoom = googleMap.getCameraPosition().zoom;
            Point myLocationPoint = googleMap.getProjection().toScreenLocation(location);
            Point newPoint = new Point(myLocationPoint.x, myLocationPoint.y - DeviceScreenModel.getInstance().convertDpToPixel(100));
            // On the first call the offset must be measured at DEFAULT_ZOOM, where the camera will
            // end up. So the map is zoomed in to project the point and then zoomed back, letting
            // the animation start from the original zoom. Later calls keep the user's current tilt
            // and zoom.
            if (isFirstTime) {
                isFirstTime = false;
                builder.tilt(DEFAULT_TILT);
                builder.zoom(DEFAULT_ZOOM);
                // Zoom In //
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
                // Location point at the default zoom
                myLocationPoint = googleMap.getProjection().toScreenLocation(location);
                newPoint = new Point(myLocationPoint.x, myLocationPoint.y - DeviceScreenModel.getInstance().convertDpToPixel(100));
                // Zoom out //
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(orignalZoom));
            } else {
                builder.tilt(googleMap.getCameraPosition().tilt);
                builder.zoom(googleMap.getCameraPosition().zoom);
            }

            printLog("setUpMapHeading myLocationPoint=" + myLocationPoint.x + "," + myLocationPoint.y);
            printLog("setUpMapHeading newPoint=" + newPoint.x + "," + newPoint.y);

            LatLng newPointLatLng = googleMap.getProjection().fromScreenLocation(newPoint);
            CameraPosition cameraPosition = null;
            // fromScreenLocation may give null, and the camera then targets the driver's own
            // position with no offset.
            if (newPointLatLng == null) {
                cameraPosition = builder.target(location).build();
            } else {
                cameraPosition = builder.target(newPointLatLng).build();
            }
            printLog("setUpMapHeading zoom=" + cameraPosition.zoom);

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
            // Location handling is turned on only after a 1000 ms delay that matches the camera
            // animation. Updates are then not acted on until the first heading move has had its
            // full animation time. The view check skips the enable if the fragment has lost its
            // view.
            if (!locationChangeEnable && getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        locationChangeEnable = true;
                    }
                }, 1000);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * These two flags gate onLocationChanged. isFirstTime is cleared by the first setUpMapHeading,
     * and locationChangeEnable becomes true one second after that.
     */
    boolean isFirstTime = true;
    boolean locationChangeEnable = false;
    /**
     * Zoom and tilt applied to the camera only on the first heading update.
     */
    public static final float DEFAULT_ZOOM = 19;
    public static final float DEFAULT_TILT = 0;

    @Override
    public void onDistanceMatrixRequestStart() {
    }

    @Override
    public void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> matrixModels) {
        if (matrixModels != null && matrixModels.size() > 0) {
            final DistanceMatrixModel distanceMatrixModel = matrixModels.get(0);
            BookCabModel bookingModel = getBookingModel();
            if (bookingModel == null) {
                return;
            }
            if (distanceMatrixModel.getBooking_id() != bookingModel.getBooking_id()) {
                return;
            }
            List<DistanceMatrixModel.DestinationModel> destinationModels = distanceMatrixModel.getDestinationModelList();
            if (destinationModels == null || destinationModels.size() <= 0) {
                return;
            }
            final DistanceMatrixModel.DestinationModel destinationModel = destinationModels.get(0);
            if (isValidActivity() && isVisible()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinners become INVISIBLE rather than GONE, so the text views stay
                        // in the same layout position when the values appear.
                        updateViewVisibitity(pb_distance, View.INVISIBLE);
                        updateViewVisibitity(pb_time, View.INVISIBLE);
                        tv_distance.setText(destinationModel.getDistance_text());
                        tv_destination_time.setText(destinationModel.getDuration_text());
                    }
                });
            }
        }
    }

    @Override
    public void onRouteFatchStart(boolean isShowPopup) {
        try {
            getMainActivity().getMapHandler().getMapFragment().onRouteFatchStart(isShowPopup);
        } catch (IllegalAccessException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onRouteFatchEnd() {
        try {
            getMainActivity().getMapHandler().getMapFragment().onRouteFatchEnd();
            if (getView() == null) {
                return;
            }
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getView() == null) {
                            return;
                        }
                        setUpMapHeading(getMainActivity().getMapHandler().getRealCurrentLatLng());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


}
