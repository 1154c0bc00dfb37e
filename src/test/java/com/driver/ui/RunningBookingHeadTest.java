/*
 * Checks the floating overlay head that the app adds when an online driver leaves it in the
 * background. head() scans the shadow window manager for a view of overlay type,
 * waitingNotification() reads notification 102, and tap() sends a down and up pair to a view. One
 * test shows that tapping the head brings back the same MainActivity and removes both the head and
 * the notification. The other shows neither appears while offline, and only the notification
 * appears when overlays are not permitted.
 */
package com.driver.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.driver.AppHost;
import com.driver.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunningBookingHeadTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.toHomeMap("demo.driver@example.com", "demo@123");
    }

    @After
    public void tearDown() {
        // The overlay permission is set through a static shadow call, so it is turned back off
        // after every test.
        ShadowSettings.setCanDrawOverlays(false);
        host.close();
    }

    /**
     * Returns the first overlay-type view, or null when there is none; the tests treat null as no
     * head shown.
     */
    private View head() {
        WindowManager windowManager = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    private Notification waitingNotification() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
    }

    private void tap(View view) {
        // Down and up at the same point inside the view, 50 ms apart and with no move between
        // them, so the view sees a tap; settle() then lets the posted work run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        host.settle();
    }

    @Test
    public void anOnlineDriverInTheBackgroundGetsTheHeadWhichBringsTheAppBack() {
        // The permission is granted before going online, so the head can be drawn.
        ShadowSettings.setCanDrawOverlays(true);
        host.goOnline();
        MainActivity main = host.current(MainActivity.class);

        host.pressHome();

        View head = head();
        assertNotNull(head);
        assertEquals("Waiting for new request", waitingNotification().extras.getString(Notification.EXTRA_TEXT));

        tap(head);

        // Equality with the earlier instance shows the existing activity is brought back, not a
        // new one.
        assertEquals(main, host.current(MainActivity.class));
        assertNull(head());
        assertNull(waitingNotification());
    }

    @Test
    public void noHeadWhileOfflineOrWithoutTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        // Offline with the permission granted: no head and no notification; launch() brings the
        // app back for the next case.
        host.pressHome();
        assertNull(head());
        assertNull(waitingNotification());
        host.launch();

        ShadowSettings.setCanDrawOverlays(false);
        // Online without the permission: the notification is still posted, but the head is not.
        host.goOnline();
        host.pressHome();
        assertNull(head());
        assertNotNull(waitingNotification());
    }
}
