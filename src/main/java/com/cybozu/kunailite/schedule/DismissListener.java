package com.cybozu.kunailite.schedule;

import android.content.DialogInterface;

/**
 * Counts each closed reminder dialog; the screen finishes after the last one.
 */
class DismissListener implements DialogInterface.OnDismissListener {

    final ScheduleNotificationActivity activity;

    DismissListener(ScheduleNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ScheduleNotificationActivity.dialogDismissed(activity);
    }
}
