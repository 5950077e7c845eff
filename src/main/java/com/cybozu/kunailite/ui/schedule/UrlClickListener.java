package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.launcher.LaunchHelper;

class UrlClickListener implements View.OnClickListener {
    final BrowserFragment owner;

    UrlClickListener(BrowserFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        String url;
        // Before the page has a URL, the title header's subtitle URL is used. h.e on that result
        // decides whether anything opens.
        if (this.owner.webView.getUrl() == null) {
            url = this.owner.titleHeader.getSubtitle();
        } else {
            url = this.owner.webView.getUrl();
        }
        if (!androidx.core.app.h.e(url)) {
            LaunchHelper.openInBrowser(this.owner.getActivity(), url);
        }
    }
}
