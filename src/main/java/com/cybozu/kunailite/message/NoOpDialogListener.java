/*
 * A dialog button listener that ignores both the click and the owner passed in.
 */
package com.cybozu.kunailite.message;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    NoOpDialogListener(MessageEditFragment owner) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
