/*
 * Handler that maps message codes to actions on a BrowserFragment: 1 refreshes the menu, 2 loads
 * the home URL, 3 reloads the page, and 4 shows the SSL handshake failure dialog. Other codes only
 * reach the base handler.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

class MainMessageHandler extends Handler {
    final BrowserFragment activity;

    MainMessageHandler(BrowserFragment fragment) {
        this.activity = fragment;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what) {
            case 1:
                this.activity.refreshMenu();
                break;
            case 2:
                // The web view may be null, in which case codes 2 and 3 do nothing.
                if (this.activity.webView != null)
                    this.activity.webView.loadUrl(this.activity.homeUrl);
                break;
            case 3:
                if (this.activity.webView != null)
                    this.activity.webView.reload();
                break;
            case 4:{
                Context activity = this.activity.getActivity();
                // getActivity returns null once the fragment is detached, and the dialog is then
                // skipped. The fragment itself receives the dialog's button clicks.
                if (activity != null) {
                    KunaiCommonUtil.buildTwoButtonDialog(activity,
                            activity.getString(R.string.failed_ssl_handshake),
                            activity.getString(R.string.failed_ssl_handshake_msg),
                            activity.getString(R.string.failed_ssl_handshake_setting),
                            activity.getString(R.string.failed_ssl_handshake_close),
                            this.activity).show();
                }
                break;
            }
        }
        super.handleMessage(message);
    }
}
