/*
 * Search-screen dialog handler whose click does nothing; the dialog's own button handling still
 * closes it.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

/**
 * 何もしないダイアログ用リスナ。
 */
class NoopDialogListener implements DialogInterface.OnClickListener {

    NoopDialogListener(MailSearchFragment fragment) {
        super();
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
