/*
 * Handles the restore button in the mail detail screen: it records a usage event and asks for
 * confirmation in a dialog that names the box the mail goes back to. The positive button goes to
 * RestoreConfirmListener and the negative one to CancelClickListener2.
 */
package com.cybozu.kunailite.mail;

import android.app.AlertDialog;
import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.MailDetailUsageLogger;
import com.cybozu.kunailite.mail.type.MailStatus;

/**
 * メール移動実行用クリックリスナ。
 */
class MoveConfirmClickListener implements View.OnClickListener {

    final MailDetailFragment detailFragment;

    MoveConfirmClickListener(MailDetailFragment fragment) {
        super();
        detailFragment = fragment;
    }

    public void onClick(View view) {
        MailDetailUsageLogger.getInstance().record("MailDetailRestore", "", detailFragment.getActivity());
        // The box name follows mailType: RECEIVED gives the inbox, SENT the sent box and DRAFT the
        // draft box; any other type leaves the name empty, so the message is formatted with an
        // empty string.
        String backBoxName = "";
        if (detailFragment.mailType == MailStatus.RECEIVED) {
            backBoxName = detailFragment.getString(R.string.mail_detail_inbox);
        } else if (detailFragment.mailType == MailStatus.SENT) {
            backBoxName = detailFragment.getString(R.string.mail_detail_send_box);
        } else if (detailFragment.mailType == MailStatus.DRAFT) {
            backBoxName = detailFragment.getString(R.string.mail_detail_draft_box);
        }
        new AlertDialog.Builder(detailFragment.getActivity())
                .setIcon(R.drawable.common_dialog_attention)
                .setTitle(R.string.mail_detail_move_confirm)
                .setMessage(String.format(detailFragment.getString(R.string.mail_detail_move_message), backBoxName))
                .setPositiveButton(detailFragment.getString(R.string.mail_detail_back), new RestoreConfirmListener(this))
                .setNegativeButton(detailFragment.getString(R.string.mail_detail_cancel), new CancelClickListener2(this))
                .create()
                .show();
    }
}
