/*
 * Passes every click on the view it is attached to on to the host's updateTodayItem(); the clicked
 * view is not read.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class PageNavClickListener implements View.OnClickListener {

    final ScheduleCalendarFragment host;

    PageNavClickListener(ScheduleCalendarFragment fragment) {
        host = fragment;
    }

    @Override
    public void onClick(View v) {
        host.updateTodayItem();
    }
}
