/*
 * Confirm handler for a swipe delete: it records a usage event, marks the swiped mail as signed
 * and starts DeleteMailsTask with the row position.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

import com.cybozu.kunailite.prefs.MailListUsageLogger;
import com.cybozu.kunailite.mail.model.MailMessage;

class SlideDeleteClickListener implements DialogInterface.OnClickListener {
    final DeleteClickListener outer;

    SlideDeleteClickListener(DeleteClickListener listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MailListUsageLogger.getInstance().record("MailListListSlideDelete", "", this.outer.holder.fragment.getActivity());
        // Row positions count the folder rows plus one more row before the mails. With 2 folders,
        // position 4 marks mailList index 4 - 2 - 1 = 1. A null folderList counts as 0.
        int folderItemLength = this.outer.holder.fragment.folderList == null ? 0 : this.outer.holder.fragment.folderList.size();
        ((MailMessage) this.outer.holder.fragment.mailList.get((this.outer.position - folderItemLength) - 1)).setSigned(true);
        new DeleteMailsTask(this.outer.holder.fragment, this.outer.holder.fragment.getActivity()).execute(new Integer[]{Integer.valueOf(this.outer.position)});
    }
}
