/*
 * WebView with fixed settings applied by every constructor and a load method that runs a
 * background task before the URL is loaded. Only one task is kept in loadTask; a new load cancels
 * the previous task, and the task clears the field itself when it completes or is cancelled.
 */
package com.cybozu.kunailite.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cybozu.kunailite.common.bean.AppInfo;

public final class KunaiWebView extends WebView {

    /**
     * Package-private so PageLoadTask can reset it; null means no load task is pending.
     */
    PageLoadTask loadTask;

    public KunaiWebView(Context context) {
        super(context);
        configureSettings(context);
    }

    /**
     * Called from all three constructors so each inflation path gets the same settings.
     */
    private void configureSettings(final Context context) {
        WebSettings settings = getSettings();

        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        StringBuilder sbUserAgent = new StringBuilder();
        // The user agent becomes the system default, a space, a fixed token, a slash and the app
        // version name.
        sbUserAgent.append(WebSettings.getDefaultUserAgent(context));
        sbUserAgent.append(" KUNAI");
        sbUserAgent.append("/");
        sbUserAgent.append(AppInfo.loadVersionName(context));
        settings.setUserAgentString(sbUserAgent.toString());

        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(true);
        // With multiple windows off, links that open windows load in this view instead of going
        // through onCreateWindow.
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);

        // HTTP subresources on HTTPS pages are blocked.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        requestFocusFromTouch();
    }

    public KunaiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings(context);
    }

    public KunaiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureSettings(context);
    }

    public void load(String url) {
        if (loadTask != null) {
            // Cancelling the old task first means the earlier URL is not loaded through this path.
            loadTask.cancel(true);
        }
        Context context = getContext();
        loadTask = new PageLoadTask(this, context, url);
        loadTask.execute();
    }

}
