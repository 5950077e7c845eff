/*
 * Forwards WebView chrome events to an optional WebViewEventListener, falling back to the default
 * WebChromeClient behaviour when no listener is set. Some hooks only notify the listener and still
 * call super, while others let the listener's return value decide the outcome.
 */
package com.cybozu.kunailite.webkit;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class KunaiWebChromeClient extends WebChromeClient {
    private WebViewEventListener listener;

    public void setListener(WebViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (listener != null) {
            // A window close is reported to the listener as onWebViewReady, passing the closing
            // WebView.
            listener.onWebViewReady(window);
        }
        super.onCloseWindow(window);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (listener != null) {
            listener.onConsoleMessage(consoleMessage);
        }
        // The result always comes from super, so the listener cannot mark a console message as
        // handled.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                  Message resultMsg) {
        if (listener != null) {
            // With a listener set, its return value alone decides whether a new window is created,
            // and super is not called.
            return listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // super runs when there is no listener or the listener returns false; true means the
        // listener took over the alert and must complete its JsResult.
        if (listener == null || !listener.onJsAlert(view, url, message, result)) {
            return super.onJsAlert(view, url, message, result);
        } else {
            return true;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (listener != null) {
            listener.onProgressChanged(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (listener != null) {
            // The page title is passed through onPageFinished, so that listener method gets a
            // title from here and a URL from the WebViewClient.
            listener.onPageFinished(view, title);
        }
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        if (listener != null) {
            // Returning true hands filePathCallback to the listener, which must then deliver a
            // value to it for the chooser to finish.
            return listener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
