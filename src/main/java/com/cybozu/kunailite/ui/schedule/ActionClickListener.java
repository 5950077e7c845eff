package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ScheduleDetailFragment owner;
    final String label;
    final long id1;
    final long id2;
    final boolean flag;

    ActionClickListener(ScheduleDetailFragment fragment, String label, long id1, long id2, boolean flag) {
        owner = fragment;
        this.label = label;
        this.id1 = id1;
        this.id2 = id2;
        this.flag = flag;
    }

    public void onClick(View v) {
        // currentStartDay is read at click time, not when the listener is built, so the start day
        // current at that moment is used.
        ScheduleDetailFragment.openConflictEvent(owner, label, id1, id2, flag, owner.currentStartDay);
    }
}
