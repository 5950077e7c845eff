/*
 * Handles a click by reloading the host's web view or loading the title header's subtitle as a
 * URL, depending on two checks, and then always shows the host's cancel button.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import androidx.core.app.h;

class WebViewClickListener implements View.OnClickListener {
    final BrowserFragment webHost;

    WebViewClickListener(BrowserFragment webHost) {
        this.webHost = webHost;
    }

    @Override
    public void onClick(View v) {
        if (!h.e(webHost.webView.getUrl())) {
            webHost.webView.reload();
        } else if (webHost.titleHeader != null && !h.e(webHost.titleHeader.getSubtitle())) {
            webHost.shouldOverrideUrlLoading(webHost.webView, webHost.titleHeader.getSubtitle());
        }
        webHost.showCancelButton();
    }
}
