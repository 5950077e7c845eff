/*
 * Handles the choice made in the schedule comment popup. Position 0 posts the entered text as a
 * comment through the fragment and logs it, while any other position only logs that the panel was
 * hidden. The popup is dismissed in both cases.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleDetailUsageLogger;

/**
 * Creates a comment on an event record.
 */
class CommentInputListener implements
        OnItemSelectedListener {

    final ScheduleFollowFragment fragment;

    CommentInputListener(ScheduleFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(View view, int position,
            CharSequence itemString) {
        if (position == 0) {
            // The item text is posted before the usage event is recorded.
            ScheduleFollowFragment.postFollow(this.fragment, itemString.toString());
            ScheduleDetailUsageLogger.getInstance()
                    .record("ScheduleDetailExecuteAddComment", "",
                            this.fragment.getActivity());
        } else {
            ScheduleDetailUsageLogger.getInstance()
                    .record("ScheduleDetailCommentPanelHide", "",
                            this.fragment.getActivity());

        }
        this.fragment.dismissPopup();
    }
}
