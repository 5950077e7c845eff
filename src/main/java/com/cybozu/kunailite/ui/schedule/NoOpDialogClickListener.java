/*
 * Dialog button listener that ignores the click; the fragment argument is neither stored nor used.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    NoOpDialogClickListener(MailAddressFragment fragment) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
