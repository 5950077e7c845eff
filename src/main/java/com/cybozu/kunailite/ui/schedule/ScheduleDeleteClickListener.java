package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleDetailUsageLogger;

/**
 *  OnClickListener for the delete action of the schedule detail.
 */
class ScheduleDeleteClickListener implements View.OnClickListener {
    /**
     * The schedule detail fragment whose title and delete handling this listener uses.
     */
    final ScheduleDetailFragment owner;


    ScheduleDeleteClickListener(ScheduleDetailFragment fragment) {
        this.owner = fragment;
    }


    @Override
    public void onClick(View v) {
        // Records a usage event for the delete tap, then passes the owner and its current title
        // text to the fragment's static delete handler.
        ScheduleDetailUsageLogger usageLogger = ScheduleDetailUsageLogger.getInstance();
        usageLogger.record("ScheduleDetailDelete", "", this.owner.getActivity());
        ScheduleDetailFragment.onDeleteClicked(this.owner, this.owner.titleView.getText());
    }
}
