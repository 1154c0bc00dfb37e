package com.driver.ui.main.sidemenu;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.MainActivity;

import standin.server.State;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Where the side-menu jobs start: the demo driver, logged in with location granted, on the home map in Pune. */
public final class SideMenu {

    private SideMenu() {
    }

    public static State.Driver home(AppHost host) {
        host.toHomeMap("demo.driver@example.com", "demo@123");
        host.current(MainActivity.class);
        return host.server.state().demoDriver();
    }

    /** Opens the drawer from the toolbar and taps the item. */
    public static void open(AppHost host, int item) {
        host.click(R.id.iv_menu_left);
        // 600 ms of frames lets the drawer slide open before the item is tapped and lets the
        // screen settle afterwards.
        host.frames(600);
        host.click(item);
        host.frames(600);
    }

    /** The shown fragment of this type, searched through the child fragments too. */
    public static <T extends Fragment> T fragment(AppHost host, Class<T> type) {
        T found = find(host.current(MainActivity.class).getSupportFragmentManager(), type);
        if (found == null) {
            // Fails with the screen's text, to show what was up instead.
            throw new AssertionError("no " + type.getSimpleName() + " on: " + host.text());
        }
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // Only a visible fragment counts. A hidden one of the same type is searched past.
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            // Depth first: the children of each fragment are searched before its next sibling.
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Waits until this fragment is the top one again, as after its screen's Back or save. */
    public static void back(AppHost host, Class<?> fragment) {
        // Repeats the check until the latest fragment is of this type.
        host.waitFor(() -> fragment.isInstance(host.current(MainActivity.class).getLatestFragment()));
    }

    /** The screen shows this check's message; its OK closes it. */
    public static void showsError(AppHost host, String message) {
        assertTrue(host.text(), host.text().contains(message));
        host.click(R.id.tv_ok);
    }

    /** The drawable resource an image view (a status dot) shows. */
    public static int dot(AppHost host, int id) {
        ImageView dot = host.view(id);
        // The resource id the drawable was made from, to compare with R.drawable ids.
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    /** Whether the URL names an object the stand-in server's S3 store holds. */
    public static boolean stored(AppHost host, String url) {
        String base = host.server.baseUrl();
        // The rest of the URL after the base is the object key, for example "/route_images/7.png".
        return url.startsWith(base) && host.server.state().object(url.substring(base.length())) != null;
    }
}
