/*
 * Handles a choice in a single-choice dialog. It stores the chosen index in owner.syncPeriodIndex,
 * shows syncPeriodLabels[which] in syncPeriodText, then cancels the dialog.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class ChoiceClickListener3 implements DialogInterface.OnClickListener {
    final WorkFlowSettingFragment owner;

    ChoiceClickListener3(WorkFlowSettingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.syncPeriodIndex = which;
        // which must be a valid index into syncPeriodLabels.
        this.owner.syncPeriodText.setText(this.owner.syncPeriodLabels[which]);
        dialog.cancel();
    }
}
