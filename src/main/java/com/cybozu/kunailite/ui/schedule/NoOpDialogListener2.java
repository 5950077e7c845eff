/*
 * Dialog button listener whose click does nothing; the constructor does not keep its owner.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class NoOpDialogListener2 implements DialogInterface.OnClickListener {

    NoOpDialogListener2(ScheduleEditFragment owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
