/*
 * On click, stops the BrowserFragment's WebView from loading and then calls the fragment's
 * showRefreshButton.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class StopLoadingClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		target.webView.stopLoading();
		target.showRefreshButton();
	}

    final BrowserFragment target;

	StopLoadingClickListener(BrowserFragment target) {
		this.target = target;
	}
}
