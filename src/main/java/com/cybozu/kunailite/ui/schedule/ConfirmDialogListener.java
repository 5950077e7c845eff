/*
 * Answers a confirmation dialog: the negative button (-2) cancels the dialog, the positive button
 * (-1) saves the schedule, and any other button does nothing.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final ScheduleEditFragment owner;

    ConfirmDialogListener(ScheduleEditFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == -2) {
            dialog.cancel();
        } else if (which == -1) {
            this.owner.saveSchedule();
        }

    }
}
