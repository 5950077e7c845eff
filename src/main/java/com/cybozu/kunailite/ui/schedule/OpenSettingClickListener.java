/*
 * Click handler on a SchedulePageFragment that passes the fragment's activity and the string
 * naming ScheduleSettingActivity to androidx.core.app.h.d.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class OpenSettingClickListener implements View.OnClickListener {
    final SchedulePageFragment owner;

    OpenSettingClickListener(SchedulePageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        androidx.core.app.h.d(this.owner.getActivity(), "com.cybozu.kunailite.base.ScheduleSettingActivity");
    }
}
