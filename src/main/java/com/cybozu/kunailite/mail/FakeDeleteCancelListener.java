/*
 * Negative-button handler of the fake-delete dialog; it cancels the dialog, so no delete task is
 * started.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

/**
 * メール削除ダイアログのCancelボタン用リスナ。
 */
class FakeDeleteCancelListener implements DialogInterface.OnClickListener {

    FakeDeleteCancelListener(DeleteClickListener2 listener) {
        super();
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
