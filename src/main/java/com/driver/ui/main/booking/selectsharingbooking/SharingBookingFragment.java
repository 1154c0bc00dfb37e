/*
 * Drives the driver's shared-ride home screen: a seat grid for the online taxi, map markers for
 * each running booking, shortcut buttons and a go-home switch. Running bookings come from the
 * application object, and each one gets a BookingStatusHelper whose updater runs between onResume
 * and onPause and reports to onBookingUpdate. That method stores changed models and drops bookings
 * at certain statuses from memory, the database and the toll records, then refreshes the grid.
 * After the first layout pass the map is cleared and padded, a completed trip may open, and the
 * grid, markers and child fragment are set up according to which booking modes the taxi runs.
 */
package com.driver.ui.main.booking.selectsharingbooking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.database.tables.BookingTable;
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;
import com.driver.model.SeatModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.HomeEnableRequestModel;
import com.driver.preferences.UserPrefs;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.booktaxi.BookTaxiFragment;
import com.driver.ui.main.booking.selectbooking.SelectBookingFragment;
import com.driver.ui.main.booking.selectsharingbooking.adapter.SharingBookingAdapter;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.driver.ui.utilities.BookingStatusHelper;
import com.fcm.NotificationModal;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.kyleduo.switchbutton.SwitchButton;
import com.models.DeviceScreenModel;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SharingBookingFragment extends AppBaseFragment implements PushNotificationHelper
        .PushNotificationHelperListener, BookingStatusHelper.BookingStatusHelperListener, UserPrefs.UserPrefsListener {

    /**
     * Seat grid, shown only when the taxi is not running individual bookings and at least one
     * running booking exists.
     */
    private RecyclerView recycler_view;
    private PushNotificationHelper pushNotificationHelper;
    private FrameLayout fl_child_container;
    private ImageView iv_current_loc;
    private LinearLayout ll_view, ll_wallet, ll_earnings, ll_profile;
    private SharingBookingAdapter adapter;
    /**
     * One helper per running booking, rebuilt by setUpBookings; the same list is started in
     * onResume and stopped in onPause.
     */
    private List<BookingStatusHelper> bookingStatusHelpers = new ArrayList<>();
    private SwitchButton sw_home_status;

    @Override
    public int getFragmentContainerResourceId(Fragment fragment) {
        // Child fragments such as SelectBookingFragment are placed in this container, which
        // handleIndividualBooking may later hide.
        return R.id.fl_child_container;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_sharing_booking;
    }

    /**
     * Bookings are read here, but their helpers are not started until onResume runs
     * startAllBookingHelpers.
     */
    @Override
    public void initializeComponent() {

        try {
            // If the application refuses access, the field stays null and the isValidObject guards
            // in onResume and onPause skip listener registration.
            pushNotificationHelper = getMyApplication().getPushNotificationHelper();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        setUpBookings();
        recycler_view = (RecyclerView)getView().findViewById(R.id.recycler_view);
        fl_child_container = (FrameLayout)getView().findViewById(R.id.fl_child_container);
        iv_current_loc = (ImageView)getView().findViewById(R.id.iv_current_loc);
        ll_view = (LinearLayout)getView().findViewById(R.id.ll_view);
        ll_wallet = (LinearLayout)getView().findViewById(R.id.ll_wallet);
        ll_earnings = (LinearLayout)getView().findViewById(R.id.ll_earnings);
        ll_profile = (LinearLayout)getView().findViewById(R.id.ll_profile);
        sw_home_status = (SwitchButton)getView().findViewById(R.id.sw_home_status);

        iv_current_loc.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);
        ll_earnings.setOnClickListener(this);
        ll_profile.setOnClickListener(this);

        // Work that needs measured view sizes waits for the first layout pass; ll_view's height is
        // only known after layout.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the map clear, padding and grid setup run
                // once and are not repeated on later layout passes.
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                intializeHeight();
                initializeRecyclerView();
                try {
                    getMainActivity().getMapHandler().getDriverDetail();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
        // The go-home switch is synced here, and again whenever the logged-in user is updated.
        setUpToggleButton();
    }

    /**
     * Puts SelectBookingFragment into the child container without adding it to the back stack.
     */
    private void addIndividualFragment() {
        SelectBookingFragment selectBookingFragment = new SelectBookingFragment();
        changeChildFragment(selectBookingFragment, false, true, 0, false);
    }

    /**
     * Old helpers are stopped before the list is cleared, so their updaters are not left running
     * with nothing holding a reference to stop them. If no running bookings exist, the list stays
     * empty.
     */
    private void setUpBookings() {
        stopAllBookingHelpers();
        bookingStatusHelpers.clear();
        Collection<BookCabModel> bookingModels = getBookingModels();
        if (isValidObject(bookingModels)) {
            for (BookCabModel bookCabModel : bookingModels) {
                BookingStatusHelper bookingStatusHelper = BookingStatusHelper.getNewInstances(
                        (MainActivity)getActivity(), bookCabModel);
                bookingStatusHelpers.add(bookingStatusHelper);
            }
        }


    }

    /**
     * Rebuilds, starts and displays the helpers in that order, so a newly added booking starts
     * receiving updates and shows in the grid at once.
     */
    public void initializeNewbooking() {
        setUpBookings();
        startAllBookingHelpers();
        updateAdapter();
    }


    /**
     * Returns null when the application refuses access; setUpBookings then treats this like an
     * empty collection through isValidObject.
     */
    private Collection<BookCabModel> getBookingModels() {
        Collection<BookCabModel> bookCabModelCollection = null;
        try {
            bookCabModelCollection = getMyApplication().getRunningBookings();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return bookCabModelCollection;
    }


    private void startAllBookingHelpers(){
        if (isValidObject(bookingStatusHelpers)) {

            for (BookingStatusHelper bookingStatusHelper : bookingStatusHelpers) {
                // The stored status is checked before the updater starts, so a booking already at
                // a removal status is dropped from the application, the database and the toll
                // records right away.
                handleBookingStatusUpdate(bookingStatusHelper.bookCabModel.getBooking_id());
                // The listener is attached before starting, so the first update the helper sends
                // reaches onBookingUpdate.
                bookingStatusHelper.setBookingStatusHelperListener(this);
                bookingStatusHelper.startBookingUpdater();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isValidObject(pushNotificationHelper)){
            pushNotificationHelper.addNotificationHelperListener(this);
        }
        // Helpers stopped in onPause are restarted on return; onResume and onPause must stay
        // paired with the listener add and remove above.
        startAllBookingHelpers();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isValidObject(pushNotificationHelper)){
            pushNotificationHelper.removeNotificationHelperListener(this);
        }
        stopAllBookingHelpers();
    }


    private void stopAllBookingHelpers(){
        if (isValidObject(bookingStatusHelpers)) {
            for (BookingStatusHelper bookingStatusHelper : bookingStatusHelpers) {
                // The true argument is passed to every helper on both pause and rebuild.
                bookingStatusHelper.stopBookingUpdater(true);
            }
        }
    }

    @Override
    public void onPushNotificationReceived(final NotificationModal notificationModal) {

    }

    /**
     * Reads a completed booking from BookingTable; if one exists, TripDetailsFragment opens with
     * the end-trip flag set, sliding in from the right and added to the back stack.
     */
    private void openCompletedRecipt() {
        BookCabModel bookCabModel = BookingTable.getInstance().getCompletedBooking();
        if (bookCabModel != null) {
            TripDetailsFragment tripDetailsFragment = new TripDetailsFragment();
            tripDetailsFragment.setBookCabModel(bookCabModel);
            tripDetailsFragment.setFromEndTrip(true);
            try {
                getMainActivity().changeFragment(tripDetailsFragment, true, true, 0, R.anim.right_in, 0, 0, R.anim
                        .left_out, false);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Hides the child container once there are running bookings and at least one is a sharing
     * booking. Nothing here makes the container visible again.
     */
    private void handleIndividualBooking() {
        try {
            if (getMyApplication().getRunningBookings().size() > 0 && getMyApplication().isAnySharingBooking()) {
                fl_child_container.setVisibility(View.GONE);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


    }

    /**
     * Picks the screen mode from the online taxi. If both modes or only the individual mode run,
     * SelectBookingFragment is added. If only the individual mode runs, the grid is hidden and
     * setup ends. Otherwise the grid is shown only when running bookings exist. Missing user or
     * taxi data leaves the screen untouched.
     */
    private void initializeRecyclerView() {

        try {
            UserModel userModel = getMyApplication().getUserModel();
            if (!isValidObject(userModel))
                return;
            TaxiModel taxiModel = userModel.getOnlineTaxi();
            if (!isValidObject(taxiModel)) {
                return;
            }

            if (taxiModel.isBothRunning()) {
                addIndividualFragment();
            } else if (taxiModel.isIndividualRunning()) {
                addIndividualFragment();
            }
            if (taxiModel.isIndividualRunning()) {
                recycler_view.setVisibility(View.GONE);
                return;
            } else {
                handleIndividualBooking();
            }

            if (MyApplication.getInstance().getRunningBookings().size() > 0) {
                recycler_view.setVisibility(View.VISIBLE);
            } else {
                recycler_view.setVisibility(View.GONE);
                return;
            }

            // Columns follow capacity: below 4 it equals capacity (3 seats gives 3 columns),
            // exactly 4 keeps the default of 2 for a 2x2 grid, and 5 or more is capped at 3 (7
            // seats gives three rows of 3, 3 and 1).
            int seating_capacity = taxiModel.getSeating_capacity();
            int span = 2;
            if (seating_capacity < 4) {
                span = seating_capacity;
            } else if (seating_capacity >= 5) {
                span = 3;
            }

            // The adapter is created only on this path, so updateAdapter's null check covers the
            // individual-only and no-booking cases.
            adapter = new SharingBookingAdapter(seating_capacity);
            recycler_view.setLayoutManager(getGridLayoutManager(span));
            recycler_view.setAdapter(adapter);


            ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int i, View v) {
                    // Grid positions are zero-based and seat numbers one-based: tapping the first
                    // cell (i = 0) looks up seat "1".
                    String seat_no = String.valueOf(i + 1);
                    BookCabModel bookCabModel = MyApplication.getInstance().getRunningBookingModel(seat_no);
                    if (!isValidObject(bookCabModel)) {
                        // An empty seat opens the booking screen with that zero-based position
                        // preselected.
                        addBookTaxiFragment(i);
                        return;
                    }

                    // Accepted or arrived bookings open the start-trip screen, and started ones
                    // open the end-trip screen; other statuses do nothing on tap.
                    if (bookCabModel.isBookingAccepted() || bookCabModel.isBookingArrived()) {
                        try {
                            getMainActivity().getMapHandler().showStartTripFragment(bookCabModel.getBooking_id());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else if (bookCabModel.isBookingStarted()) {
                        try {
                            getMainActivity().getMapHandler().showEndTripFragment(bookCabModel.getBooking_id());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            addMarkers();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * One inflated info-window view is reused for every booking. Its texts are reset per booking
     * and rendered to a new bitmap for each marker, so every bitmap holds that booking's ID and
     * rider. Each booking gets two markers: a small square dot and the info window, both keyed by
     * booking ID.
     */
    private void addMarkers() {

        View view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout
                        .custom_marker_infowindow_right, null);

        TextView tv_arriving_time = (TextView)view.findViewById(R.id.tv_arriving_time);
        TextView tv_booking_id = (TextView)view.findViewById(R.id.tv_booking_id);
        TextView tv_rider_name = (TextView)view.findViewById(R.id.tv_rider_name);
        // The arriving-time label stays hidden in every rendered window, even though it is given
        // text below.
        updateViewVisibitity(tv_arriving_time, View.GONE);

        tv_arriving_time.setText("4 Mins");

        Collection<BookCabModel> bookCabModels = MyApplication.getInstance().getRunningBookings();
        if (bookCabModels == null || bookCabModels.size() <= 0) {
        } else {
            for (BookCabModel bookCabModel : bookCabModels) {
                if (!isValidObject(bookCabModel)) {
                    // A null entry ends the whole method, which also skips registering the
                    // camera-idle listener at the end.
                    return;
                }
                // Started trips are marked at the drop point, under keys DROP_DOT_ and DROP_; all
                // others at the pickup point, under PICKUP_DOT_ and PICKUP_.
                if (bookCabModel.isBookingStarted()) {
                    updateViewVisibitity(tv_arriving_time, View.GONE);
                    long id = bookCabModel.getBooking_id();
                    LatLng latLng = bookCabModel.getDropLatLng();
                    Log.e("Current_Booking", "Started: " + id + "   " + latLng);
                    tv_booking_id.setText("ID:" + bookCabModel.getBooking_id());

                    RiderModel riderModel = bookCabModel.getRider();
                    if (riderModel != null) {
                        tv_rider_name.setText(riderModel.getName());
                        updateViewVisibitity(tv_rider_name, View.VISIBLE);
                    } else {
                        updateViewVisibitity(tv_rider_name, View.GONE);
                    }
                    try {
                        // The "DROP_" + id and "PICKUP_" + id keys must match the lookups in
                        // changeMarkerPosition, or the info windows are never re-anchored.
                        getMainActivity().getMapHandler().addMarker("DROP_DOT_" + id, latLng, BitmapDescriptorFactory.fromBitmap
                                (getMyCustomMarker(R.drawable.drop_squre)), false, new float[] {0, 0});
                        getMainActivity().getMapHandler().addMarker("DROP_" + id, latLng, BitmapDescriptorFactory
                                .fromBitmap(createDrawableFromView(getContext(), view)), false, new float[] {
                                0, 0.2f});
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    long id = bookCabModel.getBooking_id();
                    LatLng latLng = bookCabModel.getPickupLatLng();
                    Log.e("Current_Booking", "Not Started: " + id + "   " + latLng);
                    tv_booking_id.setText("ID:" + id);

                    RiderModel riderModel = bookCabModel.getRider();
                    if (riderModel != null) {
                        tv_rider_name.setText(riderModel.getName());
                        updateViewVisibitity(tv_rider_name, View.VISIBLE);
                    } else {
                        updateViewVisibitity(tv_rider_name, View.GONE);
                    }

                    try {
                        getMainActivity().getMapHandler().addMarker("PICKUP_DOT_" + id, latLng, BitmapDescriptorFactory
                                        .fromBitmap(
                                                getMyCustomMarker(R.drawable.pick_up_squre))
                                , false,
                                new float[] {0, 0});
                        getMainActivity().getMapHandler().addMarker("PICKUP_" + id, latLng, BitmapDescriptorFactory
                                        .fromBitmap(createDrawableFromView(getContext(),
                                                view)), false,
                                new float[] {0, 0.2f});
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // After each camera move stops, the info-window anchors are recomputed so the windows
            // flip away from the screen's top and left edges.
            getMainActivity().getMapHandler().getMapFragment().getGoogleMap().setOnCameraIdleListener(new
                                                                                                              GoogleMap
                                                                                                              .OnCameraIdleListener() {
                                                                                                          @Override
                                                                                                          public void
                                                                                                          onCameraIdle
                                                                                                                  () {
                                                                                                              changeMarkerPosition();
                                                                                                          }
                                                                                                      });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * For each running booking, the pickup and drop info-window markers are re-anchored from their
     * current screen position. An anchor is a fraction of the marker image: -0.02 puts the image
     * just right of the point and 0.9 mostly left of it; -0.03 puts it just below and 0.67 mostly
     * above. A point 80dp from the left edge and 300dp from the top gets anchor (-0.02, 0.67).
     */
    private void changeMarkerPosition() {
        try {
            Collection<BookCabModel> bookCabModels = MyApplication.getInstance().getRunningBookings();
            if (bookCabModels == null || bookCabModels.size() <= 0) {

            } else {
                for (BookCabModel bookCabModel : bookCabModels) {
                    if (!isValidObject(bookCabModel)) {
                        // As in addMarkers, a null entry stops the pass, and the remaining
                        // bookings keep their old anchors.
                        return;
                    }
                    GoogleMap googleMap = getMainActivity().getMapHandler().getMapFragment().getGoogleMap();
                    Map<String, Marker> markerMap = getMainActivity().getMapHandler().getMapFragment().getMarkerMap();
                    Marker markerPickup = markerMap.get("PICKUP_" + bookCabModel.getBooking_id());
                    Marker markerDrop = markerMap.get("DROP_" + bookCabModel.getBooking_id());

                    // The marker map holds only the info-window markers checked here; a booking
                    // whose marker was never added is skipped.
                    if (markerPickup != null) {
                        // Pickup and drop share the same thresholds: within 150dp of the left edge
                        // the window is drawn rightward, and within 100dp of the top it is drawn
                        // downward.
                        android.graphics.Point point = googleMap.getProjection().toScreenLocation(bookCabModel
                                .getPickupLatLng());
                        float x = -0.02f;
                        float y = -0.03f;
                        if (point.x < DeviceScreenModel.getInstance().convertDpToPixel(150)) {
                            x = -0.02f;
                        } else {
                            x = 0.9f;
                        }

                        if (point.y < DeviceScreenModel.getInstance().convertDpToPixel(100)) {
                            y = -0.03f;
                        } else {
                            y = 0.67f;
                        }
                        markerPickup.setAnchor(x, y);
                    }

                    if (markerDrop != null) {
                        android.graphics.Point point = googleMap.getProjection().toScreenLocation(bookCabModel
                                .getDropLatLng());
                        float x = -0.02f;
                        float y = -0.03f;

                        if (point.x < DeviceScreenModel.getInstance().convertDpToPixel(150)) {
                            x = -0.02f;
                        } else {
                            x = 0.9f;
                        }

                        if (point.y < DeviceScreenModel.getInstance().convertDpToPixel(100)) {
                            y = -0.03f;
                        } else {
                            y = 0.67f;
                        }
                        markerDrop.setAnchor(x, y);
                    }

                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a drawable into a square bitmap of dp20 plus one pixel, centred with side dp20. For a
     * dp20 of 40px the bitmap is 41x41, its centre is 20.5 and the bounds are (0,0)-(40,40). Any
     * exception returns null.
     */
    public Bitmap getMyCustomMarker(int icon_to_be_drawn) {
        final Bitmap bitmap;
        try {
            int widthAndHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.dp20);
            Drawable shape = getActivity().getResources().getDrawable(icon_to_be_drawn);
            final RectF r = new RectF(0, 0, widthAndHeight + 1, widthAndHeight + 1);
            double w = widthAndHeight * 0.5;
            shape.setBounds((int)(r.centerX() - w), (int)(r.centerY() - w), (int)(r.centerX() + w), (int)(r.centerY() +
                    w));
            // On API 17 and later the bitmap is created with the app's display metrics, so its
            // density matches the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                bitmap = Bitmap.createBitmap(DeviceScreenModel.getInstance().getDisplayMetrics(), (int)r.width
                        (), (int)r.height(), Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap((int)r.width(), (int)r.height(), Bitmap.Config.ARGB_8888);
            }
            shape.draw(new Canvas(bitmap));

        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }

    /**
     * Renders a detached view to a bitmap. Raw pixel sizes passed to measure carry no mode bits,
     * so MeasureSpec reads them as UNSPECIFIED and the view takes its wrap-content size. The
     * bitmap then uses that measured size rather than the full screen laid out on the next line.
     */
    private Bitmap createDrawableFromView(Context context, View view) {
        // The context must be an Activity, because the cast is used to read the screen metrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout
                .LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config
                .ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Opens booking in running type "S", offering every seat of the taxi and preselecting the
     * tapped zero-based position, with a fade transition and a back-stack entry.
     */
    private void addBookTaxiFragment(int position) {
        BookTaxiFragment bookTaxiFragment = new BookTaxiFragment();
        bookTaxiFragment.setBooking_running_type("S");
        bookTaxiFragment.setSeatList(getSeatList());
        bookTaxiFragment.setCurrentSelectedSeats(position);
        try {
            getMainActivity().changeFragment(bookTaxiFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim
                    .fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one SeatModel per seat with seat numbers starting at 1: a capacity of 4 gives seats 1
     * to 4. With no online taxi, or when access is refused, the list is empty.
     */
    private List<SeatModel> getSeatList() {
        List<SeatModel> seatModelList = new ArrayList<>();
        try {
            UserModel userModel = getMyApplication().getUserModel();
            TaxiModel taxiModel = userModel.getOnlineTaxi();
            int totalSeatCount = 0;
            if (taxiModel != null) {
                totalSeatCount = taxiModel.getSeating_capacity();
                for (int i = 0; i < totalSeatCount; i++) {
                    SeatModel seatModel = new SeatModel();
                    seatModel.setSeat_no(i + 1);
                    seatModelList.add(seatModel);
                }

            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        return seatModelList;
    }

    private void goToRealCurrentLocation() {
        try {
            getMainActivity().zoomToCurrentLocation();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing first removes markers from other screens before addMarkers runs. Bottom padding
     * equals the measured bottom panel, so map controls and centring stay above it, and the right
     * padding is dp20.
     */
    private void intializeHeight() {
        try {
            getMainActivity().getMapHandler().clearMap();
            getMainActivity().getMapHandler().setMapPadding(0, 0, Math.round(getResources().getDimension(R.dimen
                    .dp20)), ll_view.getHeight());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The completed-trip check runs after padding and before the grid is set up.
        openCompletedRecipt();
    }

    @Override
    public void onClick(View view) {
        // Buttons not registered in initializeComponent, such as ll_view, fall through with no
        // action.
        switch (view.getId()) {
            case R.id.iv_current_loc:
                goToRealCurrentLocation();
                break;

            case R.id.ll_wallet:
                try {
                    getMainActivity().getSideMenuHelper().addWalletFragment();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ll_earnings:
                try {
                    getMainActivity().getSideMenuHelper().addEarningsFragment();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ll_profile:
                try {
                    getMainActivity().getSideMenuHelper().addProfileFragment();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Acts only on bookings still held as running and only when the status differs from the stored
     * one, so repeated updates with the same status change nothing. The stored seat number is
     * copied onto the incoming model before it replaces the stored one, so the booking keeps its
     * seat in the grid.
     */
    @Override
    public void onBookingUpdate(BookCabModel bookCabModel) {
        if (isValidObject(bookCabModel)) {
            try {
                BookCabModel runningBookingModel = getMyApplication().getRunningBookingModelById(bookCabModel
                        .getBooking_id());
                if (!isValidObject(runningBookingModel)) {
                    return;
                }
                if (runningBookingModel.getStatus() != bookCabModel.getStatus()) {
                    bookCabModel.setSeat_no(runningBookingModel.getSeat_no());
                    getMyApplication().setRunningBookingModel(bookCabModel);
                    handleBookingStatusUpdate(bookCabModel.getBooking_id());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Statuses -1, 5, 6 and 7 remove the booking; all others leave it in place. Bookings not held
     * as running are ignored.
     */
    private void handleBookingStatusUpdate(long booking_id) {
        BookCabModel bookCabModel = null;
        try {
            bookCabModel = getMyApplication().getRunningBookingModelById(booking_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (!isValidObject(bookCabModel)) {
            return;
        }

        int status = bookCabModel.getStatus();

        if (status == -1 || status == 6 || status == 7 || status == 5) {
            removeBooking(bookCabModel.getBooking_id());

        }

    }

    /**
     * Removal order is the in-memory map, then the database row, then toll records, then a grid
     * refresh. An access failure partway stops the remaining steps.
     */
    private void removeBooking(long booking_id) {
        try {
            getMyApplication().removeRunningBookingModelById(booking_id);
            BookingTable.getInstance().deleteBooking(booking_id);
            getMainActivity().getMapHandler().getLocationservice().deleteToll(booking_id);
            updateAdapter();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * The refresh uses notifyDataSetChanged for the whole grid, then rechecks whether the child
     * container should be hidden.
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        handleIndividualBooking();
    }


    @Override
    public void userLoggedIn(UserModel userModel) {

    }

    /**
     * Maps the switch state to home_enable "Y" or "N" and sends it to the server through the main
     * activity on every user toggle.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            HomeEnableRequestModel homeEnableRequestModel = new HomeEnableRequestModel();
            if (b) {
                homeEnableRequestModel.home_enable = "Y";
            } else {
                homeEnableRequestModel.home_enable = "N";
            }
            try {
                getMainActivity().enableGoToHomeServer(homeEnableRequestModel);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    };

    public void setUpToggleButton() {
        try {
            UserModel userModel = getMainActivity().getUserModel();
            if (userModel == null) {
                return;
            }
            // The listener is removed while the state is set from the user model, so this
            // programmatic change does not send a server request; it is reattached afterwards.
            sw_home_status.setOnCheckedChangeListener(null);
            if (userModel.isHomeEnabled()) {
                sw_home_status.setChecked(true);
            } else {
                sw_home_status.setChecked(false);
            }
            sw_home_status.setOnCheckedChangeListener(onCheckedChangeListener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        setUpToggleButton();
    }

    @Override
    public void loggedInUserClear() {

    }

    /**
     * Runs only for an online user with an online taxi; if either the taxi or the user is
     * unverified, the toolbar switch is turned off. Verified cases leave the switch as it is.
     */
    public void handleOnlineTaxiStatus() {
        try {
            UserModel userModel = getMainActivity().getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }
            if (!userModel.isOnline()) {
                return;
            }
            TaxiModel taxiModel = userModel.getOnlineTaxi();
            if (!isValidObject(taxiModel)) {
                return;
            }
            if (!taxiModel.isTaxiVerified() || !userModel.isVerified()) {
                getMainActivity().getToolBarHelper().updateSwitchCheckedState(false);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
