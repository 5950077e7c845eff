/*
 * Negative-button handler for the delete confirmation dialog; clicking it cancels the dialog and
 * nothing else runs.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

/**
 * メール削除ダイアログのNoボタン用リスナ。
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {

    DeleteCancelListener(DeleteClickListener2 listener) {
        super();
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
