/*
 * Dialog click listener that ignores every click; the fragment passed in is not kept.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {
    NoopDialogListener(ScheduleSearchFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
