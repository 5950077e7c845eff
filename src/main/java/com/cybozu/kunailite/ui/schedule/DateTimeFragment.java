/*
 * Dialog fragment, retained across configuration changes, with helpers that turn a date string in
 * the yyyy/MM/dd(E) pattern and a time string into one Calendar.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.Calendar;

public class DateTimeFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRetainInstance(true);
        setStyle(0, android.R.style.Theme_Holo_Light);
        super.onCreate(savedInstanceState);
    }

    public Calendar parseDate(String date) {
        Calendar cal = Calendar.getInstance();
        // When h.e returns true for the date, the Calendar keeps the current date and time.
        if (!androidx.core.app.h.e(date)) {
            cal.setTimeInMillis(KunaiCommonUtil.parseDateToMillis(date, "yyyy/MM/dd(E)"));
        }
        return cal;
    }

    // Without a time, the end of the day or the start of the day is used.
    public int[] parseTime(String time, boolean isEnd) {
        if (!androidx.core.app.h.e(time)) {
            // Reads the hour from characters 0 to 1 and the minute from characters 3 to 4, so
            // "09:30" gives {9, 30}; the character at index 2 is never checked, and a string
            // shorter than five characters throws StringIndexOutOfBoundsException.
            return new int[]{Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3, 5))};
        } else if (isEnd) {
            return new int[]{23, 59};
        } else {
            return new int[]{0, 0};
        }
    }

    public Calendar parseDateTime(String date, String time, boolean isEnd) {
        Calendar dateInfo = parseDate(date);
        int[] timeInfo = parseTime(time, isEnd);
        // Keeps the year, month and day from parseDate and replaces only hour and minute; seconds
        // and milliseconds are not reset.
        dateInfo.set(dateInfo.get(Calendar.YEAR), dateInfo.get(Calendar.MONTH), dateInfo.get(Calendar.DATE), timeInfo[0], timeInfo[1]);
        return dateInfo;
    }
}
