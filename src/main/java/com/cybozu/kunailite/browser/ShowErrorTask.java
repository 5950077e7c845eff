package com.cybozu.kunailite.browser;

import android.app.AlertDialog;

/**
 * Shows an error of the browser in a dialog, on the main thread, while the screen is started.
 */
class ShowErrorTask implements Runnable {

	private final BrowseActivity activity;
	private final String text;

	ShowErrorTask(BrowseActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		if (activity.started) {
			new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
		}
	}
}
