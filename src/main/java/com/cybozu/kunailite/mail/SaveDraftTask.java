/*
 * Saves the draft being edited in MailEditFragment. In the background it either syncs the built
 * MailMessage through MailSyncManager with the fragment's send mode and from-address, or, when the
 * editor was opened for a pending mail, hands the message back to the calling activity as the
 * "events_bean" extra with RESULT_OK and finishes it. On success the editing activity is finished;
 * onError rebuilds the message and passes it to the fragment's openPendingWithNote, choosing the
 * action type by operateType.
 */
package com.cybozu.kunailite.mail;

import android.app.Activity;
import android.content.Intent;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.mail.database.MailSyncManager;
import com.cybozu.kunailite.mail.model.MailMessage;

class SaveDraftTask extends ManagedTask {

    private final MailEditFragment fragment;

    public SaveDraftTask(final MailEditFragment mailEditFragment, final Activity a) {
        super(a);
        fragment = mailEditFragment;
        setShowErrorDialog(false);
    }

    @Override
    protected void onError(final KunaiException exception) {
        MailMessage mm = MailEditFragment.createMailMessage(fragment);
        // 下書き再編集の場合
        if (2 == fragment.operateType) {
			fragment.openPendingWithNote(ActionType.MailModifyDraft, mm, AppType.MAIL,
	                fragment.fromAddress, fragment.sendMode.getValue(), fragment.operateType);
        } else {
            // Only the save-draft path masks the message; the modify-draft path passes it
            // unchanged.
            mm.setMasked(true);
			fragment.openPendingWithNote(ActionType.MailSaveDraft, mm, AppType.MAIL, fragment.fromAddress, fragment.sendMode.getValue(), fragment.operateType);
        }
    }

    @Override
    protected void handleResult(final KunaiException ke) {
        super.handleResult(ke);

        if (isSucceeded()) {
            fragment.getActivity().finish();
        }
    }

    @Override
    protected Object doInBackground(final Object[] params) {
		KunaiException ke = null;
		// No exception can arise on the pending-mail branch, so ke is returned as null there.
		if (!fragment.fromPendingMail) {
	        MailSyncManager msync = new MailSyncManager(getContext());
            try {
                msync.syncWithAddress(MailEditFragment.createMailMessage(fragment), fragment.sendMode.getValue(), fragment.fromAddress);
            } catch (KunaiException e) {
                ke = e;
            }
        } else {
            // 呼び出し元に編集内容を返す
            Intent intent = new Intent();
            intent.putExtra("events_bean", MailEditFragment.createMailMessage(fragment));
            Activity popup = fragment.getActivity();
            popup.setResult(Activity.RESULT_OK, intent);
            popup.finish();
        }
        return ke;
    }

    @Override
    protected void onPostExecute(final Object result) {
        KunaiException ke = (KunaiException)result;
        handleResult(ke);
    }

}
