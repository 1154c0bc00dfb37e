/*
 * Robolectric tests of the side menu's withdraw screen against the server state that AppHost
 * holds. Each test builds a fresh AppHost in setUp and closes it in tearDown. It reaches the home
 * screen through SideMenu.home and opens the withdraw item, then drives the form by view id. It
 * checks both the screen and the withdrawals the server recorded.
 */
package com.driver.ui.main.sidemenu.wallet;

import android.widget.TextView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.sidemenu.SideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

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
    public void withdrawSendsTheAmountToTheBank() {
        State.Driver driver = SideMenu.home(host);
        SideMenu.open(host, R.id.ll_withdraw);
        // The screen starts with a balance of 500, so 600 must be refused and the later 200 leaves
        // 500 - 200 = 300.
        assertEquals("₹ 500.00", text(R.id.tv_wallet));

        host.type(R.id.et_wallet, "600");
        host.click(R.id.tv_next);
        assertTrue(host.text().contains("Withdraw amount can not be greater then wallate amount."));
        host.click(R.id.tv_ok);
        // A fractional amount fails the amount check, and nothing reaches the server.
        host.type(R.id.et_wallet, "100.5");
        host.click(R.id.tv_next);
        assertEquals("Please enter a valid amount", host.error());
        assertTrue(host.server.state().withdrawals().isEmpty());

        // The 200 shortcut fills the amount. After the request, the driver object returned by
        // SideMenu.home shows the debited balance, as does the screen.
        host.click(R.id.tv_200);
        host.click(R.id.tv_next);
        assertEquals("Your withdraw request has been sent.", host.toast());
        assertEquals(200, host.server.state().withdrawals().get(0).amount, 0.001);
        assertEquals(300, driver.wallet_amount, 0.001);
        assertEquals("₹ 300.00", text(R.id.tv_wallet));
    }

    @Test
    public void withdrawNeedsBankDetails() {
        // Clearing the demo driver's bank details before the home screen loads makes the withdraw
        // screen refuse even a valid amount.
        host.server.state().demoDriver().bank_detail = null;
        SideMenu.home(host);
        SideMenu.open(host, R.id.ll_withdraw);
        host.click(R.id.tv_100);
        host.click(R.id.tv_next);
        assertTrue(host.text().contains("Please add bank detail"));
        assertTrue(host.server.state().withdrawals().isEmpty());
    }

    private String text(int id) {
        return host.<TextView>view(id).getText().toString();
    }
}
