/*
 * Dialog button handler for the mail editor that only dismisses the dialog it is attached to.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

/**
 * ダイアログを閉じるリスナ。
 */
class DismissDialogListener2 implements DialogInterface.OnClickListener {

    DismissDialogListener2(MailEditFragment fragment) {
        super();
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
