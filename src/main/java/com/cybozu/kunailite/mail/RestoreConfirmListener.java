package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

class RestoreConfirmListener implements DialogInterface.OnClickListener {
    
    final MoveConfirmClickListener outer;

    RestoreConfirmListener(MoveConfirmClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored; any click routed to this listener restores the mail.
        this.outer.detailFragment.restoreMail();
    }
}
