/*
 * Handles a pick in the sync period dialog for SyncSettingFragment. It stores the index in
 * periodIndex, shows the matching label and cancels the dialog, so which must index periodLabels.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class OptionSelectListener implements DialogInterface.OnClickListener {
	
	OptionSelectListener(SyncSettingFragment target) {
		this.target = target;
	}
	
    final SyncSettingFragment target;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.target.periodIndex = which;
		this.target.syncPeriodText.setText(this.target.periodLabels[which]);
		dialog.cancel();
	}

}
