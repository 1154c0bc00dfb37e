/*
 * Booking start screen: the book-taxi button opens BookTaxiFragment, and the location icon zooms
 * the map to the device position. Clicks from both views go to onClick, which dispatches on view
 * id. Every call through getMainActivity() may throw IllegalAccessException, which is caught and
 * printed, so a failed action is simply skipped. addStartTripFragment is public and places
 * StartTripFragment in the map handler's bottom slot.
 */
package com.driver.ui.main.booking.selectbooking;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.ui.main.booking.booktaxi.BookTaxiFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;

public class SelectBookingFragment extends AppBaseFragment {

    private static final String TAG = SelectBookingFragment.class.getSimpleName();

    private TextView tv_book_taxi;
    private ImageView iv_current_loc;
    private LinearLayout ll_view;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_select_booking;
    }

    @Override
    public void initializeComponent() {

        // Relies on getView() already returning the inflated layout, so this must run after the
        // view is created.
        tv_book_taxi = (TextView) getView().findViewById(R.id.tv_book_taxi);
        iv_current_loc = (ImageView) getView().findViewById(R.id.iv_current_loc);
        ll_view = (LinearLayout) getView().findViewById(R.id.ll_view);

        tv_book_taxi.setOnClickListener(this);
        iv_current_loc.setOnClickListener(this);

    }

    private void intializeHeight() {
        try {

            getMainActivity().getMapHandler().clearMap();
                                                    // Leaves room for the bottom panel with bottom
                                                    // padding equal to ll_view's height, which is 0
                                                    // until the layout has been measured.
                                                    getMainActivity().getMapHandler().setMapPadding(0 , 0 , Math.round(getResources().getDimension(R.dimen.dp20)) ,ll_view.getHeight() );

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than these two are ignored.
        switch (v.getId())
        {
            case R.id.iv_current_loc:
                goToRealCurrentLocation();
                break;
            case R.id.tv_book_taxi:
                addBookTaxiFragment();
                break;

        }

    }

    private void goToRealCurrentLocation() {
        try {
            getMainActivity().zoomToCurrentLocation();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void addBookTaxiFragment() {

        BookTaxiFragment fragment = new BookTaxiFragment();
        // Sets the running type before the fragment is shown.
        fragment.setBooking_running_type("I");
        try {
            // Switches fragments through the main activity, using fade-in and fade-out animations.
            getMainActivity().changeFragment(fragment , true , true , 0 , R.anim.fadein ,0,0 ,R.anim.fadeout , false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public void addStartTripFragment() {

        StartTripFragment fragment = new StartTripFragment();
        try {
            // Goes through the map handler's bottom slot rather than changeFragment.
            getMainActivity().getMapHandler().addBottomFragment(fragment);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}
