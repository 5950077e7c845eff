/*
 * Handles a click on the add icon. It logs the add-schedule usage event, then passes the activity
 * and the page's start date to h.b, formatted as a date with the weekday.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleListUsageLogger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

class AddScheduleClickListener implements View.OnClickListener {
    private final SchedulePageFragment owner;

    AddScheduleClickListener(SchedulePageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ScheduleListUsageLogger.getInstance().record("ScheduleListAddByIcon", "", owner.getActivity());
        // startDate is given in milliseconds. The pattern yyyy/MM/dd(E) appends the day of the
        // week in parentheses.
        androidx.core.app.h.b(owner.getActivity(), KunaiCommonUtil.formatDateMillis(owner.startDate, "yyyy/MM/dd(E)"));
    }
}
