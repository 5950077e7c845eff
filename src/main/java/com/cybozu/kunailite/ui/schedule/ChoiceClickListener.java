/*
 * Applies a choice from a sync period dialog to its owning fragment by storing the chosen index
 * and showing that index's label.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {

    MailSyncSettingFragment owner;

    ChoiceClickListener(MailSyncSettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.syncPeriodIndex = which;
        // which must be a valid index into syncPeriodLabels, or the lookup throws.
        owner.syncPeriodText.setText(owner.syncPeriodLabels[which]);
        dialog.cancel();
    }
}
