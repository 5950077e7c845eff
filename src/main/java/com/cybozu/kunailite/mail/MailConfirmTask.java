/*
 * Background task for a mail's confirm request in the detail screen. doInBackground reads an
 * optional Integer mode and passes true to syncByKey only when that mode is 1. It returns any
 * KunaiException as its result, and onPostExecute hands that result to handleResult. The
 * constructor turns off the built-in error dialog; on error the task instead opens a pending
 * action whose type depends on the mode.
 */
package com.cybozu.kunailite.mail;

import android.app.Activity;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.database.MailSyncManager;

class MailConfirmTask extends ManagedTask {

    final MailDetailFragment fragment;

    /**
     * Mode read from the first execute argument; it stays 0 when none is given, and onError reads
     * it again after the background step.
     */
    private int confirmMode = 0;

    public MailConfirmTask(MailDetailFragment mailDetailFragment, Activity activity) {
        super(activity);
        fragment = mailDetailFragment;
        setShowErrorDialog(false);
    }

    protected void onError(KunaiException kunaiexception) {
        // Mode 1 opens MailConfirmMessage; every other mode opens MailIgnoreConfirmingMessage.
        if (confirmMode == 1) {
            fragment.openPendingSimple(
                    ActionType.MailConfirmMessage, fragment.mail, AppType.MAIL);
            return;
        }
        fragment.openPendingSimple(
                ActionType.MailIgnoreConfirmingMessage, fragment.mail,
                AppType.MAIL);
    }

    /**
     * Hides the confirm button and lays the items out again only on success and only when
     * getActivity() returns non-null.
     */
    protected void handleResult(KunaiException kunaiexception) {
        super.handleResult(kunaiexception);
        if (isSucceeded() && fragment.getActivity() != null) {
            KunaiCommonUtil.setVisibleOrGone(fragment.confirmButton, false);
            fragment.layoutItems();
        }
    }

    protected Object doInBackground(Object[] aobj) {
        KunaiException kunaiexception = null;
        MailSyncManager mailSyncManager;
        try {
            mailSyncManager = new MailSyncManager(getContext());
            if (aobj != null && aobj.length > 0 && aobj[0] != null) {
                confirmMode = ((Integer) aobj[0]).intValue();
            }
            int i = confirmMode;
            boolean flag = false;
            // Only mode 1 maps to true; for example, mode 0 and mode 2 both pass false.
            if (i == 1) {
                flag = true;
            }
            mailSyncManager.syncByKey(fragment.mailId, flag);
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
