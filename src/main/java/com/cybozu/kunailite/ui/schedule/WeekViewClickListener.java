/*
 * Records a week-display usage event for the schedule list and then opens the owner's calendar
 * picker.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleListUsageLogger;

class WeekViewClickListener implements View.OnClickListener {
    final SchedulePageFragment owner;

    WeekViewClickListener(final SchedulePageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        ScheduleListUsageLogger.getInstance().record(
            "ScheduleListWeekDisplay",
            "",
            this.owner.getActivity());

        this.owner.openCalendarPicker();
    }
}
