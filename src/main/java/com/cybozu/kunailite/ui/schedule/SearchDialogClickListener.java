/*
 * Each click opens a new ScheduleSearchDialog, with no tag, in the calendar fragment's child
 * fragment manager.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class SearchDialogClickListener implements View.OnClickListener {
    final ScheduleCalendarFragment owner;

    SearchDialogClickListener(ScheduleCalendarFragment ca) {
        this.owner = ca;
    }

    @Override
    public void onClick(View arg0) {
        new ScheduleSearchDialog().show(owner.getChildFragmentManager(), null);
    }
}
