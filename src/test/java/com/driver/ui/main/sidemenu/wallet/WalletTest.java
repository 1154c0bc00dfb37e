/*
 * Tests wallet top-ups. A preset ₹100 top-up opens a payment page in the web view, and following
 * that page's return form credits the wallet only if the test server has marked the order paid. A
 * second test walks the amount checks. topUp loads the page and keeps it in page, and returnUrl
 * builds its address from that page, so returnUrl must follow a topUp call.
 */
package com.driver.ui.main.sidemenu.wallet;

import android.webkit.WebView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.sidemenu.SideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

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
    public void paytmTopUpIsCreditedOnlyOncePaid() {
        State.Driver driver = SideMenu.home(host);
        State state = host.server.state();
        SideMenu.open(host, R.id.ll_wallet);
        assertEquals("₹ 500.00", host.<android.widget.TextView>view(R.id.tv_wallet).getText().toString());

        // This first order is never marked paid, so returning reports it incomplete and leaves the
        // ₹500 balance untouched.
        String unpaid = topUp();
        host.browseTo(R.id.web_view, returnUrl());
        assertTrue(host.text().contains("Payment is not completed."));
        assertFalse(state.topUp(unpaid).paid);
        assertEquals(500, driver.wallet_amount, 0.001);
        host.click(R.id.tv_dismiss_btn);
        assertEquals("₹ 500.00", host.<android.widget.TextView>view(R.id.tv_wallet).getText().toString());

        String paid = topUp();
        // Marking the order paid on the server before returning is what turns the return into a
        // credit of 100, giving 600.
        state.markTopUpPaid(paid);
        host.browseTo(R.id.web_view, returnUrl());
        assertEquals("Wallet recharged successfully.", host.toast());
        assertEquals(600, driver.wallet_amount, 0.001);
        assertEquals("₹ 600.00", host.<android.widget.TextView>view(R.id.tv_wallet).getText().toString());
        assertTrue(state.topUp(paid).credited);
        // Crediting the paid order leaves the earlier unpaid one uncredited.
        assertFalse(state.topUp(unpaid).credited);
    }

    @Test
    public void topUpAmountMustBeGivenAboveZeroAndAtMostTenThousand() {
        SideMenu.home(host);
        SideMenu.open(host, R.id.ll_wallet);
        // An empty amount, zero and anything over 10000, including 10000.5, are each refused with
        // their own message; tv_ok closes the message before the next case.
        String[][] cases = {{"", "Please enter an amount"}, {"0", "Please enter a valid amount"},
                {"10001", "The amount cannot be more than ₹10000"}, {"10000.5", "The amount cannot be more than ₹10000"}};
        for (String[] c : cases) {
            host.type(R.id.et_wallet, c[0]);
            host.click(R.id.tv_next);
            assertTrue(c[0] + ": " + host.text(), host.text().contains(c[1]));
            host.click(R.id.tv_ok);
        }
        host.type(R.id.et_wallet, "10000");
        host.click(R.id.tv_next);
        host.browse(R.id.web_view);
        // 10000 itself passes. Since no refused amount created an order, the first recorded top-up
        // holds it.
        assertEquals(10000, host.server.state().topUps().get(0).amount, 0.001);
    }

    private String page;

    /** Taps ₹100 and Add Money, and lets the Paytm page load; returns its order id. */
    private String topUp() {
        host.click(R.id.tv_100);
        host.click(R.id.tv_next);
        page = host.browse(R.id.web_view);
        // The order id is the text inside the element whose id is order_id, up to the next tag.
        Matcher order = Pattern.compile("id=\"order_id\">([^<]+)<").matcher(page);
        assertTrue(page, order.find());
        assertEquals(100, host.server.state().topUp(order.group(1)).amount, 0.001);
        return order.group(1);
    }

    /** Where the page's "Return to app" button sends its form. */
    private String returnUrl() {
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find());
        WebView webView = host.view(R.id.web_view);
        // The form action may be relative, so it is resolved against the URL the web view last
        // loaded.
        return URI.create(shadowOf(webView).getLastLoadedUrl()).resolve(action.group(1)).toString();
    }
}
