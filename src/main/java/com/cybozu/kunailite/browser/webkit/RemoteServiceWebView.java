/*
 * Embeds a WebView for a remote service page and prepares its cookies before loading. The
 * constructor fixes the settings: JavaScript on, zoom on, DOM storage on, no cache, no saved form
 * data or passwords, and a fixed user agent. openUrl delegates to openUrlWithCookies, which fills
 * in the URL, may store the service credentials, and, for remote service URLs, writes a stored
 * session cookie and app info cookies for the URL's origin before loading. The firstLoad and
 * fromNotification fields hold what was last written, so cookies are rewritten only on the first
 * load or when the push flag changes.
 */
package com.cybozu.kunailite.browser.webkit;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.CookieStore;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.bean.RemoteService;
import com.cybozu.kunailite.common.manager.auth.AuthManager;
import com.cybozu.kunailite.common.util.ViewUtils;
import com.cybozu.kunailite.comment.CommentClient;
import com.cybozu.kunailite.mail.util.MailUtils;

import java.util.Map;

public class RemoteServiceWebView extends WebView {

	/**
	 * Stays true until cookies have been written once; openUrlWithCookies clears it at the end of
	 * its cookie block.
	 */
	private boolean firstLoad = true;
	/**
	 * The fromPush value used the last time cookies were written; the next call compares against
	 * it to decide whether the notification cookie must change.
	 */
	private boolean fromNotification = false;

	public RemoteServiceWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
        getSettings().setSaveFormData(false);
        getSettings().setSavePassword(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setAllowFileAccess(true);
        
        getSettings().setUserAgentString("Cybozu Remote Service Browser 1.0.0");
		getSettings().setDomStorageEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		//이미지 OK
		getSettings().setLoadsImagesAutomatically(true);
        // new window OK
        getSettings().setSupportMultipleWindows(true);
        
		requestFocus();
	}

	/**
	 * URL을 접속한다.
	 * 
	 * @param context
	 * @param service
	 * @param fromPush
	 */
	public final void openUrl(Context context, RemoteService service, boolean fromPush) {
		// Passing null as the URL lets openUrlWithCookies derive the URL from the service path.
		openUrlWithCookies(context, service, null, fromPush);
	}

	/**
	 * URL로 접속하며 쿠키도 설정한다.
	 * 
	 * @param context
	 * @param service
	 * @param url
	 * @param fromPush
	 */
    public final void openUrlWithCookies(Context context, RemoteService service, String url, boolean fromPush) {
		// When the h.e check on url holds, the URL is built from the service path and the push
		// flag instead.
		if (androidx.core.app.h.e(url)) {
			url = ViewUtils.buildUrl(service.getPath(), fromPush);
		}
		
		// Below API level 14, if MailUtils.needsAuth reports that this URL needs the service user
		// name and password, they are stored through AuthManager before loading.
		if ((Build.VERSION.SDK_INT < 14) && (MailUtils.needsAuth(url, service.getUserName(), service.getPassword()))) {
			AuthManager.saveAuth(context, service.getUserName(), service.getPassword());
		}

		// The XOR is true only when the push flag differs from the last written one; e.g. a first
		// load opened from a push stores true, a later normal open (false) rewrites the cookies,
		// and a second normal open skips them.
		if (ViewUtils.isRemoteServiceUrl(context.getApplicationContext(), url) && (firstLoad || (fromNotification ^ fromPush))) {
            Uri uri = Uri.parse(url);
			CookieStore login = new CookieStore(context);

            String urlWithoutPath = uri.getScheme() + "://" + uri.getHost();
			if (uri.getPort() != -1) {
				urlWithoutPath += ":" + uri.getPort();
			}
			// Every cookie written below gets path=/ and HttpOnly, plus Secure when the scheme is
			// https in any letter case.
			String cookieOpt = "; path=/; HttpOnly";
            if (uri.getScheme().equalsIgnoreCase("https")) {
                cookieOpt += "; Secure";
            }
            CookieManager cm = CookieManager.getInstance();

            // remote service用のcookieを設定
            String cookie = login.getCookie();
            if (!androidx.core.app.h.e(cookie)) {
            	String name = null;
            	String value = null;
                // Only the first name=value pair of the stored cookie is kept, and it must split
                // on '=' into exactly two parts; e.g. "sid=abc; path=/" gives name sid and value
                // abc, while "sid=a=b" leaves name null so nothing is set.
                cookie = cookie.split(";")[0];
                String[] nameValue = cookie.split("=");
                if (nameValue.length == 2) {
                	name = nameValue[0].trim();
                	value = nameValue[1].trim();
                }

                if (!androidx.core.app.h.e(name)) {
					// The stored cookie is written only if the cookie manager has no cookies for
					// this origin or none with the same name, so a cookie already present under
					// that name is not overwritten.
					Map<String, String> cookies = CommentClient.parseParams(cm.getCookie(urlWithoutPath));
					if(cookies.size()!=0){
						if(!cookies.containsKey(name))cm.setCookie(urlWithoutPath, name + "="+ value + cookieOpt);
					}
					else if(cookies.size()==0){
						cm.setCookie(urlWithoutPath, name + "=" + value+ cookieOpt);
					}
                }
            }

            // These informational cookies are written on every qualifying load; the last one tells
            // the page whether it was opened from a notification.
            String[] cookieData = new String[] {
                    "CB_KUNAI_INFO=KUNAI for Android " + AppInfo.getInstance(context).getVersionName(),
                    "CB_KUNAI_API_VERSION=1",
                    "CB_NATIVE_CALL_SCHEME=kunai",
                    "CB_KUNAI_FROM_NOTIFICATION=" + (fromPush ? "True" : "False")
            };
			for (int i = 0; i < cookieData.length; i ++) {
				cm.setCookie(urlWithoutPath, cookieData[i] + cookieOpt);
			}

			// Recording the state here means the next call writes cookies again only if fromPush
			// changes.
			firstLoad = false;
			fromNotification = fromPush;
		}

        // The page loads only when the h.c check on url holds; otherwise a long toast shows the
        // unallowed-scheme message and nothing loads.
        if (androidx.core.app.h.c(url)) {
        	loadUrl(url);
        } else {
        	Toast.makeText(context, R.string.browser_unallowed_scheme, Toast.LENGTH_LONG).show();
        }
	}
}
