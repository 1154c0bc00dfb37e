package com.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from assets/fonts once and keeps them, so every view naming the same font shares
 * one Typeface.
 */
public class FontUtils {

    private static FontUtils instance;

    private final Map<String, Typeface> fonts = new HashMap<>();

    private FontUtils() {
    }

    public static synchronized FontUtils getInstance() {
        if (instance == null) {
            instance = new FontUtils();
        }
        return instance;
    }

    /**
     * Returns null when no name is given; the views then keep their current typeface.
     */
    public synchronized Typeface getFont(Context context, String fontName) {
        if (fontName == null) {
            return null;
        }
        // The cache key is the name as given, so different spellings of one file load it twice.
        // The method is synchronized so two threads cannot load the same font at once.
        Typeface typeface = fonts.get(fontName);
        if (typeface == null) {
            // The path is relative to the assets root.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            fonts.put(fontName, typeface);
        }
        return typeface;
    }
}
