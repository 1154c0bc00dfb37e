package com.torvenex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.driver.R;
import com.fonts.FontUtils;

/**
 * TextView that applies the font named by the fonts attribute through FontUtils. Subclasses may
 * override init to handle their attributes instead.
 */
public class TypefaceTextView extends TextView {
    /**
     * No attributes here, so no font is applied.
     */
    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Runs from the constructors, so an override runs before the subclass's own fields are
     * initialised.
     */
    public void init(Context context, AttributeSet attrs) {
        // The layout preview skips the FontUtils lookup.
        if (!isInEditMode() && attrs != null) {
            // The fonts attribute is declared once and shared by the Typeface views, so
            // TypefaceEditText's styleable reads it here too.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceEditText);
            String mFontName = typedArray.getString(R.styleable.TypefaceEditText_fonts);
            // Recycled before the lookup; the array may not be used after this.
            typedArray.recycle();
            Typeface mTypeface = FontUtils.getInstance().getFont(context, mFontName);
            // When no font comes back, the typeface from the theme or XML stays.
            if (mTypeface != null) {
                setTypeface(mTypeface);
            }
        }
    }
}
