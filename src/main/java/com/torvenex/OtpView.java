package com.torvenex;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.utilities.OTPTextWatcher;

/**
 * Row of four one-digit fields for an OTP; focus moves on as digits are typed and back as they
 * are deleted.
 */
public class OtpView extends LinearLayout {

    /**
     * The arrays, getLastView and setOTP all follow this length.
     */
    private static final int OTP_LENGTH = 4;

    private final EditText[] digits = new EditText[OTP_LENGTH];
    private final OTPTextWatcher[] watchers = new OTPTextWatcher[OTP_LENGTH];

    public OtpView(Context context) {
        super(context);
        init(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 48 dp wide with 5 dp on each side, which makes a row of 4 × 58 = 232 dp.
        int size = dpToPx(48);
        int margin = dpToPx(5);
        for (int i = 0; i < OTP_LENGTH; i++) {
            EditText digit = new EditText(context);
            digit.setGravity(Gravity.CENTER);
            digit.setInputType(InputType.TYPE_CLASS_NUMBER);
            // One character per field; a pasted "1234" keeps only "1".
            digit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            digit.setMaxLines(1);
            // Generated ids let the next-focus links below point at views built in code.
            digit.setId(View.generateViewId());
            LayoutParams params = new LayoutParams(size, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(digit, params);
            digits[i] = digit;
        }
        for (int i = 0; i < OTP_LENGTH; i++) {
            // The watcher moves focus with focusSearch; the explicit neighbours let it find the
            // next field before the row has been laid out.
            if (i > 0) {
                digits[i].setNextFocusLeftId(digits[i - 1].getId());
            }
            if (i < OTP_LENGTH - 1) {
                digits[i].setNextFocusRightId(digits[i + 1].getId());
            }
            watchers[i] = new OTPTextWatcher(digits[i]) {
                @Override
                public EditText getLastView() {
                    return digits[OTP_LENGTH - 1];
                }

                @Override
                public String getEnteredOtp() {
                    return getOTP();
                }
            };
            digits[i].addTextChangedListener(watchers[i]);
        }
    }

    /**
     * Empty fields add nothing, so filling only fields 1 and 3 gives a two-character string; check
     * for length 4 to get a complete OTP.
     */
    public String getOTP() {
        StringBuilder otp = new StringBuilder();
        for (EditText digit : digits) {
            otp.append(digit.getText().toString().trim());
        }
        return otp.toString();
    }

    /**
     * Puts one character in each field; a shorter text leaves the remaining fields empty. Focus
     * stays where it is while the fields are filled.
     */
    public void setOTP(String otp) {
        for (int i = 0; i < OTP_LENGTH; i++) {
            // Removed and re-added around setText, so each field keeps exactly one watcher and
            // filling does not move focus.
            digits[i].removeTextChangedListener(watchers[i]);
            // Characters past the fourth are dropped; a null otp throws.
            digits[i].setText(i < otp.length() ? String.valueOf(otp.charAt(i)) : "");
            digits[i].addTextChangedListener(watchers[i]);
        }
    }

    private int dpToPx(float dp) {
        // Truncated: 5 dp at density 2.625 is 13.125, giving 13 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
