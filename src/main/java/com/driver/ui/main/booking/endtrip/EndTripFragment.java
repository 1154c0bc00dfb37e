/*
 * Shows the drop leg of one running booking, looked up by the "booking_id" argument: rider
 * details, drop address, distance and time to the drop, map markers, a camera that follows the
 * driver, and one button that either starts unloading or ends the trip. Listeners for push,
 * distance matrix, booking polling and location are added in onResume and removed in onPause.
 * Ending a trip runs endTrip, then getEndAddress, submitToServer and the web request, then
 * onWebRequestResponse and handleEndTripResponse, and finally handleBookingStatusUpdate, which
 * finishes or drops the booking. Camera heading starts after the first route fetch ends, and
 * location fixes drive it only after isFirstTime and locationChangeEnable have both changed.
 */
package com.driver.ui.main.booking.endtrip;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;
import com.driver.model.TravelRouteModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.EndTripRequestModel;
import com.driver.model.request_model.SosRequestModel;
import com.driver.model.request_model.StartLoadingRequestModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.model.web_response.StartLoadingResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.driver.ui.main.dialog.endtripkm.EndTripKmDialog;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceBaseResponseModel;
import com.models.DeviceScreenModel;
import com.utilities.marker.LatLngInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for push notifications, booking polling, location fixes,
 * distance matrix results and route fetch events; each registration made in onResume has a
 * matching removal in onPause.
 */
public class EndTripFragment extends AppBaseFragment implements PushNotificationHelper.PushNotificationHelperListener, BookingStatusHelper.BookingStatusHelperListener, LocationListener, DistanceMatrixHandler.DistanceMatrixListener, MapRouteHandler.MapRouteListener{
    private static final String TAG = EndTripFragment.class.getSimpleName();
    /**
     * Created in initializeComponent only when a booking is found, so it can stay null; every use
     * is guarded by isValidObject.
     */
    private BookingStatusHelper bookingStatusHelper;
    /**
     * Stays null if the application throws IllegalAccessException, and onResume and onPause then
     * skip registration.
     */
    private PushNotificationHelper pushNotificationHelper;

    private ImageView iv_rider_image, iv_current_loc;
    private TextView tv_address, tv_rider_name, tv_distance, tv_end_trip,tv_rider_phone, tv_destination_time, tv_booking_id;
    private LinearLayout ll_end_trip;
    private ProgressBar pb_distance, pb_time, pb_image;
    /**
     * Cleared by the first setUpMapHeading call, which zooms to 19 with zero tilt; while it is
     * true onLocationChanged does not move the camera for a route that has a drop.
     */
    boolean isFirstTime = true;
    /**
     * Set to true one second after the first heading animation starts, so location fixes only
     * steer the camera after that animation has had time to run.
     */
    boolean locationChangeEnable = false;
    long loadFare = 0;
    ImageView iv_sos, iv_navigation;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_end_trip;
    }

    @Override
    public void initializeComponent() {
        try {
            // The exception is swallowed on purpose; a null helper is handled by the checks in
            // onResume and onPause.
            pushNotificationHelper = getMyApplication().getPushNotificationHelper();
        } catch (IllegalAccessException ignored) {
        }
        BookCabModel bookCabModel = getBookingModel();
        if(isValidObject(bookCabModel)) {
            bookingStatusHelper = BookingStatusHelper.getNewInstances((MainActivity) getActivity(), bookCabModel);
        }

        iv_rider_image = getView().findViewById(R.id.iv_rider_image);
        tv_address = getView().findViewById(R.id.tv_address);
        tv_rider_name = getView().findViewById(R.id.tv_rider_name);
        tv_rider_phone = getView().findViewById(R.id.tv_rider_phone);
        tv_destination_time = getView().findViewById(R.id.tv_destination_time);
        tv_distance = getView().findViewById(R.id.tv_distance);
        tv_end_trip = getView().findViewById(R.id.tv_end_trip);
        tv_booking_id = getView().findViewById(R.id.tv_booking_id);
        iv_current_loc = getView().findViewById(R.id.iv_current_loc);
        ll_end_trip = getView().findViewById(R.id.ll_end_trip);
        pb_image = getView().findViewById(R.id.pb_image);
        pb_distance = getView().findViewById(R.id.pb_distance);
        pb_time = getView().findViewById(R.id.pb_time);
        iv_sos = getView().findViewById(R.id.iv_sos);
        iv_navigation = getView().findViewById(R.id.iv_navigation);

        // All four clickable views route to this fragment's onClick, which switches on the view
        // id.
        iv_current_loc.setOnClickListener(this);
        tv_end_trip.setOnClickListener(this);
        iv_sos.setOnClickListener(this);
        iv_navigation.setOnClickListener(this);

        // Status 4 makes the button read StartUnLoading, and onClick then calls
        // requestForStartUnLoading; status 9 makes it read EndTrip; any other status keeps the
        // label from the layout.
        if (getBookingModel().getStatus() == 4) {
            tv_end_trip.setText(getResources().getString(R.string.StartUnLoading));
        }

        if (getBookingModel().getStatus() == 9) {
            tv_end_trip.setText(getResources().getString(R.string.EndTrip));
        }

        // Waits for the layout pass so ll_end_trip has a measured height for the map padding set
        // in initializeUI; before layout a view reports a height of 0.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so initializeUI runs once per
                // initializeComponent and not on every later layout change.
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initializeUI();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callDistanceMatrix();
    }

    private void callDistanceMatrix() {
        try {
            getMainActivity().getMapHandler().getDistanceAndTime();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.addNotificationHelperListener(this);
        }
        try {
            getMyApplication().addDistanceMatrixListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if(isValidObject(bookingStatusHelper)) {
            bookingStatusHelper.setBookingStatusHelperListener(this);
            bookingStatusHelper.startBookingUpdater();
        }
        try {
            // The location helper can be missing, so a NullPointerException is caught as well as
            // IllegalAccessException; location updates then just never arrive.
            getMainActivity().getMapHandler().getGoogleApiClientHelper().addLocationListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if(getBookingModel() == null){
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getMainActivity().getMapHandler().getGoogleApiClientHelper().removeLocationListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if(isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.removeNotificationHelperListener(this);
        }
        try {
            getMyApplication().removeDistanceMatrixListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if(isValidObject(bookingStatusHelper)) {
            bookingStatusHelper.stopBookingUpdater(true);
        }
    }

    /**
     * Rebuilds the screen from the stored booking: clears the map, fills rider and address views,
     * sets the map padding, then adds the marker and draws the route. It runs after the first
     * layout and again from onBookingUpdate when the drop address changes.
     */
    private void initializeUI() {
        try
        {

            getMainActivity().getMapHandler().clearMap();
            tv_rider_phone.setVisibility(View.GONE);
            BookCabModel bookingModel = getBookingModel();
            // With no booking the map stays cleared and the views keep their current text.
            if(!isValidObject(bookingModel)){
                return;
            }

            getMainActivity().getMapHandler().getLocationservice().getTolls();

            RiderModel rider = bookingModel.getRider();

            tv_booking_id.setText("Booking ID: " + bookingModel.getBooking_id());
            tv_destination_time.setText(bookingModel.getFormattedBookingStartTime(4));

            // The spinner is shown before loadImage gets it; in the no-rider branch it is hidden
            // again and the default profile image is set.
            updateViewVisibitity(pb_image, View.VISIBLE);

            if (isValidObject(rider)) {
                tv_rider_phone.setText(rider.getPhone());
                tv_rider_name.setText(rider.getName());
                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_rider_image, pb_image, rider.getImage(), R.drawable.profile);
            }
            else {
                updateViewVisibitity(pb_image, View.GONE);
                iv_rider_image.setImageResource(R.drawable.profile);
            }
            tv_address.setText(bookingModel.getDrop_address());
            // The "N/A" values stay on screen when the booking has no drop address; with a drop
            // they are blanked and spinners shown until onDistanceMatrixRequestEnd fills them.
            tv_distance.setText("N/A");
            tv_destination_time.setText("N/A");

            if(!bookingModel.hasDropAddress()) {
                updateViewVisibitity(pb_distance, View.INVISIBLE);
                updateViewVisibitity(pb_time, View.INVISIBLE);
            }
            else {
                tv_distance.setText("");
                tv_destination_time.setText("");
                updateViewVisibitity(pb_distance, View.VISIBLE);
                updateViewVisibitity(pb_time, View.VISIBLE);
            }

            // keep the map clear of the bottom panel
            getMainActivity().getMapHandler().setMapPadding(0, Math.round(getResources().getDimension(R.dimen.dp20)), 0, ll_end_trip.getHeight());

            // The marker is added before the route is drawn, after the earlier clearMap, so the
            // map holds just this booking's marker.
            addMarkers();
            drawRouteFromCurrentLocationToDrop(true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a drop address, draws the route from the current position to the drop and passes this
     * fragment so onRouteFatchStart and onRouteFatchEnd fire. Without one, it only fits the camera
     * around the current position and the pickup with 50 dp padding. isForceRequest is true from
     * initializeUI and false from onLocationChanged.
     */
    private void drawRouteFromCurrentLocationToDrop(boolean isForceRequest) {
        BookCabModel bookCabModel = getBookingModel();
        if(bookCabModel == null) {
            return;
        }

        if(bookCabModel.hasDropAddress()) {
            try {
                getMainActivity().getMapHandler().drawRoute(getCurrentLatLng(), bookCabModel.getDropLatLng(), isForceRequest, this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                builder.include(getCurrentLatLng());
                builder.include(bookCabModel.getPickupLatLng());
                LatLngBounds latLngBounds = builder.build();
                getMainActivity().getMapHandler().getMapFragment().updateMapWithBound(latLngBounds, getResources().getDimensionPixelSize(R.dimen.dp50));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one marker: the "DROP" marker when a drop address exists, else the "PICKUP" marker,
     * matching what drawRouteFromCurrentLocationToDrop frames.
     */
    private void addMarkers() {
        BookCabModel bookCabModel = getBookingModel();
        if(bookCabModel == null) {
            return;
        }

        if(bookCabModel.hasDropAddress()) {
            try {
                getMainActivity().getMapHandler().addMarker("DROP", bookCabModel.getDropLatLng(), BitmapDescriptorFactory.fromResource(R.mipmap.drop_marker), false, new float[]{.5f, 1f});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                getMainActivity().getMapHandler().addMarker("PICKUP", bookCabModel.getPickupLatLng(), BitmapDescriptorFactory.fromResource(R.mipmap.pickup_marker), false, new float[]{.5f, 1f});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_current_loc:
                try {
                    getMainActivity().zoomToCurrentLocation();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_end_trip:
                // The status read at click time decides the action, so after
                // handleStartUnLoadingResponse sets a new status the same button ends the trip;
                // ending from here sends an empty end_km.
                if (getBookingModel().getStatus() == 4) {
                    requestForStartUnLoading();
                } else {
                    endTrip("");
                }
                break;
            case R.id.iv_sos:
                sos();
                break;
            case R.id.iv_navigation:
                BookCabModel model = getBookingModel();
                if (isValidObject(model)) {
                    openGoogleMapNavigation(model.getDropLatLng(), model.getDrop_address());
                }
                break;
        }
    }

    /**
     * Sends an SOS with the booking id and current coordinates. It returns silently if the request
     * helper, the booking or the current position is missing, so no progress bar is left showing.
     * The reply is handled in handleSosResponse.
     */
    private void sos() {
        try {
            WebRequestHelper webRequestHelper = getMainActivity().getWebRequestHelper();
            if (!isValidObject(webRequestHelper)) {
                return;
            }

            BookCabModel bookCabModel = getBookingModel();
            if (!isValidObject(bookCabModel)) {
                return;
            }

            LatLng currentLatLng = getCurrentLatLng();
            if (!isValidObject(currentLatLng)) {
                return;
            }

            SosRequestModel sosRequestModel = new SosRequestModel();
            sosRequestModel.booking_id = bookCabModel.getBooking_id();
            sosRequestModel.lat = currentLatLng.latitude;
            sosRequestModel.lng = currentLatLng.longitude;

            // The progress bar is dismissed in onWebRequestResponse, which runs for success and
            // failure alike.
            displayProgressBar(false);
            webRequestHelper.sos(sosRequestModel, this);

        } catch (IllegalAccessException ignored) {

        }
    }

    /**
     * Asks the driver for the end kilometre reading in a dialog and, on confirm, dismisses it and
     * passes the entered text to endTrip.
     */
    private void showEndTripKm() {
        final EndTripKmDialog dialog = new EndTripKmDialog();
        dialog.setData(getBookingModel());
        dialog.setListener(new EndTripKmDialog.OnVerifyOtpConfirmListener() {
            @Override
            public void onVerifyOtpConfirmListener(String end_km) {
                dialog.dismiss();
                endTrip(end_km);
            }
        });
        dialog.show(getChildFm(), StartTripOtpDialog.class.getSimpleName());
    }

    /**
     * Builds the end-trip request and starts address lookup. travel_distance is a placeholder of 1
     * that submitToServer replaces with the measured route length.
     */
    private void endTrip(String end_km) {
        BookCabModel bookCabModel = getBookingModel();
        if(!isValidObject(bookCabModel)) {
            return;
        }

        final EndTripRequestModel endTripRequestModel = new EndTripRequestModel();
        endTripRequestModel.booking_id = bookCabModel.getBooking_id();
        endTripRequestModel.travel_distance = 1;
        endTripRequestModel.end_km = end_km;

        try {
            // From here every path either reaches a web request, whose response dismisses the
            // progress bar, or dismisses it on failure.
            displayProgressBar(false);
            // Near the drop, the drop coordinates and address are filled in first; both branches
            // then call getEndAddress, whose success overwrites end_lat, end_lng and end_address
            // with the looked-up current address.
            if (bookCabModel.isNearByDrop(getCurrentLocation())) {
                endTripRequestModel.end_lat = bookCabModel.getLatitude_to();
                endTripRequestModel.end_lng = bookCabModel.getLongitude_to();
                endTripRequestModel.end_address = bookCabModel.getDrop_address();
                getEndAddress(endTripRequestModel);
                Log.e("log1", "log1");
            } else{
                getEndAddress(endTripRequestModel);
                Log.e("log2", "log2");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Looks up the address of the current location through the base class. On success with a
     * location model it fills the end coordinates, address and both state fields, then submits. On
     * any other result only the progress bar is dismissed and nothing is sent. The Handler is
     * created on the calling thread.
     */
    public void getEndAddress(final EndTripRequestModel requestModel) {
        try {
            super.getCurrentAddressEnd(getCurrentLocation(), new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean isSuccess, AddressFetchModel addressModel) {
                    if (isSuccess) {
                        LocationModelFull.LocationModel locationModel = addressModel.getLocationModel();
                        if (locationModel != null) {
                            requestModel.end_lat = locationModel.getLatitude();
                            requestModel.end_lng = locationModel.getLongitude();
                            requestModel.end_address = locationModel.getFulladdress();
                            requestModel.state = locationModel.getState();
                            requestModel.stateFull = locationModel.getStateFull();

                            submitToServer(requestModel);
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
     * Same flow as getEndAddress but for unloading: fills the start coordinates and address from
     * the current address, then calls submitUnLoadingServer; on failure only the progress bar is
     * dismissed.
     */
    public void getUnLoadingAddress(final StartLoadingRequestModel requestModel) {
        try {
            super.getCurrentAddress(new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean isSuccess, AddressFetchModel addressModel) {
                    if (isSuccess) {
                        LocationModelFull.LocationModel locationModel = addressModel.getLocationModel();
                        if (locationModel != null) {
                            requestModel.start_lat = locationModel.getLatitude();
                            requestModel.start_lng = locationModel.getLongitude();
                            requestModel.start_address = locationModel.getFulladdress();

                            submitUnLoadingServer(requestModel);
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
     * The end point is saved into the route table before the route is read back, so the distance
     * and toll list include the final leg. The stored route, its toll points and the summed
     * distance go into the request, which is then sent.
     */
    private void submitToServer(EndTripRequestModel endTripRequestModel) {
        try {
            BookCabModel bookCabModel = getBookingModel();
            if(bookCabModel == null) {
                return;
            }

            saveTravelRoute(endTripRequestModel);

            List<TravelRouteModel> travelRouteModels = TravelRouteTable.getInstance().getTravelRoute(bookCabModel.getBooking_id());
            endTripRequestModel.travel_route = travelRouteModels;
            endTripRequestModel.travel_tolls = getTravelTolls(travelRouteModels);

            endTripRequestModel.travel_distance = getTravelDistance(travelRouteModels);

            getMainActivity().getWebRequestHelper().end_trip(endTripRequestModel, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Sums the straight-line distance in metres between each pair of consecutive route points. A
     * null list or one with fewer than two points gives 0. Example: points 60 m and 80 m apart sum
     * to 140 m, which becomes 0.14 km; 40 m plus 50 m is 90 m, which becomes 0. The result is then
     * passed through getValidDecimalFormat and parsed back as a float.
     */
    private float getTravelDistance(List<TravelRouteModel> travelRouteModels) {
        float distance = 0;

        if(travelRouteModels != null) {
            // For an empty list size() - 1 is -1, so the loop body never runs.
            for(int i = 0; i < (travelRouteModels.size() - 1); i++) {
                double lat1 = travelRouteModels.get(i).latitude;
                double lng1 = travelRouteModels.get(i).longitude;

                Location loc1 = new Location("src");
                loc1.setLatitude(lat1);
                loc1.setLongitude(lng1);

                double lat2 = travelRouteModels.get(i + 1).latitude;
                double lng2 = travelRouteModels.get(i + 1).longitude;

                Location loc2 = new Location("des");
                loc2.setLatitude(lat2);
                loc2.setLongitude(lng2);

                distance = distance + loc1.distanceTo(loc2);
            }
        }

        // meters to km; up to 100 m counts as no distance
        if(distance > 100) {
            distance = distance / 1000;
        } else {
            distance = 0;
        }

        distance = Float.parseFloat(getValidDecimalFormat(distance));
        return distance;
    }

    /**
     * Returns, in route order, the route points that report a toll; a null route gives an empty
     * list, never null.
     */
    private List<TravelRouteModel> getTravelTolls(List<TravelRouteModel> travelRouteModels) {
        List<TravelRouteModel> tollModels = new ArrayList<>();

        if(travelRouteModels != null) {
            for(int i = 0; i < travelRouteModels.size(); i++) {
                TravelRouteModel travelRouteModel = travelRouteModels.get(i);
                if(travelRouteModel.isTollAvaliable()) {
                    tollModels.add(travelRouteModel);
                }
            }
        }

        return tollModels;
    }

    /**
     * Reads the booking id from the arguments, defaulting to 0, and looks the booking up in the
     * application on every call. Later reads therefore see changes made through
     * setRunningBookingModel or setStatus. It returns null when there are no arguments or the
     * lookup throws, and callers also treat a null lookup result as no booking.
     */
    private BookCabModel getBookingModel() {
        Bundle bundle = getArguments();
        if(!isValidObject(bundle)) {
            return null;
        }
        long booking_id = bundle.getLong("booking_id", 0);
        try {
            return getMyApplication().getRunningBookingModelById(booking_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
        return null;
    }


    /**
     * Appends the request's end coordinates as one more route point for this booking; nothing is
     * saved when the booking cannot be found.
     */
    public void saveTravelRoute(EndTripRequestModel endModel) {
        BookCabModel bookCabModel = getBookingModel();
        if(isValidObject(bookCabModel)) {
            TravelRouteModel travelRouteModel = new TravelRouteModel();
            travelRouteModel.booking_id = bookCabModel.getBooking_id();
            travelRouteModel.latitude = endModel.end_lat;
            travelRouteModel.longitude = endModel.end_lng;

            TravelRouteTable.getInstance().addToTravelRoutes(travelRouteModel);
        }
    }

    /**
     * Starts unloading. Near the pickup it sends the pickup coordinates and address at once with
     * no address lookup; elsewhere getUnLoadingAddress fills them from the current address first.
     */
    private void requestForStartUnLoading() {

        BookCabModel bookCabModel = getBookingModel();
        if(!isValidObject(bookCabModel)) {
            return;
        }
        final StartLoadingRequestModel requestModel = new StartLoadingRequestModel();
        requestModel.booking_id = bookCabModel.getBooking_id();
        try {
            displayProgressBar(false);
            if (bookCabModel.isNearByPickup(getCurrentLocation())) {
                requestModel.start_lat = bookCabModel.getLatitude_from();
                requestModel.start_lng = bookCabModel.getLongitude_from();
                requestModel.start_address = bookCabModel.getPickup_address();
                submitUnLoadingServer(requestModel);
            } else {
                getUnLoadingAddress(requestModel);
            }
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }




    @Override
    public void onWebRequestResponse(WebRequest request) {
        super.onWebRequestResponse(request);
        dismissProgressBar();
        if(request.isSuccess()) {
            switch (request.getWebRequestId()) {
                // Other successful ids are ignored.
                case WebRequestConstants.ID_END_TRIP:
                    handleEndTripResponse(request);
                    break;

                case WebRequestConstants.ID_SOS:
                    handleSosResponse(request);
                    break;

                case WebRequestConstants.ID_START_UNLOADING:
                    handleStartUnLoadingResponse(request);
                    break;
            }
        }
        else {
            String errorMessage = request.getErrorMessageFromResponse();
            if(isValidString(errorMessage)) {
                request.showInvalidResponse(errorMessage);
            }
        }
    }

    /**
     * Shows the server's message as a toast; a missing request or response shows nothing.
     */
    private void handleSosResponse(WebRequest request) {
        if(!isValidObject(request)) {
            return;
        }
        WebServiceBaseResponseModel response = request.getBaseResponsePojo();
        if(!isValidObject(response)) {
            return;
        }
        showCustomToast(response.getMessage());
    }

    /**
     * Reads the server's booking and the request model stored with the request under "end_trip";
     * if either, or the local booking, is missing, nothing happens.
     */
    private void handleEndTripResponse(WebRequest request) {
        BookCabResponseModel response = request.getResponsePojo(BookCabResponseModel.class);
        EndTripRequestModel endTripRequestModel = (EndTripRequestModel) request.getExtraData("end_trip");
        BookCabModel bookCabModel = getBookingModel();
        if(!isValidObject(bookCabModel)) {
            return;
        }

        if(!isValidObject(response) || !isValidObject(endTripRequestModel)) {
            return;
        }

        showCustomToast(response.getMessage());

        try {
            // Only a status different from the local one is stored and acted on; with an unchanged
            // status the screen stays as it is after the toast.
            if(response.getData().getStatus() != bookCabModel.getStatus()) {
                getMyApplication().setRunningBookingModel(response.getData());
                handleBookingStatusUpdate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPushNotificationReceived(NotificationModal notificationModal) {

    }

    @Override
    public void onBookingUpdate(BookCabModel bookCabModel) {
        if(!isValidObject(bookCabModel)) {
            return;
        }

        BookCabModel currentBookingModel = getBookingModel();
        if(!isValidObject(currentBookingModel)) {
            return;
        }

        if(!currentBookingModel.getDrop_address().equals(bookCabModel.getDrop_address())) {
            try {
                getMyApplication().setRunningBookingModel(bookCabModel);
                initializeUI();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        else if(currentBookingModel.getStatus() != bookCabModel.getStatus()) {
            try {
                getMyApplication().setRunningBookingModel(bookCabModel);
                handleBookingStatusUpdate();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the model already stored in the application, so callers must store the new booking
     * first. Only statuses 5 and -1 lead to any action.
     */
    private void handleBookingStatusUpdate() {
        BookCabModel bookCabModel = getBookingModel();
        if(isValidObject(bookCabModel)){
            int status = bookCabModel.getStatus();
            switch (status) {
                case 5: // completed
                    tripCompleted(bookCabModel);
                    break;

                case -1: // booking authentication failure
                    unAuthBookingUpdateUi(bookCabModel.getBooking_id());
                    break;
            }
        }
    }

    /**
     * Shows the server message, relabels the button to EndTrip and writes the new status into the
     * stored booking, so the next click on the button calls endTrip. Any exception, such as
     * missing response data, is caught and only logged.
     */
    private void handleStartUnLoadingResponse(
            WebRequest request) {
        StartLoadingResponseModel response = request.getResponsePojo(StartLoadingResponseModel.class);
        try {
            if (isValidObject(response)) {
                   showCustomToast(response.getMessage());
                   tv_end_trip.setText(getResources().getString(R.string.EndTrip));
                   getBookingModel().setStatus(response.getData().getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every local trace of the booking (saved row, tolls, running entry) and replaces the
     * bottom panel with SharingBookingFragment.
     */
    private void unAuthBookingUpdateUi(long booking_id) {
        try {
            BookingTable.getInstance().deleteBooking(booking_id);
            getMainActivity().getMapHandler().getLocationservice().deleteToll(booking_id);
            getMyApplication().removeRunningBookingModelById(booking_id);
            getMainActivity().getMapHandler().addBottomFragment(new SharingBookingFragment());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the finished booking, removes it from the running bookings by seat number and deletes
     * its tolls. An online driver just goes back; otherwise the map and bottom panel are cleared
     * and the receipt opens.
     */
    private void tripCompleted(BookCabModel bookCabModel) {
        BookingTable.getInstance().addOrUpdateBooking(bookCabModel);

        try {
            getMyApplication().removeRunningBookingModel(bookCabModel.getSeat_no());

            getMainActivity().getMapHandler().getLocationservice().deleteToll(bookCabModel.getBooking_id());

            UserModel userModel = getMyApplication().getUserModel();
            if(isValidObject(userModel) && userModel.isOnline()) {
                getActivity().onBackPressed();
            }
            else {
                getMainActivity().getMapHandler().clearMap();
                getMainActivity().getMapHandler().removeBottonFragment();
                openCompletedReceipt();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the receipt for the booking the table returns as completed, not for the model passed
     * to tripCompleted; if the table returns none, no screen opens.
     */
    private void openCompletedReceipt() {
        BookCabModel bookCabModel = BookingTable.getInstance().getCompletedBooking();
        if(bookCabModel != null) {
            TripDetailsFragment tripDetailsFragment = new TripDetailsFragment();
            tripDetailsFragment.setBookCabModel(bookCabModel);
            tripDetailsFragment.setFromEndTrip(true);
            try {
                getMainActivity().changeFragment(tripDetailsFragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        BookCabModel bookCabModel = getBookingModel();
        if(bookCabModel == null) {
            return;
        }

        if (!bookCabModel.hasDropAddress()) {
            try {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                builder.include(getCurrentLatLng());
                builder.include(bookCabModel.getPickupLatLng());
                LatLngBounds latLngBounds = builder.build();
                getMainActivity().getMapHandler().getMapFragment().updateMapWithBound(latLngBounds, getResources().getDimensionPixelSize(R.dimen.dp50));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!isFirstTime && locationChangeEnable) {
            try {

                boolean isNeedRouteFatchAgain = getMainActivity().getMapHandler().isNeedRouteFatchAgain(new LatLng(location.getLatitude(), location.getLongitude()));
                if (!isNeedRouteFatchAgain) {
                    setUpMapHeading(new LatLng(location.getLatitude(), location.getLongitude()));
                }
                if (isNeedRouteFatchAgain) {
                    drawRouteFromCurrentLocationToDrop(false);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDistanceMatrixRequestStart() {

    }

    @Override
    public void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> distanceMatrixModels) {
        if(distanceMatrixModels != null && distanceMatrixModels.size() > 0) {
            final DistanceMatrixModel distanceMatrixModel = distanceMatrixModels.get(0);
            BookCabModel bookCabModel = getBookingModel();
            if(bookCabModel == null) {
                return;
            }

            if(distanceMatrixModel != null && distanceMatrixModel.getBooking_id() == bookCabModel.getBooking_id()) {
                List<DistanceMatrixModel.DestinationModel> destinationModels = distanceMatrixModel.getDestinationModelList();
                if(isValidObject(destinationModels) && destinationModels.size() > 0) {
                    final DistanceMatrixModel.DestinationModel destinationModel = destinationModels.get(0);
                    if(isValidActivity() && isVisible()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateViewVisibitity(pb_distance, View.INVISIBLE);
                                updateViewVisibitity(pb_time, View.INVISIBLE);
                                tv_distance.setText(destinationModel.getDistance_text());
                                tv_destination_time.setText(destinationModel.getDuration_text());
                            }
                        });
                    }
                }
            }
        }

    }
    /**
     * Turns the camera to face from the new point toward the first heading point, and centres it
     * on a spot 100 dp above the point on screen, so the driver's position sits below the centre.
     * The first call also sets zoom 19 and tilt 0; later calls keep the current zoom and tilt.
     */
    private void setUpMapHeading(final LatLng newPoint) {
        if (newPoint == null) {
            return;
        }
        try {
            LatLng headingPoints[] = getMainActivity().getMapHandler().getHeadingPoint(new LatLng(newPoint.latitude, newPoint.longitude));
            // Both heading points must be present, although the bearing uses only the first.
            if (headingPoints == null || headingPoints[0] == null || headingPoints[1] == null) {
                return;
            }
            final GoogleMap googleMap = getMainActivity().getMapHandler().getMapFragment().getGoogleMap();
            if (googleMap == null) {
                return;
            }

            double bearing = new LatLngInterpolator.Spherical().computeHeading(newPoint, headingPoints[0]);
            final CameraPosition.Builder builder = CameraPosition.builder();
            builder.bearing((float) bearing);

            float previousZoom = googleMap.getCameraPosition().zoom;

            Point myLocationPoint = googleMap.getProjection().toScreenLocation(newPoint);
            Point newPointY = new Point(myLocationPoint.x, myLocationPoint.y - DeviceScreenModel.getInstance().convertDpToPixel(100f));

            if (isFirstTime) {
                isFirstTime = false;

                // The 100 dp offset covers a different ground distance at each zoom, so on the
                // first call it is measured at zoom 19, the zoom the animation ends at, before the
                // zoom is put back.
                builder.tilt(0f);
                builder.zoom(19f);

                // measure the offset point at the target zoom, then restore the zoom
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(19f));

                myLocationPoint = googleMap.getProjection().toScreenLocation(newPoint);
                newPointY = new Point(myLocationPoint.x, myLocationPoint.y - DeviceScreenModel.getInstance().convertDpToPixel(100f));

                googleMap.moveCamera(CameraUpdateFactory.zoomTo(previousZoom));
            } else {
                builder.tilt(googleMap.getCameraPosition().tilt);
                builder.zoom(googleMap.getCameraPosition().zoom);
            }
            printLog("setUpMapHeading myLocationPoint=" + myLocationPoint.x + "," + myLocationPoint.y);
            printLog("setUpMapHeading newPoint=" + newPointY.x + "," + newPointY.y);

            // If the offset screen point cannot be turned back into a position, the camera targets
            // the location itself with no offset.
            LatLng center = googleMap.getProjection().fromScreenLocation(newPointY);

            CameraPosition cameraPosition;
            if (center == null) {
                cameraPosition = builder.target(newPoint).build();
            } else {
                cameraPosition = builder.target(center).build();
            }
            printLog("setUpMapHeading zoom=" + cameraPosition.zoom);

            // The one-second animation matches the one-second delay below, so location-driven
            // camera moves start only after this first animation.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);

            // Later calls return here; only the first call schedules the flag change. The view is
            // checked again inside the runnable because the fragment's view may be gone when it
            // runs.
            if (locationChangeEnable) {
                return;
            }
            if (getView() == null) {
                return;
            }
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    locationChangeEnable = true;
                }
            }, 1000);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRouteFatchStart(boolean isTrafficClearFirst) {
        try {
            getMainActivity().getMapHandler().getMapFragment().onRouteFatchStart(isTrafficClearFirst);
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

    /**
     * Sends the unloading request; its success is handled in handleStartUnLoadingResponse through
     * onWebRequestResponse, and a failure to get the activity dismisses the progress bar here.
     */
    private void submitUnLoadingServer(StartLoadingRequestModel requestModel) {
        try {
            getMainActivity().getWebRequestHelper().startUnLoading(requestModel, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

}
