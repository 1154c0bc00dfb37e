package com.driver.ui;

import com.driver.AppHost;
import com.driver.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void withoutStoredUserTheLauncherEndsOnLogin() {
        host.launch();
        host.current(LoginActivity.class);
        System.out.println(host.text());
    }
}
