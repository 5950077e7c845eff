/*
 * Saves the fragment's proxy list through proxyStore in the background, then opens the main
 * activity or closes the screen. A failure comes back as a KunaiException. Because the base dialog
 * is turned off, onError shows that failure with its own OK button.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.app.AlertDialog;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.launcher.LaunchHelper;

class SaveAsyncTask extends ManagedTask {
	final WorkFlowSettingFragment owner;

	public SaveAsyncTask(WorkFlowSettingFragment owner, Activity activity) {
		super(activity);
		this.owner = owner;
		this.setShowErrorDialog(false);
	}

	@Override
	protected void onError(KunaiException e) {
		AlertDialog.Builder builder = e.buildDialog(activity);
		builder.setNegativeButton(activity.getString(android.R.string.ok), new ProxyToastClickListener(this));
		// The flag is set before the dialog appears, so it is already in place when the user
		// responds.
		owner.skipProxyCheck = true;
		builder.show();
	}

	@Override
	protected void handleResult(KunaiException e) {
		super.handleResult(e);
		if (isSucceeded()) {
			// The main activity opens only when the screen was reached from the list while isAppOn
			// is false; every other success just finishes.
			if (owner.isFromList && !owner.isAppOn) {
				LaunchHelper.openMainActivity(owner.getActivity());
			} else {
				owner.getActivity().finish();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			owner.proxyStore.updateProxies(owner.proxyList);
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
