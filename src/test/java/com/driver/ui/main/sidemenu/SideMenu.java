package com.driver.ui.main.sidemenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.MainActivity;

import standin.server.State;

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
        host.frames(600);
        host.click(item);
        host.frames(600);
    }

    /** The shown fragment of this type, searched through the child fragments too. */
    public static <T extends Fragment> T fragment(AppHost host, Class<T> type) {
        T found = find(host.current(MainActivity.class).getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " on: " + host.text());
        }
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
