/*
 * Caches the two text views of a date header row; the constructor ignores its fragment argument.
 */
package com.cybozu.kunailite.ui.schedule;

import android.widget.TextView;

final class DateViewHolder {

    TextView dateText;
    TextView calendarText;

    DateViewHolder(SchedulePageFragment2 fragment) {
    }

}
