/*
 * Background task behind KunaiWebView.load: the base task's runSync work runs, FcmRegistrar
 * registration follows only when it succeeds, and handleResult then loads the URL in the view.
 * Both completion and cancellation reset the view's loadTask to null so a later load starts fresh.
 */
package com.cybozu.kunailite.webkit;

import android.content.Context;

import com.cybozu.kunailite.base.portal.BaseTask;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.fcm.FcmRegistrar;

class PageLoadTask extends BaseTask {
     String url;
     final KunaiWebView webView;

    PageLoadTask(KunaiWebView webView, Context context, String url) {
        super(context, true);
        this.webView = webView;
        this.url = url;
    }

    @Override
    protected void handleResult(KunaiException e) {
        super.handleResult(e);
        // The URL is loaded only when no exception came back; a null URL loads nothing.
        if (e == null && url != null) {
            webView.loadUrl(url);
        }
        webView.loadTask = null;
    }

    @Override
    protected KunaiException runSync(Object... objArr) {
        KunaiException ke = super.runSync(objArr);
        if (ke == null) {
            // Registration runs only after the base work returned no exception.
            FcmRegistrar.register(getContext());
        }
        return ke;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clearing the field here keeps a cancelled task from staying referenced by the view.
        webView.loadTask = null;
    }
}
