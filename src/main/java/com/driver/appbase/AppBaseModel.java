package com.driver.appbase;

import com.obvavo.retrofitwrapper.BaseModel;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The app's base class for models, with the text helpers the models use to format their values
 * for display.
 */
public class AppBaseModel extends BaseModel {

    /**
     * Two decimals, rounded half up: 2.5 gives "2.50", 2.675 gives "2.68", -41 gives "-41.00".
     */
    public String getValidDecimalFormat(float value) {
        // Float.toString gives the shortest text for the float, so 2.675f becomes "2.675" and
        // rounds to "2.68" rather than following its binary value. NaN and Infinity are not
        // numbers to BigDecimal, so they come back as "NaN" and "Infinity".
        return getValidDecimalFormat(Float.toString(value));
    }

    /**
     * Same as the float version for a number in text. Text that is not a number comes back as it
     * is, and null as "".
     */
    public String getValidDecimalFormat(String value) {
        String text = getValidString(value).trim();
        try {
            return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public String getValidString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Minutes as text: 125 gives "02:05 Hr", 45 gives "45 Min".
     */
    public String getValidTimeText(long minutes) {
        long hour = minutes / 60;
        long min = minutes % 60;
        // Hours are not capped: 6000 gives "100:00 Hr".
        return (hour >= 1) ? String.format("%02d:%02d", hour, min) + " Hr" : String.format("%02d", min) + " Min";
    }

    /**
     * The mobile code with a leading "+" and the number after a space, e.g. "+91 9876543210"; just
     * the number when there is no code.
     */
    protected String formatPhone(String mobileCode, String phone) {
        // A null or blank phone gives null, not "", even when a code is given.
        if (phone == null || phone.trim().isEmpty()) {
            return null;
        }
        if (mobileCode == null || mobileCode.trim().isEmpty()) {
            return phone.trim();
        }
        String code = mobileCode.trim();
        return (code.startsWith("+") ? code : "+" + code) + " " + phone.trim();
    }
}
