/*
 * Applies a choice from ScheduleEditFragment's repeat-type dialog: it stores the index, refreshes
 * the label and the form, sets repeatCondition, and then closes the dialog.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;

class ChoiceDialogListener2 implements DialogInterface.OnClickListener {
    final ScheduleEditFragment owner;

    ChoiceDialogListener2(ScheduleEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.repeatTypeIndex = which;

        ScheduleEditFragment.updateRepeatTypeText(owner);
        ScheduleEditFragment.applyRepeatType(owner, which);

        // The zero-based position is shifted to a one-based code before lookup, so the first item
        // maps to "1".
        owner.repeatCondition = ScheduleUtil.toRepeatPatternName(String.valueOf(which + 1));
        dialog.dismiss();
    }
}
