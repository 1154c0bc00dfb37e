/*
 * Runs the map screen inside MainActivity and decides which booking panel sits under the map. The
 * constructor finds the map views and adds the map fragment, and most map methods look that
 * fragment up by its container id and pass the call on. A location callback starts the main flow:
 * it fetches notifications and asks the server for the current booking. The response stores or
 * clears bookings in BookingTable and the application, then handleBookiing picks the start-trip,
 * end-trip or sharing panel for the bottom container. A failed current-booking request is posted
 * again after one second through the activity's back-stack handler.
 */
package com.driver.ui.utilities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renleto.AddressFetchModel;
import com.base.BaseFragment;
import com.torvenex.GoogleMapFragment;
import com.driver.R;
import com.driver.appbase.AppBaseMapFragment;
import com.driver.database.tables.BookingTable;
import com.driver.database.tables.TravelRouteTable;
import com.driver.locationservice.AppBaseLocationservice;
import com.driver.model.BookCabModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.DriverDetailRequestModel;
import com.driver.model.web_response.BookingHistoryResponseModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.endtrip.EndTripFragment;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;
import com.utilities.GoogleApiClientHelper;

import java.util.List;

/**
 * Receives map callbacks from the map fragment and web responses for the requests it sends. Its
 * shared state is the activity reference plus the view fields filled in by setupMap.
 */
public class MapHandler implements GoogleMapFragment.GoogleMapListener, WebRequestConstants, WebServiceResponseListener {
        private MainActivity _activity;
        private RelativeLayout rl_map_group;
        private FrameLayout bottom_container, frag_map, main_container;
        /**
         * Animation resource ids set in the constructor and passed as enter, exit, pop-enter and
         * pop-exit animations when top and bottom fragments are replaced.
         */
        private int enterfromtop, exittotop, enterfrombottom;
        private int  exittobottom;

        /**
         * The views are looked up through findViewById, so the activity's content view must
         * already hold these ids. Otherwise the lookups return null and setupMap throws on
         * setVisibility.
         */
        public MapHandler(MainActivity mainActivity, String googleMapKey) {
            this._activity = mainActivity;
            enterfromtop = R.anim.enterfromtop;
            exittotop = R.anim.exittotop;

            enterfrombottom = R.anim.enterfrombottom;
            exittobottom = R.anim.exittobottom;

            setupMap();
        }

        private void setupMap() {
            rl_map_group = (RelativeLayout) _activity.findViewById(R.id.rl_map_group);
            bottom_container = (FrameLayout) _activity.findViewById(R.id.bottom_container);
            frag_map = (FrameLayout) _activity.findViewById(R.id.frag_map);
            main_container = (FrameLayout) _activity.findViewById(R.id.main_container);
            rl_map_group.setVisibility(View.VISIBLE);
            addMapFragment();
        }

    /**
     * Clears the activity back stack, then adds a new map fragment tagged with its simple class
     * name. An exception is only printed, so the map fragment may be missing afterwards and
     * getMapFragment then returns null.
     */
    public void addMapFragment() {
        final AppBaseMapFragment appBaseMapFragment = new AppBaseMapFragment();
        // The listener is set before the commit so this handler receives onLocationAvailable and
        // the camera callbacks from the new fragment.
        appBaseMapFragment.setGoogleMapListener(this);
        _activity.clearFragmentBackStack(0);
        try {
            FragmentTransaction ft = _activity.getNewFragmentTransaction();
            ft.add(frag_map.getId(), appBaseMapFragment, appBaseMapFragment.getClass().getSimpleName());
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks the fragment up on every call instead of keeping a reference, and returns null until
     * the add transaction has run. Only getLocationservice and getDistanceAndTime check for null.
     * The other delegating methods below throw a NullPointerException if called before the map
     * fragment is attached.
     */
    public AppBaseMapFragment getMapFragment() {
        return (AppBaseMapFragment) _activity.getFm().findFragmentById(frag_map.getId());
    }

    public AppBaseLocationservice getLocationservice() {
        AppBaseMapFragment fragment = getMapFragment();
        if (fragment == null) {
            return null;
        }
        return fragment.getLocationservice();
    }

    public void getDistanceAndTime() {
        AppBaseMapFragment fragment = getMapFragment();
        if (fragment == null) {
            return;
        }
        // Passes the fragment's real current location to the location service to work out distance
        // and time.
        fragment.getLocationservice().getDistanceAndTime(getRealCurrentLocation());
    }

    public GoogleApiClientHelper getGoogleApiClientHelper() {
        return getMapFragment().getGoogleApiClientHelper();
    }

    public Location getRealCurrentLocation() {
        return getMapFragment().getRealCurrentLocation();
    }

    public LatLng getRealCurrentLatLng() {
        return getMapFragment().getRealCurrentLatLng();
    }

    public void drawRoute(final LatLng latLngOrigin, final LatLng latLngDestination, boolean showDotedlines, MapRouteHandler.MapRouteListener mapRouteListener) {
        getMapFragment().drawRoute(latLngOrigin, latLngDestination, showDotedlines, mapRouteListener);
    }

    public boolean isNeedRouteFatchAgain(LatLng _newLatLng) {
        return getMapFragment().isNeedRouteFatchAgain(_newLatLng);
    }

    public LatLng[] getHeadingPoint(LatLng _newLatLng) {
        return getMapFragment().getHeadingPoint(_newLatLng);
    }

    /**
     * An anchor that is null or not exactly two values long falls back to the icon centre. For
     * example {1f} becomes {0.5f, 0.5f}.
     */
    public void addMarker(String title, LatLng _latLng, BitmapDescriptor bitmapDescriptor, boolean icon_anchor, float[] iconAnchor) {
        if (iconAnchor == null || iconAnchor.length != 2) {
            iconAnchor = new float[]{0.5f, 0.5f};
        }
        getMapFragment().addMarker(title, _latLng, bitmapDescriptor, icon_anchor, iconAnchor);
    }

    public void addGroundOverlay(String title, LatLng _latLng, float width, float height, BitmapDescriptor bitmapDescriptor) {
        getMapFragment().addGroundOverlay(title, _latLng, width, height, bitmapDescriptor);
    }

    public void clearMap() {
        getMapFragment().clearMap();
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        getMapFragment().setMapPadding(left, top, right, bottom);
        // Setting the padding alone is not enough here; updateMapPaddingChange is called after it
        // so the fragment applies the new values.
        getMapFragment().updateMapPaddingChange();
    }

    /**
     * Clears the back stack, shows the map group and tells the toolbar about the current bottom
     * fragment. That fragment may be null, because the cast of null succeeds. The
     * required-documents check is posted 100 ms later on the map view.
     */
    public void showLayout() {
        _activity.clearFragmentBackStack();
        rl_map_group.setVisibility(View.VISIBLE);

        BaseFragment fragment = (BaseFragment) getBottomFragment();
        _activity.getToolBarHelper().onCreateViewFragment(fragment);
        rl_map_group.postDelayed(new Runnable() {
            @Override
            public void run() {
                _activity.checkAllRequiredDocuments();
            }
        }, 100);

        // A sharing panel that is already showing is reset for a new booking rather than replaced.
        if (fragment instanceof SharingBookingFragment){
            ((SharingBookingFragment)fragment).initializeNewbooking();
        }
    }

    /**
     * Swaps the map group for the main container. showLayout and the trip methods reverse this by
     * making the map group visible again.
     */
    public void hideLayout() {
        rl_map_group.setVisibility(View.GONE);
        main_container.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces whatever is in top_container. An IllegalStateException from the commit, such as
     * after the activity state is saved, is swallowed, and the fragment is then not shown.
     */
    public void addTopFragment(Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = _activity.getFm().beginTransaction();
            fragmentTransaction.setCustomAnimations(enterfromtop, exittotop, enterfromtop, exittotop);
            fragmentTransaction.replace(R.id.top_container, fragment, fragment.getClass().getSimpleName());
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Replaces the bottom panel with slide-from-bottom animations and then notifies the toolbar
     * about the new fragment. If the commit throws IllegalStateException, the toolbar call is
     * skipped as well.
     */
    public void addBottomFragment(BaseFragment fragment) {
        try {
            FragmentTransaction fragmentTransaction1 = _activity.getNewFragmentTransaction();
            fragmentTransaction1.setCustomAnimations(enterfrombottom, exittobottom, enterfrombottom, exittobottom);
            fragmentTransaction1.replace(R.id.bottom_container, fragment, fragment.getClass().getSimpleName());
            fragmentTransaction1.commit();
            _activity.getToolBarHelper().onCreateViewFragment(fragment);
        } catch (IllegalStateException e) {
        }

    }

    /**
     * Does nothing when the bottom container is empty. Otherwise it removes that fragment without
     * an animation.
     */
    public void removeBottonFragment() {
        Fragment fragment = _activity.getFm().findFragmentById(R.id.bottom_container);
        if (fragment == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction1 = _activity.getNewFragmentTransaction();
            fragmentTransaction1.remove(fragment);
            fragmentTransaction1.commit();
        } catch (IllegalStateException e) {
        }
    }

    public void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction1 = _activity.getFm().beginTransaction();
            fragmentTransaction1.remove(fragment);
            fragmentTransaction1.commit();
        } catch (IllegalStateException e) {
        }
    }

    public Fragment getBottomFragment() {
        return _activity.getFm().findFragmentById(R.id.bottom_container);
    }

    public void showBookTaxiSharingFragment() {
        addBottomFragment(new SharingBookingFragment());
    }

    /**
     * Clears the back stack, shows the map and opens the start-trip panel for the given booking.
     * The id is passed under the "booking_id" argument key.
     */
    public void showStartTripFragment(long resumeBookingId) {
        _activity.clearFragmentBackStack();
        rl_map_group.setVisibility(View.VISIBLE);

        StartTripFragment startTripFragment = new StartTripFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("booking_id", resumeBookingId);
        startTripFragment.setArguments(bundle);

        addBottomFragment(startTripFragment);
    }

    /**
     * Same steps as showStartTripFragment, but opens the end-trip panel with the same "booking_id"
     * argument.
     */
    public void showEndTripFragment(long resumeBookingId) {
        _activity.clearFragmentBackStack();
        rl_map_group.setVisibility(View.VISIBLE);

        EndTripFragment endTripFragment = new EndTripFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("booking_id", resumeBookingId);
        endTripFragment.setArguments(bundle);

        addBottomFragment(endTripFragment);
    }

    /**
     * Picks the panel from the running booking's status. Arrived, accepted or loading opens start
     * trip, and started or unloading opens end trip. No running booking, or any other status,
     * returns false so the caller shows the default layout.
     */
    public boolean handlePreviousBooking() {
        BookCabModel currentBooking = BookingTable.getInstance().getRunningBooking();
        if (currentBooking == null) {
            return false;
        }

        if (currentBooking.isBookingArrived() || currentBooking.isBookingAccepted() || currentBooking.isBookingLoading()) {
            showStartTripFragment(currentBooking.getBooking_id());
            return true;
        }else if (currentBooking.isBookingStarted() || currentBooking.isBookingUnLoading()) {
            showEndTripFragment(currentBooking.getBooking_id());
            return true;
        }
        return false;
    }

    /**
     * Runs on each location callback when a user model exists. It refreshes notifications and
     * requests the current booking, and it fetches driver details only while the driver is
     * offline.
     */
    @Override
    public void onLocationAvailable(Location locattion) {
        UserModel userModel = _activity.getUserModel();
        if (userModel == null) {
            return;
        }
        _activity.getNotificationData();
        getCurrentBookingFromServer();
        if (!userModel.isOnline()){
            getDriverDetail();
        }
    }

    /**
     * Notifications are refreshed here only when the map fragment is attached and its map has
     * settled. Before that, onLocationAvailable starts the refresh instead.
     */
    public void onResume() {
        AppBaseMapFragment mapFragmentnew = getMapFragment();
        if (_activity.isValidObject(mapFragmentnew) && mapFragmentnew.getActivity() != null && mapFragmentnew.isMapSattled()) {
            _activity.getNotificationData();
        }
    }

//    --------------------- LOCATION LISTENER --------------------------

    @Override
    public void onCameraIdeal(Location locattion) {
        _activity.printLog("onCameraIdeal");
    }

    @Override
    public void onLocationSelected(AddressFetchModel model) {

    }

    //    --------------------- LOCATION LISTENER  ENDS --------------------------


    //    ---------------------------------- WEB REQUEST HELPERS ------------------------------------------------

    private void getCurrentBookingFromServer() {
        // This check also ends the one-second retry chain started in onWebRequestResponse once the
        // activity is finishing.
        if (_activity.isFinishing()) {
            return;
        }
        _activity.printLog("getCurrentBookingFromServer := isFinishing:  " + _activity.isFinishing());
        // A progress bar is shown here and dismissed at the start of onWebRequestResponse.
        _activity.displayProgressBar(false);
        WebRequestHelper webRequestHelper = new WebRequestHelper(_activity.getBaseContext());
        webRequestHelper.getCurrentBooking(this);
    }

    /**
     * Called after each current-booking response. With an online taxi and a running trip, only the
     * trip panel is shown and the method returns. Otherwise the map layout is shown, and the
     * sharing panel is added when the driver is online.
     */
    public void handleBookiing() {
        UserModel userModel = _activity.getUserModel();
        if (userModel == null) {
            return;
        }
        if (userModel.getOnlineTaxi() != null) {
            if (handlePreviousBooking()){
                return;
            }
        }
        showLayout();
        if (userModel.isOnline()) {
            showBookTaxiSharingFragment();
        }

        // The activity's launch intent is read again on every call. While its "noti_type" extra
        // equals "adminalert", ignoring case, each call clicks the notification menu item.
        Intent intent = _activity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String msgType = bundle.getString("noti_type");
                if (msgType != null && msgType.equalsIgnoreCase("adminalert")) {
                    _activity.getSideMenuHelper().ll_notification.performClick();
                }
            }
        }
    }

    /**
     * Returns true when the back press is used to bring back the sharing panel. For an individual
     * running taxi, the panel is replaced only when there are no running bookings. Otherwise the
     * sharing panel is shown when there are no running bookings, or when one of them is a sharing
     * booking. In every other case it returns false and the activity handles the back press.
     */
    public boolean onBackPressed() {
        UserModel userModel = _activity.getUserModel();
        if (userModel == null) {
            return false;
        }
        Fragment fragment =  getBottomFragment();
        if (fragment!= null && userModel.isOnline() && !(fragment instanceof SharingBookingFragment)) {
            if (userModel.getOnlineTaxi().isIndividualRunning()){
                if (_activity.getMyApplication().getRunningBookings().size()==0) {
                    removeBottonFragment();
                    showBookTaxiSharingFragment();
                    return true;
                }
            }else {
                if (_activity.getMyApplication().getRunningBookings().size()> 0){
                    if (_activity.getMyApplication().isAnySharingBooking()){
                        showBookTaxiSharingFragment();
                        return true;
                    }
                }else {
                    showBookTaxiSharingFragment();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        _activity.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestPreResponse(WebRequest webRequest) {
    }

    /**
     * The progress bar is dismissed first, and unauthorised responses are left to the activity.
     * Successful responses are routed by request id.
     */
    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        _activity.dismissProgressBar();
        if (_activity.checkUnAuthCode(webRequest)) {
            return;
        }
        if (webRequest.checkSuccess()) {
            switch (webRequest.getWebRequestId()) {
                case ID_GET_CURRENT_BOOKING:
                    handleGetCurrentBookingResponse(webRequest);
                    break;
                case ID_GET_DRIVER_DETAIL:
                    handleGetDriverDetailResponse(webRequest);
                    break;
            }
        } else {
            // A failed current-booking request shows no message and is retried after 1000 ms if
            // the back-stack handler exists. Each new failure schedules one more retry.
            if (webRequest.getWebRequestId() == ID_GET_CURRENT_BOOKING) {
                Handler backStackHandler = _activity.getBackStackHandler();
                if (backStackHandler != null) {
                    backStackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getCurrentBookingFromServer();
                        }
                    }, 1000);
                }
                return;
            }
            String message = webRequest.getErrorMessageFromResponse();
            if (_activity.isValidString(message)) {
                webRequest.showInvalidResponse(message);
            }
        }
    }

    /**
     * Merges the returned user into the activity's existing model instead of replacing it, then
     * refreshes the driver profile from the merged model.
     */
    private void handleGetDriverDetailResponse(WebRequest pojoResponse) {
        UserResponseModel responseModel = pojoResponse.getResponsePojo(UserResponseModel.class);
        if (responseModel == null) {
            return;
        }
        UserModel userModel = responseModel.getData();
        if (userModel != null) {
            _activity.getUserModel().updateDetail(userModel);
            _activity.updateDriverProfile(_activity.getUserModel());
        }
    }

    /**
     * A non-empty list saves each booking to BookingTable and sets it as the application's running
     * booking, so with several items the last one is kept. An empty list deletes all stored
     * bookings and routes and clears the running booking. A missing list changes nothing, and
     * handleBookiing still runs in every case except an invalid response model.
     */
    private void handleGetCurrentBookingResponse(WebRequest pojoResponse) {
        BookingHistoryResponseModel responseModel = pojoResponse.getResponsePojo(BookingHistoryResponseModel.class);
        if (!_activity.isValidObject(responseModel)) {
            return;
        }
        List<BookCabModel> items = responseModel.getData();
        if (_activity.isValidObject(items)) {
            if (items.size() > 0) {
                for (BookCabModel bookingModel : items) {
                    BookingTable.getInstance().addOrUpdateBooking(bookingModel);
                    ((MyApplication) _activity.getApplication()).setRunningBookingModel(bookingModel);
                }
            } else {
                BookingTable.getInstance().deleteAllBookings();
                TravelRouteTable.getInstance().deleteAllRoute();
                ((MyApplication)_activity.getApplication()).clearRunningBookingModel();
            }
        }
        handleBookiing();
    }

    /**
     * Sends the online taxi's id, or 0 when the driver has no online taxi. The response arrives in
     * onWebRequestResponse under ID_GET_DRIVER_DETAIL.
     */
    public void getDriverDetail() {
        WebRequestHelper webRequestHelper = _activity.getWebRequestHelper();

        UserModel userModel = _activity.getUserModel();
        if (userModel == null) {
            return;
        }
        TaxiModel taxiModel = userModel.getOnlineTaxi();
        DriverDetailRequestModel driverDetailRequestModel = new DriverDetailRequestModel();
        driverDetailRequestModel.taxi_id=0;
        if (taxiModel!=null)
        driverDetailRequestModel.taxi_id = taxiModel.getTaxi_id();
        webRequestHelper.getDriverDetail(driverDetailRequestModel, this);
    }

    public void showSelectingBookingFragment() {
    }

    /**
     * Driver details are refreshed only while the sharing panel occupies the bottom container.
     */
    public void callDriverDetail() {
        Fragment fragment = getBottomFragment();
        if (fragment== null){
            return;
        }
        if (fragment instanceof SharingBookingFragment) {
            getDriverDetail();
        }
    }

}
