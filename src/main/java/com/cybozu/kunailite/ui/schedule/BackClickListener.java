/*
 * Steps the owner's web view back one page on each click, and does nothing when canGoBack returns
 * false.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    BackClickListener(BrowserFragment owner) {
        this.owner = owner;
    }

    final BrowserFragment owner;

    @Override
    public void onClick(View v) {
        if (owner.webView.canGoBack()) {
            owner.webView.goBack();
        }
    }
}
