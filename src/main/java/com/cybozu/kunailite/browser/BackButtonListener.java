package com.cybozu.kunailite.browser;

import android.view.View;

/**
 * The browser's back button: the same as the device's back key.
 */
class BackButtonListener implements View.OnClickListener {

	private final BrowseActivity activity;

	BackButtonListener(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
