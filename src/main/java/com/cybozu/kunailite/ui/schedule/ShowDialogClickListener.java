/*
 * Click handler that shows a new ScheduleSearchDialog through the SchedulePageFragment's child
 * fragment manager, with no tag.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final SchedulePageFragment owner;

    ShowDialogClickListener(SchedulePageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        new ScheduleSearchDialog().show(this.owner.getChildFragmentManager(), null);
    }
}
