/*
 * Dialog choice handler for AppSettingFragment. It stores the tapped index as selectedIndex, shows
 * periodLabels at that index in periodText, and closes the dialog, so periodLabels must cover
 * every choice offered.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class SyncPeriodClickListener implements DialogInterface.OnClickListener {
    final AppSettingFragment owner;

    SyncPeriodClickListener(AppSettingFragment appSettingFragment) {
        this.owner = appSettingFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.selectedIndex = which;
        this.owner.periodText.setText(this.owner.periodLabels[which]);
        dialog.cancel();
    }
}
