/*
 * Opens Offers from the side menu on the home map and checks the screen title and its empty-state
 * message.
 */
package com.driver.ui.main.sidemenu;

import com.driver.AppHost;
import com.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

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
    public void offersShowsThatThereAreNone() {
        SideMenu.home(host);
        // SideMenu.open taps the drawer icon, then the item, with frames run after each tap.
        SideMenu.open(host, R.id.ll_offers);
        String text = host.text();
        assertTrue(text, text.startsWith("Offers\n"));
        assertTrue(text.contains("No offers right now"));
    }
}
