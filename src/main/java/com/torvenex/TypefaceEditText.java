/*
 * Sets a font named in XML, the same way the CheckBox does, and reports a delete pressed on an
 * empty field. There are two paths for that report. A hardware key listener checks for delete on
 * an empty field, and a wrapped InputConnection catches a soft-keyboard delete with nothing before
 * the cursor. Both call the same DeleteEmptyListener.
 */
package com.torvenex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.driver.R;
import com.fonts.FontUtils;

public class TypefaceEditText extends EditText {
    /**
     * When null, neither path reports anything.
     */
    private DeleteEmptyListener mDeleteEmptyListener;

    public TypefaceEditText(Context context) {
        super(context);

    }

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt(context, attrs);
    }

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inIt(context, attrs);
    }

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inIt(context, attrs);
    }

    private void inIt(Context context, AttributeSet attrs) {
        if(!isInEditMode()&&attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceEditText);
            String mFontName = typedArray.getString(R.styleable.TypefaceEditText_fonts);
            typedArray.recycle();
            Typeface mTypeface = FontUtils.getInstance().getFont(context, mFontName);
            if(mTypeface!=null){
                setTypeface(mTypeface);
            }
        }
    }



    /**
     * Called when a delete arrives with nothing to remove, for example to move focus to a previous
     * field.
     */
    public interface DeleteEmptyListener {
        void onDeleteEmpty();
    }

    /**
     * Fires on the key-down of the delete key only, and only when the field is empty. Returning
     * false lets the normal key handling go on.
     */
    private void listenForDeleteEmpty() {
        setOnKeyListener(new OnKeyListener() {

            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mDeleteEmptyListener != null) {
                            if (length() == 0) {
                                mDeleteEmptyListener.onDeleteEmpty();
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps every new input connection. The true flag lets the wrapper's target be replaced
        // later.
        return new SoftDeleteInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class SoftDeleteInputConnection extends InputConnectionWrapper {

        public SoftDeleteInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Workaround for backspace
            if (getTextBeforeCursor(1, 0).length() == 0) {
                // An empty result from getTextBeforeCursor(1, 0) means the cursor is at position
                // 0, so this also fires when text follows the cursor.
                if (mDeleteEmptyListener != null) {
                    mDeleteEmptyListener.onDeleteEmpty();
                }
            }
            // The delete is still passed on, so reporting never swallows the edit.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
