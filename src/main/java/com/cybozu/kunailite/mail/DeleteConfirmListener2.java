package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

class DeleteConfirmListener2 implements DialogInterface.OnClickListener {
    
    final MoveConfirmClickListener outer;

    DeleteConfirmListener2(MoveConfirmClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored; any click routed to this listener deletes the mail.
        this.outer.detailFragment.restoreMail();
    }
}
