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
     * Returns null when no name is given or no asset of that name can be read; the views then
     * keep their current typeface.
     */
    public synchronized Typeface getFont(Context context, String fontName) {
        if (context == null || fontName == null || fontName.trim().isEmpty()) {
            return null;
        }
        Typeface typeface = fonts.get(fontName);
        if (typeface != null) {
            return typeface;
        }
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        } catch (RuntimeException e) {
            return null;
        }
        fonts.put(fontName, typeface);
        return typeface;
    }
}
