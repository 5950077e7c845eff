/*
 * Loads one mail for the detail screen. doInBackground reads the mail for mailId from MailStore
 * and copies it and related flags onto the fragment. handleResult then runs on the UI thread: it
 * shows the mail, or pops the back stack when the mail is missing. The constructor turns error
 * dialogs off.
 */
package com.cybozu.kunailite.mail;

import android.app.Activity;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.mail.database.MailStore;

/**
 * メール詳細情報のロード用タスク。
 */
class MailLoadTask extends ActivityTask {

    final MailDetailFragment fragment;

    /**
     * Set when no mail matches mailId. handleResult then calls getFragmentManager().popBackStack()
     * and returns early, skipping the success steps and the refreshTask reset.
     */
    boolean mailMissing = false;

    public MailLoadTask(MailDetailFragment mailDetailFragment, Activity activity) {
        super(activity, true);
        fragment = mailDetailFragment;
        setShowErrorDialog(false);
    }

    protected void handleResult(KunaiException kunaiexception) {
        super.handleResult(kunaiexception);
        if (mailMissing) {
            fragment.getFragmentManager().popBackStack();
            return;
        }
        // After the mail is shown, a mail that is still unread is submitted with the mail app
        // prefix and its id.
        if (isSucceeded()) {
            fragment.showMail();
            if (fragment.mail != null && !fragment.mail.isRead()) {
                fragment.submit(
                        AppType.MAIL.getPrefix(), fragment.mailId);
            }
        }
        fragment.refreshTask = null;
    }

    protected Object doInBackground(Object[] aobj) {
        KunaiException kunaiexception = null;
        try {
            MailStore mailstore = new MailStore(getContext());
            fragment.mail = mailstore.getMail(fragment.mailId);
            if (fragment.mail == null) {
                mailMissing = true;
            } else {
                fragment.isAttached = mailstore.isTrashUsed();
                // isSyncing becomes true only when the content and its status are both non-null.
                if (fragment.mail.getContent() != null && fragment.mail.getContent().getStatus() != null) {
                    fragment.isSyncing = true;
                } else {
                    fragment.isSyncing = false;
                }
                fragment.canReply = mailstore.isMsDisNotifyAllowed();
                fragment.replyMode = mailstore.getConfirmType();
            }
        } catch (KunaiException e) {
            // A failure partway through leaves the fragment fields already written in place; the
            // exception becomes the task result.
            return e;
        }
        return kunaiexception;
    }

    @Override
    protected void onPostExecute(Object aobj) {
        handleResult((KunaiException) aobj);
    }
}
