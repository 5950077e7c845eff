/*
 * Handles the answer to the call confirmation: the negative button cancels the dialog, the
 * positive one starts a direct ACTION_CALL to the number, and any other button is ignored.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class CallDialogListener implements DialogInterface.OnClickListener {
    final CallClickListener parent;

    CallDialogListener(CallClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.cancel();
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final Intent intent = new Intent(
                "android.intent.action.CALL",
                Uri.parse("tel:" + parent.textView.getText()));
            this.parent.owner.startActivity(intent);
        }
    }
}
