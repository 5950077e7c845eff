/*
 * Applies the chosen index of a choice dialog to the owning settings fragment, then closes the
 * dialog.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class DialogChoiceListener2 implements DialogInterface.OnClickListener {
    final ScheduleSettingsFragment owner;

    DialogChoiceListener2(ScheduleSettingsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.owner.syncPeriodIndex = which;
        this.owner.syncPeriodText.setText(this.owner.syncPeriodLabels[which]);
        // Labels and values are parallel arrays indexed by which; a non-numeric value makes
        // parseInt throw.
        this.owner.settings.setStartHour(Integer.parseInt(this.owner.syncPeriodValues[this.owner.syncPeriodIndex]));
        dialogInterface.cancel();
    }
}
