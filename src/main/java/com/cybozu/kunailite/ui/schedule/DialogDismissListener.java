/*
 * Closes the dialog whichever button is pressed; the fragment passed to the constructor is not
 * kept.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    DialogDismissListener(MailAddressFragment mailAddressFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
