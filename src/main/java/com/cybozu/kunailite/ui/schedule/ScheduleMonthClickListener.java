/*
 * On each click, records a ScheduleListMonthDisplay usage entry for the host's activity, then
 * calls the host's allowsBackNavigation(); the clicked view is not read.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ScheduleMonthClickListener implements View.OnClickListener {
    ScheduleCalendarFragment host;

    ScheduleMonthClickListener(ScheduleCalendarFragment fragment) {
        host = fragment;
    }

    @Override
    public void onClick(View v) {
        com.cybozu.kunailite.prefs.ScheduleListUsageLogger.getInstance().record("ScheduleListMonthDisplay", "", host.getActivity());
        host.allowsBackNavigation();
    }
}
