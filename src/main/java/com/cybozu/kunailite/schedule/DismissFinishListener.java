/*
 * Finishes TempWakeUpActivity whenever its dialog is dismissed, including by back press, not only
 * through the button.
 */
package com.cybozu.kunailite.schedule;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnDismissListener {

    final TempWakeUpActivity activity;

    DismissFinishListener(TempWakeUpActivity tempWakeUpActivity) {
        this.activity = tempWakeUpActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
