/*
 * Moves the owning browser fragment's web view forward one page when its history allows, and
 * otherwise ignores the click.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final BrowserFragment owner;

    ForwardClickListener(BrowserFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.webView.canGoForward()) {
            this.owner.webView.goForward();
        }
    }
}
