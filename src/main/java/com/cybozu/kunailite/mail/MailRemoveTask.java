/*
 * Deletes the mail shown in the detail screen in the background by passing its id, as a
 * one-element list, to MailSyncManager.syncItems. Any KunaiException is returned as the result and
 * passed to handleResult, which returns to the caller only on success. The constructor turns off
 * the error dialog; on error a pending MailRemove action is opened instead.
 */
package com.cybozu.kunailite.mail;

import android.app.Activity;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.mail.database.MailSyncManager;

import java.util.Collections;

/**
 * メール削除用タスク。
 */
class MailRemoveTask extends ManagedTask {

    final MailDetailFragment fragment;

    public MailRemoveTask(MailDetailFragment mailDetailFragment, Activity activity) {
        super(activity);
        fragment = mailDetailFragment;
        setShowErrorDialog(false);
    }

    protected void onError(KunaiException kunaiexception) {
        fragment.openPendingSimple(ActionType.MailRemove, fragment.mail, AppType.MAIL);
    }

    protected void handleResult(KunaiException kunaiexception) {
        super.handleResult(kunaiexception);
        if (isSucceeded()) {
            fragment.returnResult();
        }
    }

    protected Object doInBackground(Object[] aobj) {
        // Created outside the try, so a failure here is not turned into a task result.
        MailSyncManager mailSyncManager = new MailSyncManager(getContext());
        KunaiException kunaiexception = null;
        try {
            mailSyncManager.syncItems(Collections.singletonList(fragment.mailId));
            return kunaiexception;
        } catch (KunaiException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object aobj) {
        handleResult((KunaiException) aobj);
    }
}
