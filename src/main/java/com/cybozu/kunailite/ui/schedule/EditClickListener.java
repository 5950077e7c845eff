/*
 * Edit button handler for a ScheduleDetailFragment: it first records a usage entry, then hands
 * control to the fragment's onEditClicked.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleDetailUsageLogger;

class EditClickListener implements View.OnClickListener {
    final ScheduleDetailFragment owner;

    EditClickListener(ScheduleDetailFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // The usage entry is written before the edit starts, with an empty detail string.
        ScheduleDetailUsageLogger.getInstance().record("ScheduleDetailEdit", "", this.owner.getActivity());
        ScheduleDetailFragment.onEditClicked(this.owner);
    }
}
