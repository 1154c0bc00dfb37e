package com.driver.ui.utilities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Shows a date picker that starts on the date held in the text view's tag (a Calendar), or on
 * today. Expiry dates (onlyFutureDates) can be picked from today on; other dates up to today.
 * The listener gets the picked day at the time of day of the date it started on (so a range picked
 * from two tags of one instant compares by day) and sets the text itself.
 */
public class DatePickerUtil {

    public static void showDatePicker(Context context, TextView textView, boolean onlyFutureDates, final OnDateSelectedListener listener) {
        Calendar today = Calendar.getInstance();
        // Midnight today is the lower bound when only future dates are allowed, so today itself
        // stays selectable.
        setStartOfDay(today);

        Calendar current = today;
        if (textView.getTag() instanceof Calendar) {
            current = (Calendar) textView.getTag();
        }
        final Calendar startDate = current;

        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The clone keeps the start date's time of day and time zone, and leaves the tag's
                // own Calendar unchanged; only the year, month and day are replaced.
                Calendar selected = (Calendar) startDate.clone();
                selected.set(year, month, dayOfMonth);
                listener.onDateSelected(selected);
            }
        }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));

        if (onlyFutureDates) {
            dialog.getDatePicker().setMinDate(today.getTimeInMillis());
        } else {
            Calendar endOfToday = (Calendar) today.clone();
            endOfToday.add(Calendar.DAY_OF_MONTH, 1);
            // The last millisecond of today (the next midnight minus 1 ms) is the upper bound, so
            // today can be picked but tomorrow cannot.
            dialog.getDatePicker().setMaxDate(endOfToday.getTimeInMillis() - 1);
        }
        dialog.show();
    }

    private static void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar);
    }
}
