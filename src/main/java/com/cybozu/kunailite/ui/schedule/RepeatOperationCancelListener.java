/*
 * Dialog button listener that cancels the dialog, which also fires any cancel listener registered
 * on it, whatever button was pressed.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

/**
 * Dialogでキャンセルボタンをクリックした後の処理
 */
class RepeatOperationCancelListener implements android.content.DialogInterface.OnClickListener {

    RepeatOperationCancelListener(ScheduleDetailFragment dif) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
