package com.cybozu.kunailite.browser;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Timer job that raises the soft keyboard for the browser's comment input.
 */
class ShowKeyboardTask extends TimerTask {

	private final BrowseActivity activity;

	ShowKeyboardTask(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.inputText, InputMethodManager.SHOW_IMPLICIT);
	}
}
