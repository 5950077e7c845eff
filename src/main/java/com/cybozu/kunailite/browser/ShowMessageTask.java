package com.cybozu.kunailite.browser;

import android.widget.Toast;

/**
 * Shows a message of the browser as a toast, on the main thread.
 */
class ShowMessageTask implements Runnable {

	private final BrowseActivity activity;
	private final String text;

	ShowMessageTask(BrowseActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}
}
