/*
 * Click handler for the join/leave control on a schedule detail page: it logs a usage event and
 * then passes the shown title to the fragment's join/leave routine.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleDetailUsageLogger;

class AttendClickListener implements View.OnClickListener {
    final ScheduleDetailFragment owner;

    AttendClickListener(ScheduleDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        String value = "";

        // Own events and already joined events log a leave, and all others log an attend.
        if (owner.isSelfEvent || owner.isJoined) {
            value = "ScheduleDetailLeave";
        } else {
            value = "ScheduleDetailAttend";
        }
        ScheduleDetailUsageLogger.getInstance().record(value, "", owner.getActivity());
        ScheduleDetailFragment.onJoinLeaveClicked(owner, owner.titleView.getText());
    }
}
