package com.cybozu.kunailite.menu;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.cybozu.kunailite.webkit.WebUtils;

class MenuItemClickListener implements View.OnClickListener {
    final Context context;
    final WebView webView;
    final ToolBarItem item;

    MenuItemClickListener(ToolBarItem item, WebView view, Context context) {
        this.item = item;
        this.webView = view;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        webView.loadUrl(WebUtils.resolveUrl(context, webView, item.url));
    }
}
