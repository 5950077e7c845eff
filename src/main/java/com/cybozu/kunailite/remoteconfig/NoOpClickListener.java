/*
 * Empty click handler, so tapping the button only dismisses the dialog.
 */
package com.cybozu.kunailite.remoteconfig;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
