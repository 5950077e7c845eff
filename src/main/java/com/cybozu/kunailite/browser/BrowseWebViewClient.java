/*
 * Drives the old browser screen from web view callbacks by reading and writing fields of the
 * BrowseActivity it was built with. A page start records the address in the address bar and in
 * lastUrl, and a finish shows the title and marks the module read. Comment links, HTTP
 * authentication, client certificates and load errors go to static helpers of the activity.
 */
package com.cybozu.kunailite.browser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybozu.kunailite.browser.webkit.RemoteServiceWebViewClient;

/**
 * Web view client of the old browser: shows the progress, title and address of the page, marks
 * the module item read when it has loaded, opens the comment input for a comment link, answers
 * Basic authentication and client certificate requests and reports load errors.
 */
class BrowseWebViewClient extends RemoteServiceWebViewClient {

	private final BrowseActivity activity;
	private final ProgressBar progressBar;
	private final TextView titleView;

	BrowseWebViewClient(BrowseActivity activity, ProgressBar progressBar, TextView titleView) {
		this.activity = activity;
		this.progressBar = progressBar;
		this.titleView = titleView;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		progressBar.setVisibility(View.VISIBLE);
		activity.urlView.setText(url);
		// lastUrl is the page PrivateKeyAliasCallback loads again once the user has picked a
		// client certificate.
		activity.lastUrl = url;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		progressBar.setVisibility(View.GONE);
		titleView.setText(view.getTitle());
		BrowseActivity.markModuleAsRead(activity);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.toLowerCase().startsWith("kunai://cybozubrowser/addcomment?")) {
			BrowseActivity.showInputArea(activity, url);
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// Only when the activity does not proceed with its own account does the inherited handling
		// take the request.
		if (!BrowseActivity.proceedDirectAuth(activity, handler)) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	@Override
	public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
		if (activity.clientPrivateKey != null && activity.clientCertificates != null) {
			request.proceed(activity.clientPrivateKey, activity.clientCertificates);
		} else {
			BrowseActivity.chooseClientCertificate(activity);
			// Without a stored key and chain this request is cancelled. The chooser's callback
			// later stores them and reloads lastUrl, so the retried request takes the branch
			// above.
			request.cancel();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		BrowseActivity.postShowError(activity, description);
	}
}
