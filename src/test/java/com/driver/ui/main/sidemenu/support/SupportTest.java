/*
 * Opens the support entry and checks that the screen text starts with its Support title and tells
 * the driver to contact the support team.
 */
package com.driver.ui.main.sidemenu.support;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.sidemenu.SideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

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
    public void supportTellsWhereToGetHelp() {
        SideMenu.home(host);
        SideMenu.open(host, R.id.ll_support);
        String text = host.text();
        assertTrue(text, text.startsWith("Support\n"));
        assertTrue(text.contains("please contact the support team"));
    }
}
