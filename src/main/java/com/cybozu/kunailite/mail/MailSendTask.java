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

/**
 * Sends, replies to or forwards the mail from MailEditFragment. On failure it stores the mail as a
 * pending action of the matching type.
 */
class MailSendTask extends ManagedTask {

	final MailEditFragment fragment;

	public MailSendTask(MailEditFragment fragment, Activity activity) {
		super(activity);
		this.fragment = fragment;
		// Results go through the handleResult override, which onPostExecute calls.
		setAutoHandleResult(false);
	}

	@Override
	protected void onError(KunaiException e) {
		// Saved masked for every mode except SENDDRAFT, which clears the mask. Any other sendMode
		// saves nothing.
		MailMessage mail = fragment.getMailFromUI();
		mail.setMasked(true);
		if (fragment.sendMode == MailAction.SEND) {
			fragment.savePendingAction(ActionType.MailSend, mail, AppType.MAIL,
					fragment.fromAddress, fragment.operateType);
		} else if (fragment.sendMode == MailAction.SENDDRAFT) {
			mail.setMasked(false);
			fragment.savePendingAction(ActionType.MailSendDraft, mail, AppType.MAIL,
					fragment.fromAddress, fragment.operateType);
		} else if (fragment.sendMode == MailAction.REPLY) {
			fragment.savePendingAction(ActionType.MailReply, mail, AppType.MAIL,
					fragment.fromAddress, fragment.operateType);
		} else if (fragment.sendMode == MailAction.REPLYALL) {
			fragment.savePendingAction(ActionType.MailReplyAll, mail, AppType.MAIL,
					fragment.fromAddress, fragment.operateType);
		} else if (fragment.sendMode == MailAction.FROWARD) {
			fragment.savePendingAction(ActionType.MailForward, mail, AppType.MAIL,
					fragment.fromAddress, fragment.operateType);
		}
	}

	@Override
	protected void handleResult(KunaiException e) {
		super.handleResult(e);
		// The edit screen closes only after success. On failure it stays open.
		if (this.isSucceeded()) {
			fragment.getActivity().finish();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {

		// A mail opened from a pending action is not sent here. It is handed back to the caller as
		// "events_bean" with RESULT_OK.
		if (fragment.fromPendingMail) {
			Intent intent = new Intent();
			intent.putExtra("events_bean", fragment.getMailFromUI());
			fragment.getActivity().setResult(Activity.RESULT_OK, intent);
			fragment.getActivity().finish();
		} else {
			MailSyncManager taskMgr = new MailSyncManager(this.getActivity());
			try {
				// SEND and SENDDRAFT both use sendMail. Any other mode sends nothing and returns
				// null.
				if (fragment.sendMode == MailAction.SEND
						|| fragment.sendMode == MailAction.SENDDRAFT) {
					taskMgr.sendMail(fragment.getMailFromUI(),
							fragment.fromAddress);
				} else if ((fragment.sendMode == MailAction.REPLY)) {
					taskMgr.replyMail(fragment.getMailFromUI(), false,
							fragment.fromAddress);
				} else if ((fragment.sendMode == MailAction.REPLYALL)) {
					taskMgr.replyMail(fragment.getMailFromUI(), true,
							fragment.fromAddress);
				} else if ((fragment.sendMode == MailAction.FROWARD)) {
					taskMgr.forwardMail(fragment.getMailFromUI(), fragment.fromAddress);
				}
			} catch (KunaiException e1) {
				// Returned rather than thrown so onPostExecute can pass it to handleResult. Null
				// means no exception occurred.
				return e1;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((KunaiException) result);
	}
}
