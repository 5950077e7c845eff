/*
 * Dialog button handler for ScheduleEditFragment that ignores its argument and does nothing on
 * click.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {

    EmptyDialogListener(final ScheduleEditFragment outer) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
