/*
 * Handles the delete button in the mail list. It does nothing when no mail is checked, and in move
 * mode the same button opens the move dialog instead. Otherwise it shows one of two confirmation
 * dialogs. A full delete is offered when the list is in the trash box or the folder has no
 * subfolders, and a fake delete otherwise. Each positive button starts DeleteMailsTask through
 * DeleteConfirmListener3 or FakeDeleteConfirmListener, and each negative button only cancels.
 */
package com.cybozu.kunailite.mail;

import android.app.AlertDialog;
import android.view.View;

import com.cybozu.kunailite.R;

/**
 * メール削除ボタン用クリック時のリスナ。
 */
class DeleteClickListener2 implements View.OnClickListener {

    final MailListFragment listFragment;

    DeleteClickListener2(MailListFragment fragment) {
        super();
        listFragment = fragment;
    }

    public void onClick(View view) {
        // hasChecked guards every branch, so without a checked mail neither a delete dialog nor
        // the move dialog appears.
        if (listFragment.hasChecked) {
            if (listFragment.moveMode) {
                listFragment.showMoveDialog();
            } else {
                // ごみ箱の場合は完全削除
                if (listFragment.inTrashBox
                        || !listFragment.hasSubFolders) {
                    // Either condition alone picks this path: in the trash box the delete is
                    // permanent even when subfolders exist.
                    AlertDialog.Builder deleteDetail = new AlertDialog.Builder(
                            listFragment.getActivity())
                            .setIcon(R.drawable.common_dialog_attention)
                            .setTitle(
                                    R.string.mail_detail_delete_confirm)
                            .setMessage(
                                    listFragment.getString(R.string.mail_detail_delete_message))
                            .setPositiveButton(
                                    listFragment.getString(R.string.mail_detail_delete),
                                    new DeleteConfirmListener3(this))
                            .setNegativeButton(
                                    listFragment.getString(R.string.mail_detail_cancel),
                                    new DeleteCancelListener(this));
                    deleteDetail.create().show();
                } else {
                    // サブフォルダがある場合は偽削除
                    AlertDialog.Builder fakeDeleteDetail = new AlertDialog.Builder(
                            listFragment.getActivity())
                            .setIcon(R.drawable.common_dialog_attention)
                            .setTitle(
                                    R.string.mail_detail_fake_delete_confirm)
                            .setMessage(
                                    listFragment
                                            .getString(R.string.mail_detail_fake_delete_message))
                            .setPositiveButton(
                                    listFragment.getString(R.string.mail_detail_fake_delete),
                                    new FakeDeleteConfirmListener(this))
                            .setNegativeButton(
                                    listFragment.getString(R.string.mail_detail_cancel),
                                    new FakeDeleteCancelListener(this));
                    // The fake-delete confirm listener starts the same DeleteMailsTask as the
                    // full-delete path, so only the dialog texts differ between the two branches.
                    fakeDeleteDetail.create().show();
                }
            }
        }
    }
}
