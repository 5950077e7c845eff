/*
 * Dialog button handler that only cancels its dialog; the constructor argument is not kept.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
    
    CancelClickListener2(MoveConfirmClickListener listener) {}

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
