/*
 * Positive-button handler of the delete confirmation dialog: it goes through the click listener
 * that built the dialog to the detail fragment and asks it to remove the mail.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteMailClickListener outer;

    DeleteConfirmListener(DeleteMailClickListener listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.outer.outer.removeMail();
    }
}
