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
            this.fragment.postComment(itemString.toString());
            ScheduleDetailUsageLogger.getInstance()
                    .logEvent("ScheduleDetailExecuteAddComment", "",
                            this.fragment.f());
        } else {
            ScheduleDetailUsageLogger.getInstance()
                    .logEvent("ScheduleDetailCommentPanelHide", "",
                            this.fragment.f());

        }
        // Runs after either choice, so the toolbar is rebuilt both times.
        this.fragment.getItemSpacing();
    }
}
