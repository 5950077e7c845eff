/*
 * Dialog button listener that does nothing on click and ignores the fragment passed to its
 * constructor.
 */
package com.cybozu.kunailite.message;

import android.content.DialogInterface;

class MessageNoopDialogListener implements DialogInterface.OnClickListener {

    MessageNoopDialogListener(MessageDetailFragment messageDetailFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-ops
    }
}
