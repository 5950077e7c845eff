package com.cybozu.kunailite.ui.schedule;

import android.view.View;

/**
 * Forwards any click to the edit fragment's repeat type dialog.
 */
class RepeatTypeClickListener implements View.OnClickListener {
	
	RepeatTypeClickListener(ScheduleEditFragment target) {
		this.target = target;
	}

    final ScheduleEditFragment target;

	@Override
	public void onClick(View v) {
		ScheduleEditFragment.showRepeatTypeDialog(target);
	}
}
