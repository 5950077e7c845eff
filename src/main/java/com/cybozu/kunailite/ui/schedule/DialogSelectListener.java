/*
 * Stores the selected index on the edit fragment, refreshes its month text, keeps the index as a
 * string as well, and dismisses the dialog.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class DialogSelectListener implements DialogInterface.OnClickListener {
    final ScheduleEditFragment owner;

    DialogSelectListener(ScheduleEditFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.monthIndex = which;
        ScheduleEditFragment.updateMonthText(this.owner);
        this.owner.monthIndexText = String.valueOf(which);
        dialog.dismiss();
    }
}
