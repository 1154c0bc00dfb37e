/*
 * Tests rating the rider after a trip ends. A booking at status 9 is resumed at its drop point,
 * End Trip completes it, and the fare details lead to the rating form. The stars, a preset review
 * picked from the list and typed text are submitted, then checked on the booking and on the
 * rider's total on the server.
 */
package com.driver.ui.main.booking.trip_details;

import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.booking.TripStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TripDetailsFragmentTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void rateTheRiderFromTheReceipt() {
        State.Driver driver = TripStart.onlineDriver(host);
        State.Booking b = TripStart.booking(host, driver, 9, 18.5286, 73.8743, 18.5913, 73.7389);
        // Resumed at the drop coordinates, where the trip ends.
        TripStart.resume(host, 18.5913, 73.7389);
        host.click(R.id.tv_end_trip);
        assertEquals(5, b.status);

        host.click(R.id.tv_fare_details);
        assertTrue(host.text(), host.text().startsWith("Rate your rider\nRider " + b.rider_id));
        ((RatingBar) host.view(R.id.rider_RatingBar)).setRating(4);
        ((RecyclerView) host.view(R.id.recycler_view)).getChildAt(0).performClick();
        host.type(R.id.et_coment, "Helped with loading");
        host.click(R.id.tv_submit);
        assertEquals("Thank you for your rating.", host.toast());
        assertEquals(4, b.rating, 0);
        // The picked preset comes first, joined to the typed comment by a comma and a space.
        assertEquals("Polite and professional, Helped with loading", b.reviews);
        assertEquals(4, host.server.state().rider(b.rider_id).rating_total, 0);
        assertTrue(host.text(), host.text().contains("Book a Ride"));
    }
}
