package com.cybozu.kunailite.browser;

/**
 * Loads an address in the browser's web view, on the main thread.
 */
class LoadUrlTask implements Runnable {

	private final BrowseActivity activity;
	private final String url;

	LoadUrlTask(BrowseActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		if (!androidx.core.app.h.e(url)) {
			activity.remoteWebView.loadUrl(url);
		}
	}
}
