/*
 * Handles the delete button on the mail detail screen. It records a usage event, picks one of two
 * sets of title, message and button strings, and shows a confirmation dialog. The positive button
 * runs DeleteConfirmListener and the negative button is given a CancelDialogListener.
 */
package com.cybozu.kunailite.mail;

import android.app.AlertDialog;
import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.MailDetailUsageLogger;

class DeleteMailClickListener implements View.OnClickListener {
    final MailDetailFragment outer;

    DeleteMailClickListener(MailDetailFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onClick(View v) {
        MailDetailUsageLogger.getInstance().record("MailDetailDelete", "", this.outer.getActivity());
        int title;
        int message;
        int pBtnLable;
        // The plain delete strings are used when the fragment's isAttached flag is false or the
        // mail is in the trash. Otherwise the fake-delete strings are used.
        if (!this.outer.isAttached || this.outer.isInTrash) {
            title = R.string.mail_detail_delete_confirm;
            message = R.string.mail_detail_delete_message;
            pBtnLable = R.string.mail_detail_delete;
        } else {
            title = R.string.mail_detail_fake_delete_confirm;
            message = R.string.mail_detail_fake_delete_message;
            pBtnLable = R.string.mail_detail_fake_delete;
        }
        new AlertDialog.Builder(this.outer.getActivity()).setIcon(R.drawable.common_dialog_attention).setTitle(title).setMessage(message).setPositiveButton(this.outer.getString(pBtnLable), new DeleteConfirmListener(this)).setNegativeButton(this.outer.getString(R.string.mail_detail_cancel), new CancelDialogListener(this)).create().show();
    }
}
