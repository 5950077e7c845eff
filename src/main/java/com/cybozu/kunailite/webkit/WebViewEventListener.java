/*
 * Declares the callbacks one object implements to follow a WebView's events: page start and
 * finish, load progress, title and console output, file choosers, HTTP auth, client-certificate
 * and SSL requests, load errors, JavaScript alerts, URL loading and new-window requests. The
 * parameters mirror Android's WebViewClient and WebChromeClient callbacks, and onWebViewReady
 * hands over the WebView itself.
 */
package com.cybozu.kunailite.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface WebViewEventListener {
    void onWebViewReady(WebView webView);

    void onProgressChanged(WebView view, int newProgress);

    void onConsoleMessage(ConsoleMessage consoleMessage);

    void onPageStarted(WebView webView, String url, Bitmap bitmap);

    void onPageFinished(WebView view, String url);

    /**
     * The callback is a raw ValueCallback, so the type of value passed back through it is not
     * checked at compile time.
     */
    boolean onShowFileChooser(WebView webView, ValueCallback filePathCallBack, WebChromeClient.FileChooserParams fileChooserParams);

    boolean onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

    boolean onReceivedClientCertRequest(WebView view, ClientCertRequest request);

    boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    boolean onJsAlert(WebView view, String url, String message, JsResult result);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onReceivedTitle(WebView webView, String title);
}
