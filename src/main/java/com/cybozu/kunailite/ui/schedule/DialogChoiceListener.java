/*
 * Stores the tapped item index in the detail fragment's selectedRepeatIndex and leaves the dialog
 * open.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

/**
 * Alert dialog select listener.
 */
class DialogChoiceListener implements DialogInterface.OnClickListener {

    final ScheduleDetailFragment fragment;

    DialogChoiceListener(ScheduleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each tap overwrites the field, so it holds the last index chosen.
        this.fragment.selectedRepeatIndex = which;
    }

}
