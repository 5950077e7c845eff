/*
 * Moves a trashed mail back to its original box. doInBackground picks a box id from the mail's
 * type and queues a mapping of mailId to that box with MailSyncManager, returning any
 * KunaiException. On success the fragment returns its result; on error a pending MailRestore
 * action is opened with the same box id.
 */
package com.cybozu.kunailite.mail;

import android.app.Activity;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.mail.database.MailSyncManager;
import com.cybozu.kunailite.mail.type.MailStatus;

class MailRestoreTask extends ActivityTask {

    final MailDetailFragment fragment;

    /**
     * Stays empty when mailType is not RECEIVED, SENT or DRAFT, and that empty id is then used
     * both in the mapping and by onError.
     */
    private String boxId = "";

    public MailRestoreTask(MailDetailFragment maildetailfragment, Activity activity) {
        super(activity, true);
        fragment = maildetailfragment;
        setShowErrorDialog(false);
    }

    protected void onError(KunaiException kunaiexception) {
        fragment.openPending(ActionType.MailRestore, fragment.mail, AppType.MAIL, boxId, 0);
    }

    protected void handleResult(KunaiException kunaiexception) {
        super.handleResult(kunaiexception);
        if (isSucceeded()) {
            fragment.returnResult();
        }
    }

    @Override
    protected Object doInBackground(Object[] aobj) {
        KunaiException kunaiexception = null;
        MailSyncManager mailsyncmanager;
        try {
            mailsyncmanager = new MailSyncManager(getContext());
            if (fragment.mailType == MailStatus.RECEIVED) {
                boxId = androidx.core.app.h.b("KUNAI_MAIL_INFO", "CURRENT_MAIL_RECEIVE_BOX_ID", "", fragment.getActivity());
            } else if (fragment.mailType == MailStatus.SENT) {
                boxId = androidx.core.app.h.b("KUNAI_MAIL_INFO", "CURRENT_MAIL_SENT_BOX_ID", "", fragment.getActivity());
            } else if (fragment.mailType == MailStatus.DRAFT) {
                boxId = androidx.core.app.h.b("KUNAI_MAIL_INFO", "CURRENT_MAIL_DRAFT_BOX_ID", "", fragment.getActivity());
            }
            mailsyncmanager.enqueueMapping(fragment.mailId, boxId);
            return kunaiexception;
        } catch (KunaiException e) {
            return e;
        }
    }

    /**
     * Calls the superclass handleResult directly and then checks success itself, which gives the
     * same outcome as this class's handleResult.
     */
    protected void onPostExecute(Object aobj) {
        super.handleResult((KunaiException) aobj);
        if (isSucceeded()) {
            fragment.returnResult();
        }
    }
}
