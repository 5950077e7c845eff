/*
 * Handles a tap on reuse. It records a ScheduleDetailReuse usage event with an empty detail, then
 * calls ScheduleDetailFragment.onReuseClicked for the owning fragment.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleDetailUsageLogger;

class ReuseScheduleClickListener implements View.OnClickListener {
    final ScheduleDetailFragment owner;

    ReuseScheduleClickListener(ScheduleDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ScheduleDetailUsageLogger logger = ScheduleDetailUsageLogger.getInstance();
        logger.record("ScheduleDetailReuse", "", this.owner.getActivity());
        ScheduleDetailFragment.onReuseClicked(this.owner);
    }
}
