/*
 * Drives the earnings screen against the test server. It seeds five past trips for the signed-in
 * driver at fixed offsets from now and reads today's totals from the day tab. It then switches to
 * the search tab and narrows a from/to range through the date picker dialogs. pick sets and
 * confirms each dialog, while text and money read the totals back so the searched earnings can be
 * compared with today's.
 */
package com.driver.ui.main.sidemenu.earnings;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.sidemenu.SideMenu;
import com.driver.ui.main.sidemenu.earnings.searchpayout.SearchPayoutTabFragment;
import com.driver.ui.main.sidemenu.earnings.today.DayPayoutTabFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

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
    public void todaysEarningsAndPayoutsBetweenTwoDates() {
        State.Driver driver = SideMenu.home(host);
        State state = host.server.state();
        // Zeroing the night and peak percentages makes a trip's fare independent of the hour it is
        // stamped with, so identical routes earn identical amounts whenever the test runs.
        for (State.FareRule rule : state.fareRules()) {
            rule.night_percent = 0;
            rule.peak_percent = 0;
        }
        long now = System.currentTimeMillis() / 1000;
        state.addPastTrip(driver.driver_id, "place_pune_station", "place_kothrud", 5, now);
        state.addPastTrip(driver.driver_id, "place_pune_station", "place_kothrud", 5, now);
        state.addPastTrip(driver.driver_id, "place_swargate", "place_katraj", 6, now);
        // Kept so the search result can be matched by its booking id; the trip ten days ago lies
        // outside every range picked below.
        State.Booking threeDaysAgo = state.addPastTrip(driver.driver_id, "place_pune_station", "place_kothrud", 5, now - 3 * 86400);
        state.addPastTrip(driver.driver_id, "place_pune_station", "place_kothrud", 5, now - 10 * 86400);

        SideMenu.open(host, R.id.ll_earnings);
        View today = SideMenu.fragment(host, DayPayoutTabFragment.class).getView();
        // Three trips are stamped now, but only two are counted: the third, added with 6 where the
        // others pass 5, is left out.
        assertEquals("2", text(today, R.id.tv_total_bookig));
        double todayEarned = money(text(today, R.id.tv_total_comm));
        assertTrue(todayEarned > 0);

        ((TabLayout) host.view(R.id.tab_layout)).getTabAt(1).select();
        // Lets the tab change finish before the search fragment's view is looked up.
        host.frames(600);
        View history = SideMenu.fragment(host, SearchPayoutTabFragment.class).getView();
        history.findViewById(R.id.cv_to_date).performClick();
        // Choosing today as the to-date before any from-date is set must not raise the
        // invalid-dates message.
        pick(0);
        assertFalse(host.text().contains("Invalid dates"));
        history.findViewById(R.id.cv_from_date).performClick();
        pick(5);
        history.findViewById(R.id.cv_to_date).performClick();
        // The range runs from five days ago to one day ago. It holds the trip from three days ago
        // but neither today's trips nor the ten-day-old one, so one booking is found.
        pick(1);
        assertEquals("1", text(history, R.id.tv_total_bookig));
        // With surcharges zeroed, the one matching trip earns the same as each of today's two
        // identical trips, so the total is today's divided by 2, e.g. 180.00 today gives 90.00.
        assertEquals(todayEarned / 2, money(text(history, R.id.tv_total_comm)), 0.001);
        assertTrue(host.text(history).contains("Booking ID: " + threeDaysAgo.booking_id));

        history.findViewById(R.id.cv_to_date).performClick();
        // A to-date six days ago falls before the five-days-ago from-date, so the message appears
        // and the earlier one-booking result stays on screen.
        pick(6);
        assertTrue(host.text().contains("Invalid dates"));
        assertEquals("1", text(history, R.id.tv_total_bookig));
    }

    /** Sets the shown date picker to that many days ago and taps OK. */
    private void pick(int daysAgo) {
        // Lets the dialog opened by the caller's click appear before it is fetched as the latest
        // dialog.
        host.settle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year when needed, e.g. five days back from the 3rd
        // lands in the previous month; the month handed to updateDate is Calendar's zero-based
        // one.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static double money(String text) {
        // Keeps only digits and dots, so "₹ 1,234.50" parses as 1234.5; text with no digits leaves
        // nothing to parse and throws NumberFormatException.
        return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
    }
}
