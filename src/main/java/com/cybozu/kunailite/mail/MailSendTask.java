/*
 * Sends, replies to or forwards the mail being edited, in the background, depending on the
 * fragment's sendMode. A mail opened from the pending list is not sent; instead it is returned to
 * the caller as a RESULT_OK intent extra and the screen closes. Otherwise MailSyncManager performs
 * the action, and any KunaiException is returned as the task result rather than thrown.
 * onPostExecute passes that result to handleResult, which closes the screen on success, while
 * onError stores the mail as a pending action of the matching type.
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
import com.cybozu.kunailite.mail.type.MailAction;

class MailSendTask extends ManagedTask {

	/**
	 * This is the editing fragment; its mail contents, sendMode, fromAddress and operateType are
	 * read on both the background path and the error path.
	 */
	final MailEditFragment fragment;

	public MailSendTask(MailEditFragment fragment, Activity activity) {
		super(activity);
		this.fragment = fragment;
		// Errors are saved as pending actions by onError instead of being shown. Results go through
		// the handleResult override, which onPostExecute calls.
		setShowErrorDialog(false);
	}

	@Override
	protected void onError(KunaiException e) {
		// A fresh MailMessage is built from the fragment's current fields. It is masked for every
		// action except SENDDRAFT, which unmasks it below.
		MailMessage mail = MailEditFragment.createMailMessage(fragment);
		mail.setMasked(true);
		// A sendMode that matches none of the five actions stores nothing.
		if (fragment.sendMode == MailAction.SEND) {
			fragment.openPending(ActionType.MailSend, mail, AppType.MAIL,
					fragment.fromAddress, fragment.operateType);
		} else if (fragment.sendMode == MailAction.SENDDRAFT) {
			mail.setMasked(false);
			fragment.openPending(ActionType.MailSendDraft, mail, AppType.MAIL,
					fragment.fromAddress, fragment.operateType);
		} else if (fragment.sendMode == MailAction.REPLY) {
			fragment.openPending(ActionType.MailReply, mail, AppType.MAIL,
					fragment.fromAddress, fragment.operateType);
		} else if (fragment.sendMode == MailAction.REPLYALL) {
			fragment.openPending(ActionType.MailReplyAll, mail, AppType.MAIL,
					fragment.fromAddress, fragment.operateType);
		} else if (fragment.sendMode == MailAction.FROWARD) {
			fragment.openPending(ActionType.MailForward, mail, AppType.MAIL,
					fragment.fromAddress, fragment.operateType);
		}
	}

	@Override
	protected void handleResult(KunaiException e) {
		super.handleResult(e);
		// On success, the editor activity is closed after the base class has handled the result.
		if (this.isSucceeded()) {
			fragment.getActivity().finish();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {

		// For a pending mail, the edited message goes back to the caller under the events_bean key
		// instead of being sent, and null is returned as success.
		if (fragment.fromPendingMail) {
			Intent intent = new Intent();
			intent.putExtra("events_bean", MailEditFragment.createMailMessage(fragment));
			fragment.getActivity().setResult(Activity.RESULT_OK, intent);
			fragment.getActivity().finish();
		} else {
			MailSyncManager taskMgr = new MailSyncManager(this.getContext());
			try {
				if (fragment.sendMode == MailAction.SEND
						|| fragment.sendMode == MailAction.SENDDRAFT) {
					taskMgr.syncMessageBody(MailEditFragment.createMailMessage(fragment),
							fragment.fromAddress);
				} else if ((fragment.sendMode == MailAction.REPLY)) {
					// The boolean passed to syncWithFlag is the only difference between REPLY
					// (false) and REPLYALL (true).
					taskMgr.syncWithFlag(MailEditFragment.createMailMessage(fragment), false,
							fragment.fromAddress);
				} else if ((fragment.sendMode == MailAction.REPLYALL)) {
					taskMgr.syncWithFlag(MailEditFragment.createMailMessage(fragment), true,
							fragment.fromAddress);
				} else if ((fragment.sendMode == MailAction.FROWARD)) {
					taskMgr.syncOne(MailEditFragment.createMailMessage(fragment), fragment.fromAddress);
				}
			} catch (KunaiException e1) {
				// The exception is returned rather than thrown, so onPostExecute receives it as
				// the result.
				return e1;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// result is either null or the KunaiException returned by doInBackground, so this cast
		// cannot fail.
		handleResult((KunaiException) result);
	}
}
