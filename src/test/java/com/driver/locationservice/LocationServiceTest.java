package com.driver.locationservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.driver.AppHost;
import com.driver.R;
import com.driver.database.tables.TravelRouteTable;
import com.driver.model.TravelRouteModel;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.endtrip.EndTripFragment;
import com.renleto.AddressFetchModel;
import com.renleto.AddressResultReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.PusherServer;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private AppHost host;
    private State state;
    private State.Driver driver;

    @Before
    public void setUp() {
        host = new AppHost();
        state = host.server.state();
        // state and driver are live objects inside the server, not copies, so fields such as
        // driver.latitude show what the app sent without any further fetch.
        driver = state.demoDriver();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failing ones, so each test's host is always
        // closed.
        host.close();
    }

    @Test
    public void positionsOfAStartedTripGoToTheServerPusherAndTheRouteWithTheToll() {
        state.putOnline(driver.driver_id, "I");
        State.Booking trip = state.createRiderBooking(driver.driver_id, 18.3600, 73.8610, "Khed Shivapur village",
                18.3300, 73.8600, "Shivapur", "I", "0");
        // The booking is moved to status 4 before the app starts; the EndTripFragment check below
        // shows this is the status the app resumes as a started trip.
        state.moveBooking(trip.booking_id, 4);

        host.signIn("demo.driver@example.com", "demo@123");
        host.grantLocation();
        host.launch();
        // Dismisses the location-use disclaimer that stops a first launch.
        host.click(R.id.tv_ok);
        String channel = "private-driver-" + driver.driver_id;
        // Waits for the app to subscribe to the driver's private channel before any fix is sent,
        // because the events on that channel are counted later.
        host.waitFor(() -> host.server.pusher().subscribers(channel) > 0);
        // First fix, at the pickup point; it is the first of the five fixes counted below.
        host.moveTo(18.3600, 73.8610);
        MainActivity main = host.current(MainActivity.class);
        assertTrue(main.getMapHandler().getBottomFragment() instanceof EndTripFragment);

        double[][] path = {{18.3560, 73.8607}, {18.3520, 73.8605}, {18.3497, 73.8603}, {18.3460, 73.8602}};
        // Worked count: this first fix plus the four path points gives the 5 route points on the
        // server and the 5 published events. The third path point, at 18.3497, is where the local
        // route records toll id 1.
        for (double[] p : path) host.moveTo(p[0], p[1]);

        assertEquals(18.3460, driver.latitude, 1e-9);
        assertEquals(73.8602, driver.longitude, 1e-9);
        assertEquals(5, trip.travel_route.size());
        assertEquals(1, trip.paid_toll_ids.size());
        assertEquals(1L, (long) trip.paid_toll_ids.get(0));

        List<TravelRouteModel> route = TravelRouteTable.getInstance().getTravelRoute(trip.booking_id);
        // The local table is expected to hold one entry fewer than the server's route: 4 against
        // 5.
        assertEquals(4, route.size());
        assertEquals(18.3497, route.get(2).latitude, 1e-9);
        assertEquals(1, route.get(2).toll_id);
        assertEquals(0, route.get(3).toll_id);

        List<String> published = new ArrayList<>();
        host.waitFor(() -> {
            // waitFor runs this lambda repeatedly, so the list is cleared on each pass; without
            // the clear, events would be counted again on every poll and the size check would
            // overshoot.
            published.clear();
            for (PusherServer.Event e : host.server.pusher().received(channel)) {
                if (e.event.equals("client-driver-location")) published.add(e.data);
            }
            return published.size() == 5;
        });
        // The last event carries the final fix, and 18.3460 is written as 18.346 in the JSON, so
        // the test matches that shorter text.
        assertTrue(published.get(4).contains("\"latitude\":18.346"));

        host.pressHome();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the app goes to the background, notification 102 carries the demo driver's name
        // and the trip state.
        Notification notification = shadowOf(manager).getNotification(102);
        assertEquals("Ravi Kumar", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("On Trip", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aFixReachesTheMapAndIsReverseGeocodedToTheNearestPlace() {
        host.toHomeMap("demo.driver@example.com", "demo@123");
        MainActivity main = host.current(MainActivity.class);
        // toHomeMap leaves the driver at AppHost.PUNE_LAT, so the map's real position must already
        // match it.
        assertEquals(AppHost.PUNE_LAT, main.getMapHandler().getRealCurrentLatLng().latitude, 1e-9);

        // A one-element array lets the anonymous receiver store its result, since a captured local
        // variable cannot be reassigned.
        final AddressFetchModel[] result = new AddressFetchModel[1];
        main.getMapHandler().getGoogleApiClientHelper().fetchCurrentAddress(new AddressResultReceiver(main, new Handler(Looper.getMainLooper())) {
            @Override
            public void onAddressFetch(boolean isSuccess, AddressFetchModel addressFetchModel) {
                result[0] = addressFetchModel;
            }
        });
        // The result arrives through a main-looper Handler, so the test waits for it instead of
        // reading it at once.
        host.waitFor(() -> result[0] != null);

        assertTrue(result[0].isSuccess());
        // The address is passed as the assertion message, so a failure prints what was actually
        // fetched.
        assertTrue(result[0].getAddress(), result[0].getAddress().startsWith("Shaniwar Wada, Shaniwar Wada Road"));
    }
}
