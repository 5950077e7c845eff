/*
 * OK-button handler for ErrorDialogTask; it stores nothing, and AlertDialog closes itself after
 * the click.
 */
package com.cybozu.kunailite.common.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(ErrorDialogTask errordialogtask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
