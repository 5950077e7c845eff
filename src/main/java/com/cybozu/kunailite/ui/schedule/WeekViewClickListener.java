package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleListUsageLogger;

/**
 * Logs the week-display tap with an empty label, then delegates to the owner.
 */
class WeekViewClickListener implements View.OnClickListener {
    final SchedulePageFragment owner;

    WeekViewClickListener(final SchedulePageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        ScheduleListUsageLogger.getInstance().trackEvent(
            "ScheduleListWeekDisplay",
            "",
            this.owner.f());

        SchedulePageFragment.access$1100(this.owner);
    }
}
