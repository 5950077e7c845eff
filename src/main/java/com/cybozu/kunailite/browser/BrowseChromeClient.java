package com.cybozu.kunailite.browser;

import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cybozu.kunailite.R;

/**
 * Chrome client of the old browser: a page's file field opens the device's file picker (request
 * code 4, answered in BrowseActivity.onActivityResult); alerts go to the default client.
 */
class BrowseChromeClient extends WebChromeClient {

	private final BrowseActivity activity;
	private final WebChromeClient defaultClient;

	BrowseChromeClient(BrowseActivity activity, WebChromeClient defaultClient) {
		this.activity = activity;
		this.defaultClient = defaultClient;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<android.net.Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		activity.fileChooserCallback = filePathCallback;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		activity.startActivityForResult(Intent.createChooser(intent,
				activity.getString(R.string.browser_upload_file_title)), 4);
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return defaultClient.onJsAlert(view, url, message, result);
	}
}
