/*
 * Tests the driver booking a ride for a walk-in rider from the Book Taxi screen, with the app
 * resumed through TripStart at a fixed point. fillIn drives the form in the order the screen
 * needs. It picks the country code from its picker, types the phone number, types a drop into the
 * autocomplete field, waits until suggestions arrive and picks one from the popup. newest reads
 * back the last booking the server holds, so each test can check what a submit created, or that it
 * created nothing.
 */
package com.driver.ui.main.booking.booktaxi;

import android.database.DataSetObserver;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.booking.TripStart;
import com.torvenex.OtpView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import standin.server.State;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookTaxiFragmentTest {

    /**
     * The driver's position at resume in every test, and also the existing rider's pickup in the
     * sharing test.
     */
    private static final double STATION_LAT = 18.5286, STATION_LNG = 73.8743;

    private AppHost host;
    private State.Driver driver;

    @Before
    public void setUp() {
        host = new AppHost();
        driver = TripStart.onlineDriver(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The cast throws if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** The rider's code and number, and the drop picked from the autocomplete list. */
    private void fillIn(String phone, String drop) {
        host.click(R.id.tv_country_code);
        ((RecyclerView) host.view(R.id.recycler_view)).getChildAt(0).performClick();
        host.type(R.id.et_user_mobile, phone);
        AutoCompleteTextView auto = host.view(R.id.auto_user_address);
        auto.setText(drop);
        // Advancing one second lets the lookup for the typed text run. waitFor then holds until
        // the adapter has a row, since clicking row 0 before that would find nothing.
        host.advance(1000);
        host.waitFor(() -> auto.getAdapter().getCount() > 0);
        auto.showDropDown();
        host.settle();
        // The dropdown is a ListPopupWindow, reached through Robolectric's shadow so its first row
        // can be clicked as a user would.
        ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        host.settle();
    }

    /**
     * Returns the last booking bookings() yields, or null when there are none.
     */
    private State.Booking newest() {
        State.Booking last = null;
        for (State.Booking b : host.server.state().bookings()) {
            last = b;
        }
        return last;
    }

    @Test
    public void bookAWalkInRiderWithTheirOtp() {
        TripStart.resume(host, STATION_LAT, STATION_LNG);
        host.click(R.id.tv_book_taxi);
        // Submitting the empty form shows that the country code is checked first; tv_ok closes
        // that message.
        host.click(R.id.tv_submit);
        assertTrue(host.text(), host.text().startsWith("Select mobile code."));
        host.click(R.id.tv_ok);

        fillIn("9822012345", "Hinj");
        assertEquals("+91", text(R.id.tv_country_code));
        assertTrue(text(R.id.auto_user_address), text(R.id.auto_user_address).startsWith("Rajiv Gandhi Infotech Park"));
        assertTrue(text(R.id.tv_fare), text(R.id.tv_fare).matches("₹ [0-9]+\\.[0-9]+"));
        host.click(R.id.tv_submit);
        assertEquals("Booking created. The OTP has been sent to the rider.", host.toast());
        State.Booking b = newest();
        // Status 0 with type D: the booking exists but waits for the rider's OTP, and is marked as
        // made by the driver.
        assertEquals(0, b.status);
        assertEquals("D", b.booking_user_type);
        assertEquals("9822012345", host.server.state().rider(b.rider_id).phone);
        assertTrue(b.drop_address.startsWith("Rajiv Gandhi Infotech Park"));

        // 121 seconds pass before the resend tap, so resend must work after just over two minutes.
        host.advance(121000);
        host.click(R.id.tv_resendOtp);
        assertEquals("OTP has been sent to the rider again.", host.toast());
        ((OtpView) host.view(R.id.otpView)).setOTP(b.otp);
        host.click(R.id.tv_submit);
        assertEquals("OTP verified.", host.toast());
        // Verifying the OTP moves the booking to status 3, the status the Start Loading label
        // stands for.
        assertEquals(3, b.status);
        assertEquals("Start Loading", text(R.id.tv_start_trip));
    }

    @Test
    public void typingOnKeepsTheDropSuggestionsShown() {
        TripStart.resume(host, STATION_LAT, STATION_LNG);
        host.click(R.id.tv_book_taxi);
        AutoCompleteTextView auto = host.view(R.id.auto_user_address);
        auto.setText("Hinj");
        host.advance(1000);
        host.waitFor(() -> auto.getAdapter().getCount() > 0);
        auto.showDropDown();
        host.settle();
        // Each time the list changes, the rows the dropdown now offers.
        final List<Integer> rows = new ArrayList<>();
        // The observer records the row count at every change after the first list appears. A list
        // that briefly empties while the query narrows leaves a 0 in rows, even if the final list
        // is full.
        auto.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rows.add(auto.getAdapter().getCount());
            }
        });
        auto.setText("Hinje");
        host.advance(1000);
        assertTrue(auto.isPopupShowing());
        assertFalse("the suggestions emptied while the user typed on: " + rows, rows.contains(0));
        // Hinje narrows the suggestions to a single row.
        assertEquals(1, auto.getAdapter().getCount());
    }

    @Test
    public void aFreeSeatOfASharingTaxiBooksAWalkInRider() {
        // An existing sharing booking at status 3 holds seat 1, so the taxi is partly taken and
        // the walk-in rider must get other seats.
        State.Booking rider = TripStart.booking(host, driver, 3, STATION_LAT, STATION_LNG, 18.5913, 73.7389);
        rider.booking_running_type = "S";
        rider.seat_no = "1";
        TripStart.resume(host, STATION_LAT, STATION_LNG);
        // Back leaves the resumed trip screen; the second row of the list that follows opens the
        // form for a free seat.
        host.current().onBackPressed();
        host.settle();

        ((RecyclerView) host.view(R.id.recycler_view)).getChildAt(1).performClick();
        host.settle();
        fillIn("9822054321", "Magar");
        String oneSeat = text(R.id.tv_fare);
        // A second seat is tapped and submit follows before its fare is back: nothing is booked
        // on the one-seat quote, the two-seat fare shows, and the next tap books it.
        ((RecyclerView) host.view(R.id.rv_seats)).getChildAt(2).performClick();
        host.click(R.id.tv_submit);
        // assertSame proves the early submit added no booking.
        assertSame(rider, newest());
        assertNotEquals(oneSeat, text(R.id.tv_fare));
        host.click(R.id.tv_submit);
        assertEquals("Booking created.", host.toast());
        State.Booking b = newest();
        assertEquals("S", b.booking_running_type);
        // The walk-in rider gets seats 2 and 3, while seat 1 stays with the existing rider.
        assertEquals("2,3", b.seat_no);
        // Unlike the individual walk-in booking, this one reaches status 3 with no OTP step.
        assertEquals(3, b.status);
        assertEquals("Booking ID: " + b.booking_id, text(R.id.tv_booking_id));
    }
}
