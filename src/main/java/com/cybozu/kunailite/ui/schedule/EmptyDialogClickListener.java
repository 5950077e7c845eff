/*
 * Dialog click listener whose onClick takes no action for any dialog or button it receives.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    EmptyDialogClickListener(ScheduleEditFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
