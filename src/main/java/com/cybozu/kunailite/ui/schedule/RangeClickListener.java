/*
 * On each click, records a range-and-duration usage event, then asks the free time search fragment
 * to show its time range dialog.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleSearchUsageLogger;

class RangeClickListener implements View.OnClickListener {
    final FreeTimeSearchFragment owner;

    RangeClickListener(FreeTimeSearchFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchRangeAndDuration ", "", this.owner.getActivity());
        FreeTimeSearchFragment.showTimeRangeDialog(this.owner);
    }
}
