/*
 * Closes the reminder dialog when OK is pressed; onClick only dismisses, and the dialog's dismiss
 * listener does the counting.
 */
package com.cybozu.kunailite.schedule;

import android.content.DialogInterface;

/**
 * OK closes one reminder dialog; DismissListener counts it.
 */
class OkClickListener implements DialogInterface.OnClickListener {

    final ScheduleNotificationActivity activity;

    OkClickListener(ScheduleNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
