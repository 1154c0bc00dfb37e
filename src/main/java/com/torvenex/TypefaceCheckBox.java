/*
 * Applies a font named in XML to a CheckBox. FontUtils looks the name up, and the typeface is set
 * only when one comes back. The lookup is skipped in the layout editor and when no attributes are
 * given, so the one-argument constructor keeps the default typeface.
 */
package com.torvenex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.driver.R;
import com.fonts.FontUtils;

public class TypefaceCheckBox extends CheckBox {
    public TypefaceCheckBox(Context context) {
        super(context);

    }

    public TypefaceCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt(context, attrs);
    }

    public TypefaceCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inIt(context, attrs);
    }

    public TypefaceCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inIt(context, attrs);
    }

    private void inIt(Context context, AttributeSet attrs) {
        if(!isInEditMode()&&attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceCheckBox);
            String mFontName = typedArray.getString(R.styleable.TypefaceCheckBox_fonts);
            // The array is recycled right after reading the name, since the lookup needs only that
            // string.
            typedArray.recycle();
            Typeface mTypeface = FontUtils.getInstance().getFont(context, mFontName);
            // A null typeface leaves the inherited one in place.
            if(mTypeface!=null){
                setTypeface(mTypeface);
            }
        }
    }
}
