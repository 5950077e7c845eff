/*
 * Dialog button handler that cancels the dialog it belongs to; the listener passed to the
 * constructor is ignored.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(DeleteClickListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
