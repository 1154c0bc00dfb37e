package com.models;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels, from the display metrics of the system resources.
 */
public class DeviceScreenModel {

    private static DeviceScreenModel instance;

    private final DisplayMetrics displayMetrics;

    protected DeviceScreenModel(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DeviceScreenModel getInstance() {
        if (instance == null) {
            instance = new DeviceScreenModel(Resources.getSystem().getDisplayMetrics());
        }
        return instance;
    }

    public DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public int convertDpToPixel(float dp) {
        // The result is rounded. For example, 16dp at density 2.75 gives 44px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * The given fraction of the screen width, e.g. 0.5f for half of it.
     */
    public int getWidth(float fraction) {
        // For example, a width of 1080px and a fraction of 0.8f give 864.
        return Math.round(displayMetrics.widthPixels * fraction);
    }

    /**
     * The given fraction of the screen height, e.g. 0.1f for a tenth of it.
     */
    public int getHeight(float fraction) {
        // For example, a height of 2400px and a fraction of 0.3f give 720.
        return Math.round(displayMetrics.heightPixels * fraction);
    }

    /**
     * The side menu takes 80% of the screen width.
     */
    public int getNavigationViewWidth() {
        return getWidth(0.8f);
    }

    /**
     * The banner atop the profile and document screens takes 30% of the screen height.
     */
    public int getProfileBannerHeight() {
        return getHeight(0.3f);
    }
}
