/*
 * Checks the invites screen: the referral code shown must be the signed-in driver's own, and
 * tapping share must hand the system a chooser wrapping a plain-text send intent that carries the
 * code in two phrasings.
 */
package com.driver.ui.main.sidemenu.invites;

import android.content.Intent;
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
public class InvitesTest {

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
    public void shareSendsTheReferralCodeThroughAChooser() {
        State.Driver driver = SideMenu.home(host);
        SideMenu.open(host, R.id.ll_invites);
        assertEquals(driver.referral_code, host.<TextView>view(R.id.tv_refer_code).getText().toString());

        host.click(R.id.tv_share);
        // The chooser is taken as the last intent the host recorded leaving the app, so any
        // earlier external intents do not matter.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real intent in EXTRA_INTENT; its action, type and text are what
        // the picked app receives.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Referral code " + driver.referral_code));
        assertTrue(text.contains("Use my referral code " + driver.referral_code));
    }
}
