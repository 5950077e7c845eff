/*
 * Dialog item handler that stores the picked week index on a ScheduleEditFragment, refreshes its
 * week text and closes the dialog.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class ChoiceClickListener2 implements DialogInterface.OnClickListener {
    final ScheduleEditFragment owner;

    ChoiceClickListener2(ScheduleEditFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the zero-based row the user tapped.
        this.owner.weekIndex = which;
        ScheduleEditFragment.updateWeekText(this.owner);
        this.owner.weekIndexText = String.valueOf(which);
        dialog.dismiss();
    }
}
