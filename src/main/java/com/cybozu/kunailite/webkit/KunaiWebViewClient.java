/*
 * Forwards page-load, error, authentication and navigation events from the WebView to an optional
 * WebViewEventListener. For errors and authentication requests the listener returns whether it
 * handled the event, and super runs only when it did not or no listener is set. Page start and
 * finish always reach super after the listener is notified.
 */
package com.cybozu.kunailite.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class KunaiWebViewClient extends WebViewClient {

    private WebViewEventListener listener;

    public void setListener(WebViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (listener == null ||
                !listener.onReceivedClientCertRequest(view, request)) {
            // The default implementation cancels the certificate request, so a listener that
            // returns true must proceed or cancel it itself.
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (listener == null ||
                !listener.onReceivedError(view, errorCode, description, failingUrl)) {
            // With no listener, or when it returns false, the WebView's default error handling
            // applies.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (listener == null ||
                !listener.onReceivedHttpAuthRequest(view, handler, host, realm)) {
            // The default implementation cancels the authentication, so a listener returning true
            // must answer the handler.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (listener == null ||
                !listener.onReceivedSslError(view, handler, error)) {
            // The default implementation cancels the load, so a listener returning true must call
            // proceed or cancel on the handler.
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null) {
            // With a listener set, its result alone decides: false lets the WebView load the URL,
            // true leaves it to the listener.
            return listener.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
