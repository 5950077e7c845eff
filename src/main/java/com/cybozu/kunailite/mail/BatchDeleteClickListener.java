/*
 * Starts the mail list's batch-delete mode when the menu is clicked, logging the usage first;
 * clicks while the fragment is already in delete mode are ignored.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

import com.cybozu.kunailite.prefs.MailListUsageLogger;

/**
 * メール一括削除メニュークリックのリスナ
 */
class BatchDeleteClickListener implements View.OnClickListener {

    private final MailListFragment fragment;

    /**
     * コンストラクタ
     * @param mailListFragment メール一覧フレグメントのインスタンス
     */
    BatchDeleteClickListener(final MailListFragment mailListFragment) {
        fragment = mailListFragment;
    }

    @Override
    public void onClick(final View view) {
        // 削除モード中は何もしない
        if (!fragment.deleteMode) {
            // Logged only on the click that actually enters delete mode, never on the ignored
            // ones.
            MailListUsageLogger.getInstance().record("MailListBatchDelete", "", fragment.getActivity());
            fragment.startDeleteMode();
        }
    }

}
