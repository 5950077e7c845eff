/*
 * Dialog button listener that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

/**
 * Dialogを閉じるクリックリスナー.
 */
class LogEmptyDialogListener implements DialogInterface.OnClickListener {

    LogEmptyDialogListener(LoggerSettingFragment foregroundContext) {
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
    }

}
