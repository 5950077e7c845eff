/*
 * Button handler for the wake-up dialog. It dismisses the dialog and finishes TempWakeUpActivity,
 * so no empty activity stays behind.
 */
package com.cybozu.kunailite.schedule;

import android.content.DialogInterface;

class ClickFinishListener implements DialogInterface.OnClickListener {

    final TempWakeUpActivity activity;

    ClickFinishListener(TempWakeUpActivity tempWakeUpActivity) {
        this.activity = tempWakeUpActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
