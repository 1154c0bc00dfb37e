/*
 * Exercises the my-trips screen with twelve completed and two cancelled trips seeded for the
 * driver. The completed tab is paged through, including one page request that fails and is then
 * retried. The cancelled tab is checked for who cancelled and for a zero receipt. Finally, the
 * newest completed row is opened and its fare is compared with the receipt. waitFor polls adapter
 * counts because rows appear only after each page loads.
 */
package com.driver.ui.main.sidemenu.my_trips;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.driver.ui.main.sidemenu.SideMenu;
import com.driver.ui.main.sidemenu.my_trips.cancelled.CancelledTabFragment;
import com.driver.ui.main.sidemenu.my_trips.completed.CompletedTabFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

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
    public void completedAndCancelledTripsPageInAndATripOpensItsReceipt() {
        State.Driver driver = SideMenu.home(host);
        State state = host.server.state();
        long now = System.currentTimeMillis() / 1000;
        State.Booking oldest = null;
        State.Booking newest = null;
        // Counting down from 12 stamps trips 12 hours ago through 1 hour ago, so the first one
        // added is the oldest and the last one left in newest is an hour old.
        for (int i = 12; i >= 1; i--) {
            newest = state.addPastTrip(driver.driver_id, "place_pune_station", "place_kothrud", 5, now - i * 3600);
            if (oldest == null) oldest = newest;
        }
        // These two are the newest bookings of all, 30 and 15 minutes old; the cancelled tab later
        // labels them cancelled by rider and by driver respectively.
        State.Booking byRider = state.addPastTrip(driver.driver_id, "place_swargate", "place_katraj", 6, now - 1800);
        State.Booking byDriver = state.addPastTrip(driver.driver_id, "place_magarpatta", "place_hinjewadi", 7, now - 900);

        SideMenu.open(host, R.id.ll_my_trips);
        final RecyclerView completed = SideMenu.fragment(host, CompletedTabFragment.class).getView().findViewById(R.id.recycler_view);
        // The first page holds 10 of the 12 completed trips, newest first.
        host.waitFor(() -> completed.getAdapter().getItemCount() == 10);
        String firstPage = host.text(completed);
        assertTrue(firstPage, firstPage.contains("Booking ID - " + newest.booking_id));
        // The cancelled bookings are newer than every completed trip, yet they must not appear in
        // the completed list.
        assertFalse(firstPage.contains("Booking ID - " + byRider.booking_id));

        // Points the server URL at an address that cannot be reached, so the next-page request
        // made by scrolling to the last loaded row fails. The real URL is restored before the
        // retry.
        System.setProperty("driver.server.url", "http://127.0.0.1:1");
        completed.scrollToPosition(9);
        host.frames(600);
        System.setProperty("driver.server.url", host.server.baseUrl());
        assertEquals("Unable to reach the server. Please check your internet connection.", host.error());
        // Scrolling back and then down again asks for the second page once more, this time from
        // the reachable server, bringing the count to 12.
        completed.scrollToPosition(8);
        host.waitFor(() -> completed.getAdapter().getItemCount() == 12);
        completed.scrollToPosition(11);
        host.settle();
        assertTrue(host.text(completed).contains("Booking ID - " + oldest.booking_id));

        ((TabLayout) host.view(R.id.tab_layout)).getTabAt(1).select();
        host.frames(600);
        final RecyclerView cancelled = SideMenu.fragment(host, CancelledTabFragment.class).getView().findViewById(R.id.recycler_view);
        host.waitFor(() -> cancelled.getAdapter().getItemCount() == 2);
        String cancelledText = host.text(cancelled);
        // The newline after the id stops an id such as 4 from matching inside 41. The
        // driver-cancelled booking is the newer one, so it comes first.
        assertTrue(cancelledText, cancelledText.contains("Booking ID - " + byDriver.booking_id + "\n") && cancelledText.contains("Cancelled by driver"));
        cancelled.scrollToPosition(1);
        host.settle();
        cancelledText = host.text(cancelled);
        assertTrue(cancelledText, cancelledText.contains("Booking ID - " + byRider.booking_id + "\n") && cancelledText.contains("Cancelled by rider"));
        // Row 1 is the rider-cancelled booking, and its receipt must show every amount as zero.
        cancelled.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.frames(600);
        String cancelledReceipt = host.text(SideMenu.fragment(host, TripDetailsFragment.class).getView());
        assertTrue(cancelledReceipt, cancelledReceipt.contains("Total fare\n₹ 0.00\nCancellation fare\n₹ 0.00\nService tax\n- ₹ 0.00\n"
                + "Admin commission\n- ₹ 0.00\nYour earning\n₹ 0.00\n"));
        host.back();

        ((TabLayout) host.view(R.id.tab_layout)).getTabAt(0).select();
        host.frames(600);
        RecyclerView completedAgain = SideMenu.fragment(host, CompletedTabFragment.class).getView().findViewById(R.id.recycler_view);
        completedAgain.scrollToPosition(0);
        host.settle();
        // Row 0 is the newest completed trip. Its fare text is read before opening it so the
        // receipt's Total fare line can be compared with the same string.
        String rowFare = ((TextView) completedAgain.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_fare_price)).getText().toString();
        completedAgain.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.frames(600);
        TripDetailsFragment receipt = SideMenu.fragment(host, TripDetailsFragment.class);
        String text = host.text(receipt.getView());
        assertTrue(text, text.contains("Booking ID-" + newest.booking_id));
        assertTrue(text.contains(newest.pickup_address));
        assertTrue(text.contains(newest.drop_address));
        assertTrue(text.contains("Total fare\n" + rowFare + "\n"));
    }
}
