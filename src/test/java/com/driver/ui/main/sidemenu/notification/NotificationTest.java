/*
 * Seeds twelve admin alerts for the signed-in driver and checks that the notification list shows
 * them newest first, ten on the first page, and loads the last two when scrolled to the tenth row.
 */
package com.driver.ui.main.sidemenu.notification;

import androidx.recyclerview.widget.RecyclerView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.sidemenu.SideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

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
    public void notificationsListNewestFirstAndPageIn() {
        State.Driver driver = SideMenu.home(host);
        for (int i = 1; i <= 12; i++) {
            host.server.state().sendAdminAlert(driver.driver_id, "Alert " + i, "Message number " + i + ".");
        }
        SideMenu.open(host, R.id.ll_notification);
        final RecyclerView list = host.view(R.id.recycler_view);
        host.waitFor(() -> list.getAdapter().getItemCount() == 10);
        String first = host.text(list);
        // Alert 12 was sent last, so it must head the list.
        assertTrue(first, first.startsWith("Alert 12\nMessage number 12.\n"));

        list.scrollToPosition(9);
        host.waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        host.settle();
        // The trailing newline keeps "Alert 1" from matching Alert 10, 11 or 12, so this finds the
        // oldest alert itself.
        assertTrue(host.text(list).contains("Alert 1\nMessage number 1.\n"));
    }
}
