/*
 * Checks the update prompt on the home screen, which compares the app against the store version
 * set in the server state. Version "1.10" with code 10 shows the prompt, and clicking it opens the
 * market link and closes the prompt. Version "0.9.5" with code 0 shows nothing.
 */
package com.driver.ui.main;

import android.content.Intent;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.sidemenu.SideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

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
    public void aNewerStoreVersionPromptsAnUpdate() {
        host.server.state().setPlayStoreVersion("com.driver", "1.10", 10);
        SideMenu.home(host);
        assertTrue(host.text(), host.text().contains("Version v1.10 is available"));

        host.click(R.id.tv_update);
        // The last entry in host.external is the intent launched by the update button.
        Intent store = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.driver", store.getDataString());
        // After the click the prompt is gone.
        assertFalse(host.text().contains("is available"));
    }

    @Test
    public void theInstalledOrAnOlderVersionPromptsNothing() {
        // Version "0.9.5" with code 0 must not count as newer.
        host.server.state().setPlayStoreVersion("com.driver", "0.9.5", 0);
        SideMenu.home(host);
        assertFalse(host.text(), host.text().contains("is available"));
    }
}
