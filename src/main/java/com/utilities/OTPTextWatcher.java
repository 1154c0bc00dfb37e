/*
 * Moves focus along a row of OTP digit fields that share one watcher class. Typing a character
 * moves focus right unless this field is the last one. Emptying a field with the cursor at its
 * start moves focus left.
 */
package com.utilities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public abstract class OTPTextWatcher implements TextWatcher {

    private EditText view;
    private EditText et_digit4;

    public OTPTextWatcher(EditText editText) {
        this.view = editText;
    }

    public abstract EditText getLastView();
    public abstract String getEnteredOtp();

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before,int count) {}

    public void afterTextChanged(Editable s) {
        String text = s.toString();

        // Once the combined OTP from the subclass has exactly 4 characters, focus stays where it
        // is.
        if (getEnteredOtp().length() != 4) {
            if (text.length() >= 1 && !(view == getLastView())) {
                if(view!=null)
                    view.focusSearch(View.FOCUS_RIGHT).requestFocus();
            } else if (text.length() <= 0 && view.getSelectionStart() <= 0) {

                try {
                    view.focusSearch(View.FOCUS_LEFT).requestFocus();
                } catch (NullPointerException ex) {
                    // no focusable view to the left
                }
            }
        }
    }
}
