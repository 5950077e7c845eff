/*
 * Dialog button handler that dismisses its dialog; the reply listener passed to the constructor is
 * not kept.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(ReplyClickListener host) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
