package com.cybozu.kunailite.mail;

import android.view.View;

/**
 * Opens the move dialog for the shown mail; it is the listener of the move button.
 */
class MoveClickListener implements View.OnClickListener {
    final MailDetailFragment outer;

    MoveClickListener(MailDetailFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onClick(View v) {
        this.outer.showMoveDialog();
    }
}
