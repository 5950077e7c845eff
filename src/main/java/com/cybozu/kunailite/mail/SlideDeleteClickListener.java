package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

import com.cybozu.kunailite.prefs.MailListUsageLogger;
import com.cybozu.kunailite.mail.model.MailMessage;

/**
 * Positive button of the swipe delete confirmation.
 */
class SlideDeleteClickListener implements DialogInterface.OnClickListener {
    final DeleteClickListener outer;

    SlideDeleteClickListener(DeleteClickListener listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MailListUsageLogger.getInstance().log("MailListListSlideDelete", "", this.outer.outer.listFragment.f());
        // The mail index skips the folder rows and one more row. With 2 folders, position 4 maps
        // to mailList index 1.
        int folderItemLength = this.outer.outer.listFragment.folderList == null ? 0 : this.outer.outer.listFragment.folderList.size();
        ((MailMessage) this.outer.outer.listFragment.mailList.get((this.outer.position - folderItemLength) - 1)).setSigned(true);
        // The delete task gets the raw list position, not the mailList index.
        new DeleteMailsTask(this.outer.outer.listFragment, this.outer.outer.listFragment.f()).execute(new Integer[]{Integer.valueOf(this.outer.position)});
    }
}
