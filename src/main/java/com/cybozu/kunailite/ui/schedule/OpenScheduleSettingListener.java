/*
 * On each click, passes the fragment's activity and the ScheduleSettingActivity class name to a
 * helper.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class OpenScheduleSettingListener implements View.OnClickListener {
    final ScheduleCalendarFragment owner;

    OpenScheduleSettingListener(ScheduleCalendarFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        androidx.core.app.h.d(
                this.owner.getActivity(),
                "com.cybozu.kunailite.base.ScheduleSettingActivity");
    }
}
