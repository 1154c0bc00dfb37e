/*
 * Tests how a new ride request reaches an online driver and how it ends. riderBooks creates a
 * request on the server and delivers its pushes to the app. ringing reads the ringtone player from
 * a private field to check it plays in a loop, and buttonsOnScreen checks that Reject and Accept
 * can really be seen. Together they cover the request in front and in the background, accept,
 * decline, the 30-second timeout, the rider cancelling before and after accept, expiry and a push
 * missing a field.
 */
package com.driver.ui.main.dialog.pickup_request;

import android.graphics.Rect;
import android.media.MediaPlayer;

import com.driver.AppHost;
import com.driver.R;
import com.driver.database.tables.BookingTable;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;
import com.utilities.MediaplayerHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Map;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookingRequestTest {

    private AppHost host;
    private State state;
    private long driverId;

    @Before
    public void setUp() {
        host = new AppHost();
        state = host.server.state();
        driverId = state.demoDriver().driver_id;
        // Gives every media source a known 3000 ms duration and no preparation delay for
        // Robolectric's shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        host.toHomeMap("demo.driver@example.com", "demo@123");
        host.goOnline();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private State.Booking riderBooks() {
        // The pushes queued for this driver are delivered right after, so the app reacts as it
        // would to a notification.
        State.Booking booking = state.createRiderBooking(driverId, "place_pune_station", "place_pune_airport");
        host.deliverPushes(driverId);
        return booking;
    }

    private boolean ringing() throws ReflectiveOperationException {
        // MediaplayerHandler keeps its player in a private field, read by reflection for isPlaying
        // and isLooping; renaming the field makes this throw.
        Field field = MediaplayerHandler.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(MediaplayerHandler.getInstance(host.app));
        // A null player counts as not ringing.
        return player != null && player.isPlaying() && player.isLooping();
    }

    /** Reject and Accept show on the screen the host draws (320x470 dp), where they can be tapped. */
    private boolean buttonsOnScreen() {
        // getGlobalVisibleRect is false when a view is wholly clipped or off screen, so both
        // buttons must fall inside the drawn area.
        return host.view(R.id.tv_reject).getGlobalVisibleRect(new Rect()) && host.view(R.id.tv_accept).getGlobalVisibleRect(new Rect());
    }

    private boolean requestShown() {
        return host.text().contains("New Ride Request");
    }

    @Test
    public void aRequestInFrontRingsCountsDownAndAcceptingOpensTheTrip() throws Exception {
        State.Booking booking = riderBooks();

        assertTrue(requestShown());
        String screen = host.text();
        assertTrue(screen.contains(booking.pickup_address));
        assertTrue(screen.contains(booking.drop_address));
        assertTrue(screen.contains("30\nSec"));
        assertTrue(ringing());
        assertTrue(buttonsOnScreen());
        host.advance(3000);
        // Starting from 30 seconds, three seconds of advance bring the countdown to 27.
        assertTrue(host.text().contains("27\nSec"));

        host.click(R.id.tv_accept);
        assertEquals("Booking accepted successfully.", host.toast());
        assertFalse(ringing());
        // Accepting sets status 1 and assigns this driver on the server.
        assertEquals(1, state.booking(booking.booking_id).status);
        assertEquals(driverId, state.booking(booking.booking_id).driver_id);
        host.advance(1000);

        MainActivity main = host.current(MainActivity.class);
        assertFalse(requestShown());
        assertTrue(main.getMapHandler().getBottomFragment() instanceof StartTripFragment);
        assertTrue(host.text().contains("Booking ID: " + booking.booking_id));
        // The accepted booking is also saved locally as the running booking.
        assertEquals(booking.booking_id, BookingTable.getInstance().getRunningBooking().getBooking_id());
    }

    @Test
    public void declineTheTimerAndTheRidersCancellationEndTheRequest() throws Exception {
        State.Booking declined = riderBooks();
        host.click(R.id.tv_reject);
        assertEquals("Booking declined.", host.toast());
        assertFalse(requestShown());
        assertFalse(ringing());
        assertTrue(state.booking(declined.booking_id).declined_drivers.contains(driverId));

        State.Booking timedOut = riderBooks();
        // At 29 seconds the 30-second request still shows; two more seconds pass its end, and the
        // server records the timeout as a decline with status -1.
        host.advance(29000);
        assertTrue(requestShown());
        host.advance(2000);
        assertFalse(requestShown());
        assertTrue(state.booking(timedOut.booking_id).declined_drivers.contains(driverId));
        assertEquals(-1, state.booking(timedOut.booking_id).status);

        State.Booking cancelled = riderBooks();
        state.cancelByRider(cancelled.booking_id);
        host.deliverPushes(driverId);
        assertFalse(requestShown());
        assertTrue(host.text().contains("Booking is cancelled by rider."));
        assertFalse(ringing());

        state.createRiderBooking(driverId, "place_pune_station", "place_pune_airport");
        // The push arrives with latitude_from removed and must not open the request screen.
        for (Map<String, String> push : state.takePushes(driverId)) {
            push.remove("latitude_from");
            host.push(push);
        }
        assertFalse(requestShown());
    }

    @Test
    public void aRequestWhileInTheBackgroundOpensThePickupScreen() throws Exception {
        // With the app in the background, the push opens PickUpRequestActivity rather than the
        // in-app request.
        host.pressHome();
        State.Booking booking = riderBooks();

        host.current(PickUpRequestActivity.class);
        assertTrue(host.text().contains(booking.pickup_address));
        assertTrue(ringing());
        assertTrue(buttonsOnScreen());

        host.click(R.id.tv_accept);
        host.advance(1000);

        assertEquals(1, state.booking(booking.booking_id).status);
        MainActivity main = host.current(MainActivity.class);
        assertTrue(main.getMapHandler().getBottomFragment() instanceof StartTripFragment);
        assertTrue(host.text().contains("Booking ID: " + booking.booking_id));
        assertFalse(ringing());
    }

    @Test
    public void theRidersCancellationOrExpiryEndsTheBooking() {
        State.Booking booking = riderBooks();
        host.click(R.id.tv_accept);
        host.advance(1000);
        MainActivity main = host.current(MainActivity.class);

        state.cancelByRider(booking.booking_id);
        host.deliverPushes(driverId);

        assertTrue(host.text().contains("Booking is cancelled by rider."));
        // Cancelling after accept must clear both the in-memory running bookings and the stored
        // running booking.
        assertEquals(0, host.app.getRunningBookings().size());
        assertNull(BookingTable.getInstance().getRunningBooking());
        host.click(R.id.tv_ok);
        // After OK, the main screen's bottom fragment returns to SharingBookingFragment.
        assertTrue(main.getMapHandler().getBottomFragment() instanceof SharingBookingFragment);

        State.Booking expired = riderBooks();
        state.expireBooking(expired.booking_id);
        host.deliverPushes(driverId);
        // Five seconds let the app act on the expiry push before the toast is read.
        host.advance(5000);
        assertEquals("Booking expired", host.toast());
        assertFalse(requestShown());
    }
}
