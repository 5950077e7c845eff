/*
 * Navigates the web view to a balloon menu entry's target when that entry is tapped.
 */
package com.cybozu.kunailite.menu;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.cybozu.kunailite.webkit.WebUtils;

public class BalloonMenuClickListener implements View.OnClickListener {
    final Context context;
    final WebView webView;
    final BalloonMenuItem balloonItem;

    public BalloonMenuClickListener(ToolBarItem item, WebView view, Context context,
            BalloonMenuItem balloonItem) {
        this.webView = view;
        this.context = context;
        this.balloonItem = balloonItem;
    }

    @Override
    public void onClick(View v) {
        // The item's url is read at click time and resolved by WebUtils.resolveUrl; the separately
        // resolved icon address is not used here.
        webView.loadUrl(WebUtils.resolveUrl(context, webView, balloonItem.getUrl()));
    }
}
