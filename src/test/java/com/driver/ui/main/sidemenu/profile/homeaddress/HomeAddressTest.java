/*
 * Checks that the home address is chosen from place predictions. Typing a partial name fills the
 * prediction list, and tapping the first prediction saves it, with its coordinates, on the driver
 * in the test server's state. A toast confirms the save, and the profile row then shows the same
 * full address the server stored.
 */
package com.driver.ui.main.sidemenu.profile.homeaddress;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.sidemenu.SideMenu;
import com.driver.ui.main.sidemenu.profile.ProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeAddressTest {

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
    public void homeAddressIsChosenFromPlacesAutocomplete() {
        State.Driver driver = SideMenu.home(host);
        SideMenu.open(host, R.id.ll_profile);
        host.click(R.id.ll_home);
        SideMenu.fragment(host, HomeAddressFragment.class);

        host.type(R.id.et_address, "Shaniwar");
        final RecyclerView predictions = host.view(R.id.recycler_view);
        // Predictions arrive after the text changes, so the adapter is polled until at least one
        // row exists.
        host.waitFor(() -> predictions.getAdapter().getItemCount() > 0);
        String first = ((TextView) predictions.findViewHolderForAdapterPosition(0).itemView).getText().toString();
        assertTrue(first, first.startsWith("Shaniwar Wada"));

        predictions.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Polls until the tap has reached the server and set the driver's home address.
        host.waitFor(() -> driver.home_address != null);
        host.frames(600);
        assertEquals("Home address updated successfully.", host.toast());
        // The stored coordinates must be the ones belonging to the tapped prediction, to four
        // decimal places.
        assertEquals(18.5195, driver.home_lat, 0.0001);
        assertEquals(73.8553, driver.home_lng, 0.0001);
        SideMenu.fragment(host, ProfileFragment.class);
        String home = host.<TextView>view(R.id.tv_home).getText().toString();
        assertTrue(home, home.startsWith("Shaniwar Wada"));
        // The profile row must equal the fulladdress member of the stored JSON address.
        assertEquals(home, driver.home_address.get("fulladdress").getAsString());
    }
}
