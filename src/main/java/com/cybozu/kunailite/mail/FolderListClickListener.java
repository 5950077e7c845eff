package com.cybozu.kunailite.mail;

import android.view.View;

/**
 * Leaves move mode in the mail list when the folder list is clicked.
 */
class FolderListClickListener implements View.OnClickListener {
    final MailListFragment outer;

    FolderListClickListener(MailListFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onClick(View v) {
        this.outer.exitMoveMode();
    }
}
