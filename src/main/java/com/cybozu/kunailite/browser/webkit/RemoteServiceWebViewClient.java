package com.cybozu.kunailite.browser.webkit;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the old browser that knows whether a page is loading.
 */
public class RemoteServiceWebViewClient extends WebViewClient {

	private boolean loading;

	public boolean isLoading() {
		return loading;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		loading = true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		loading = false;
	}
}
