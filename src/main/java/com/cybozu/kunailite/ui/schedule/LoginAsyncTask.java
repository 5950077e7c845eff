/*
 * Registers a connection in the background for the agreement screen, then updates the fragment
 * with the outcome. doInBackground returns a KunaiException on failure or null on success, and
 * onPostExecute passes that value to handleResult. The base task's error dialog is turned off, so
 * onError shows the exception's own dialog instead. On success, handleResult passes the activity,
 * a class name and a bundle with TRANS_KEY_HIDE_STEP5_TITLE set to h.a, then finishes the
 * activity. On failure it calls onLoginFailed.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;

class LoginAsyncTask extends ActivityTask {
	final AgreementPageFragment owner;

	public LoginAsyncTask(AgreementPageFragment owner, Activity activity) {
		super(activity, true);
		this.owner = owner;
		this.setReportErrors(true);
		this.setShowErrorDialog(false);
	}

	@Override
	protected void onError(KunaiException e) {
		AlertDialog.Builder build = e.buildDialog(owner.getActivity());
		build.show();
	}

	@Override
	protected void handleResult(KunaiException e) {
		super.handleResult(e);
		// Runs after success and failure alike. getActivity() can be null here, so every step that uses it
		// checks first.
		if (owner.passwordEdit != null && owner.getActivity() != null) {
			String login = owner.passwordEdit.getText().toString();
			owner.passwordEdit.setText(androidx.core.app.h.a("kunai_login_info_temp", "password", login, owner.getActivity()));
		}

		if (owner.selfAuthCheckBox != null && owner.getActivity() != null) {
			int checked = androidx.core.app.h.a("kunai_login_info_temp", "isSelfAuth", 1, owner.getActivity());
			if (checked == 1) {
				owner.selfAuthCheckBox.setChecked(true);
			}
		}

		// succeeded is the base task's outcome, set before this point by super.handleResult.
		if (!this.succeeded) {
			owner.onLoginFailed();
		} else if (owner.getActivity() != null) {
			Bundle bundle = new Bundle();
			String key = "com.cybozu.kunailite.KunaiInitActivity";
			bundle.putBoolean("TRANS_KEY_HIDE_STEP5_TITLE", true);
			androidx.core.app.h.a(owner.getActivity(), key, bundle);
			owner.getActivity().finish();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			String host = owner.connectionItem.getParentId();
			// When h.e returns true for the parent id, the task skips registering and returns
			// validation error cbmb_validation_00001 as its result.
			if (!androidx.core.app.h.e(host)) {
				AgreementPageFragment.registerConnection(owner);
			} else {
				KunaiException ke = new KunaiException();
				ke.setCode("cbmb_validation_00001");
				throw ke;
			}
		} catch (KunaiException e) {
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object e) {
		handleResult((KunaiException) e);
	}
}
