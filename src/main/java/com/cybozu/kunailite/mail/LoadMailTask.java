/*
 * Loads the mail named by the edit fragment's masterId on a background thread. On success it hands
 * the loaded mail to applySourceMail, or, when none came back, sets operateType to 0 so the editor
 * treats it as a new mail. Errors are returned as the task result rather than thrown, and error
 * dialogs are switched off with setShowErrorDialog(false).
 */
package com.cybozu.kunailite.mail;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.mail.database.MailStore;

class LoadMailTask extends ActivityTask {

    private final MailEditFragment fragment;

    public LoadMailTask(final MailEditFragment mailEditFragment, final Activity a) {
        super(a, true);
        fragment = mailEditFragment;
        setShowErrorDialog(false);
    }

    @Override
    protected void handleResult(final KunaiException exception) {
        super.handleResult(exception);
        // エラーがない場合
        if (isSucceeded()) {
            // 下書きを開く場合
            if (fragment.sourceMail != null) {
                MailEditFragment.applySourceMail(fragment);
            }
            // 下書き以外を開く場合（新規作成）
            else {
                fragment.operateType = 0;
            }
        }
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        KunaiException ke = null;
        try {
            MailStore store = new MailStore(getContext());
            // The result goes straight into the fragment so that handleResult can test it for null
            // afterwards.
            fragment.sourceMail = store.getMail(fragment.masterId);
        } catch (KunaiException e) {
            ke = e;
        }
        return ke;
    }

    @Override
    protected void onPostExecute(final Object result) {
        handleResult((KunaiException)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
