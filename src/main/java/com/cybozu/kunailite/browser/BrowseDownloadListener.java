/*
 * Answers the web view's download callbacks: for each one it posts a toast naming the file, then
 * passes every argument unchanged to WebUtils.downloadFile.
 */
package com.cybozu.kunailite.browser;

import android.webkit.DownloadListener;

import com.cybozu.kunailite.webkit.WebUtils;

/**
 * Downloads a file the browser's page links to.
 */
class BrowseDownloadListener implements DownloadListener {

	private final BrowseActivity activity;

	BrowseDownloadListener(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// The shown name is resolved from both the address and the Content-Disposition header.
		BrowseActivity.postShowMessage(activity, BrowseActivity.resolveFileName(url, contentDisposition));
		WebUtils.downloadFile(activity, url, userAgent, contentDisposition, mimetype, contentLength);
	}
}
