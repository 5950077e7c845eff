/*
 * On click, asks ScheduleCalendarFragment to open its new-event screen for the fragment that owns
 * the calendar adapter.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class SyncClickListener implements View.OnClickListener {
    final CalendarListAdapter adapter;

    SyncClickListener(CalendarListAdapter calendarAdapter) {
        this.adapter = calendarAdapter;
    }

    @Override
    public void onClick(View view) {
        ScheduleCalendarFragment.openNewEventScreen(this.adapter.owner);
    }
}
