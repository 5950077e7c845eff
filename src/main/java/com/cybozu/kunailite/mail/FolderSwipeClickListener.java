/*
 * Swipe-menu move handler for one mail row: it closes the menu, marks the row's mail as signed,
 * opens the move dialog and then clears the mark.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

import com.cybozu.kunailite.mail.model.MailMessage;

class FolderSwipeClickListener implements View.OnClickListener {
    final MailItemHolder outer;
    final int position;

    FolderSwipeClickListener(MailItemHolder holder, int position) {
        this.outer = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.outer.swipeMenuLayout.close();
        // Row positions count the folder rows plus one extra row before the mails. With 3 folders,
        // position 5 maps to mailList index 5 - 3 - 1 = 1. A null folderList counts as 0 folders.
        int folderItemLength = this.outer.fragment.folderList == null ? 0 : this.outer.fragment.folderList.size();
        ((MailMessage) this.outer.fragment.mailList.get((this.position - folderItemLength) - 1)).setSigned(true);
        // The signed flag is true only while showMoveDialog collects the selection. It is reset
        // right after.
        this.outer.fragment.showMoveDialog();
        ((MailMessage) this.outer.fragment.mailList.get((this.position - folderItemLength) - 1)).setSigned(false);
    }
}
