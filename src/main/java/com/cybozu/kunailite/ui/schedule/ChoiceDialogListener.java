/*
 * Handles a pick in the sync period dialog. It stores the chosen index on
 * MessageSyncSettingFragment, shows the matching label and cancels the dialog, so which must index
 * periodLabels.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class ChoiceDialogListener implements DialogInterface.OnClickListener {
	
	ChoiceDialogListener(MessageSyncSettingFragment target) {
		this.target = target;
	}
	
    final MessageSyncSettingFragment target;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		target.selectedPeriodIndex = which;
		target.syncPeriodText.setText(target.periodLabels[which]);
		dialog.cancel();
	}

}
