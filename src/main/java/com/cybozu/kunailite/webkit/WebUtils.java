/*
 * Static helpers for the in-app browser: resolving links against the current page, comparing
 * hosts, naming and starting downloads, building host:port keys, seeding the WebView cookie store,
 * reading a redirect parameter and detecting the login path. downloadFile derives a file name,
 * checks the item repository, and either asks the user through DownloadDialogListener or hands the
 * item to DownloadManager. syncCookies clears all WebView cookies before writing the stored
 * session cookie and a fixed set of app cookies for the URL's origin.
 */
package com.cybozu.kunailite.webkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.app.AppType;
import com.cybozu.kunailite.base.model.CookieStore;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.bean.Attachment;
import com.cybozu.kunailite.common.database.dao.ItemRepository;
import com.cybozu.kunailite.common.task.DownloadManager;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.charset.CharsetDetector;
import com.cybozu.kunailite.model.DownloadItem;
import com.cybozu.kunailite.comment.CommentClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.ApiParameterWriter;

public final class WebUtils {
    /**
     * Matches e.g. attachment; filename="a b.pdf": group 1 captures an optional quote and the
     * backreference requires the same closing quote, so group 2 is a b.pdf; the filename must end
     * the header, and case is ignored.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile(
            "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Builds an absolute URL from the protocol, host and port of the page in webView; links
     * starting with "javascript" are returned unchanged, and a malformed current URL is logged and
     * the link returned as given.
     */
    public static String resolveUrl(Context context, WebView webView, String url) {
        try {
            URL currentUrl = new URL(webView.getUrl());
            if (!url.startsWith("javascript")) {
                String product = context.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE)
                        .getString("product", "");
                if ("Office".equals(product)) {
                    // Office example: current file /a/b.cgi?x=1 and link c.cgi give /a/c.cgi, so
                    // the link is treated as relative to the current directory.
                    url = replacePathInfo(currentUrl.getFile(), url);
                }
                url = new URL(currentUrl.getProtocol(),
                        currentUrl.getHost(), currentUrl.getPort(), url).toString();
            }
        } catch (MalformedURLException e) {
            Logger.warning(e);
        }
        return url;
    }

    /**
     * Example: "/a/b.cgi?x=1" splits into "", "a", "b.cgi?x=1"; the last part becomes url, parts
     * are rejoined with '/', and the trailing '/' is dropped. An empty file yields url alone.
     */
    private static String replacePathInfo(String file, String url) {
        String[] parts = file.split("/");
        parts[parts.length - 1] = url;
        StringBuffer sb = new StringBuffer();
        int length = parts.length;
        for (int i = 0; i < length; i++) {
            sb.append(parts[i]);
            sb.append("/");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * True only when url parses, h.e on its host returns false and the host equals the given one
     * exactly, case included; parse failures are logged and give false.
     */
    public static boolean isHostOf(String host, String url) {
        boolean ret = false;
        try {
            URL newURL = new URL(url);
            String oldHost = newURL.getHost();
            if (!h.e(oldHost) && host.equals(oldHost)) {
                ret = true;
            }
        } catch (Exception e) {
            Logger.warning(e);
        }
        return ret;
    }

    /**
     * Same rules as isHostOf, except both hosts come from parsed URLs and the check on url1's host
     * comes first.
     */
    public static boolean haveSameHost(String url1, String url2) {
        boolean ret = false;
        try {
            URL oldURL = new URL(url1);
            URL newURL = new URL(url2);
            String oldHost = oldURL.getHost();
            String newHost = newURL.getHost();
            if (!h.e(oldHost) && oldHost.equals(newHost)) {
                ret = true;
            }
        } catch (Exception e) {
            Logger.warning(e);
        }
        return ret;
    }

    /**
     * The label comes from Content-Disposition when it matches, otherwise from the URL's last path
     * segment before any query.
     */
    public static void downloadFile(Context context, String url, String userAgent,
                                    String contentDisposition, String mimeType, long contentLength) {
        DownloadItem item = new DownloadItem();
        String fileName = null;
        if (contentDisposition != null) {
            try {
                final Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
                if (m.find()) {
                    String rawName = m.group(2);
                    CharsetDetector detector = new CharsetDetector();
                    // Header characters map one-to-one to ISO-8859-1 bytes, recovering the raw
                    // bytes so they can be decoded again with the detected charset.
                    byte[] b = rawName.getBytes("ISO8859-1");
                    String charset = detector.detect(b);
                    // With no detected charset, UTF-8 is used unless the detector lists shift_jis
                    // or gb2312, in which case the first of these in its order wins.
                    if (charset == null) {
                        charset = "UTF-8";
                        for (String candidate: detector.probableCharsets) {
                            if (candidate.equalsIgnoreCase("shift_jis")
                                    || candidate.equalsIgnoreCase("gb2312")) {
                                charset = candidate;
                                break;
                            }
                        }
                    }
                    // An unsupported charset name throws, is logged, and leaves fileName null so
                    // the URL fallback below applies.
                    fileName = new String(b, charset);
                }
            } catch (Exception e) {
                Logger.warning(e);
            }
        }
        if (fileName == null) {
            int ind = url.lastIndexOf("/") + 1;
            int ind2 = url.lastIndexOf("?");
            if (ind2 < ind) {
                ind2 = url.length();
            }
            fileName = url.substring(ind, ind2);
        }
        // The name goes through h.b, URL decoding and baseName, so a decoded "../x" becomes "x".
        item.setLabel(baseName(URLDecoder.decode(h.b((Object) fileName))));
        item.setUrl(url);
        item.setMimeType(mimeType);
        item.setContentLength(contentLength);
        item.setUserAgent(userAgent);

        AppHandler appHandler = AppType.Browser.getFactory().createHandler(context);
        Attachment attachment = new ItemRepository(appHandler).findItem(url);
        // status 2: the file has already been downloaded
        if (attachment != null
                && attachment.getLevel() == 2) {
            // One listener serves both buttons and tells them apart by the which argument.
            DownloadDialogListener listener =
                    new DownloadDialogListener(context, appHandler, item);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(String.format(
                    context.getString(R.string.file_exists), item.getLabel()));
            // Not cancelable, so the user must pick open or download again.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(
                    context.getString(R.string.open),
                    listener
            );
            dialogBuilder.setNegativeButton(
                    context.getString(R.string.download_again),
                    listener
            );

            dialogBuilder.create();
            dialogBuilder.show();
        } else {
            DownloadManager.getInstance().download(context, AppType.Browser, item);
        }
    }

    /**
     * Keeps the text after the last '/' or '\', e.g. "a\b/c.txt" gives "c.txt"; "." and ".."
     * become empty.
     */
    private static String baseName(String name) {
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(index + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    public static String getHostWithPort(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String host = uri.getHost();
            int port = uri.getPort();
            if (port == -1) {
                String scheme = uri.getScheme();
                if (scheme.equalsIgnoreCase("http")) {
                    port = 80;
                } else if (scheme.equalsIgnoreCase("https")) {
                    port = 443;
                }
            }
            return host + ":" + port;
        }
        return "";
    }

    public static void syncCookies(Context context, String url, boolean needReload) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String origin = ApiParameterWriter.join(scheme, "://")
                .append(uri.getHost())
                .toString();

        int port = uri.getPort();
        if (port != -1) {
            origin += (":" + port);
        }
        String flags;
        if (scheme.equalsIgnoreCase("https")) {
            // Secure is added only for https; both variants set path=/ and HttpOnly on every
            // cookie written below.
            flags = "; path=/; HttpOnly; Secure";
        } else {
            flags = "; path=/; HttpOnly";
        }
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);

        // All WebView cookies are removed first, for every site, so only the cookies written below
        // remain.
        cm.removeAllCookies(null);
        CookieStore cookieStore = new CookieStore(context);
        String cookie = cookieStore.getCookie();
        String cookieName = null;
        String cookieValue = null;
        if (!h.e(cookie)) {
            // Only the first name=value pair is used; a pair that does not split into exactly two
            // parts leaves the name null, so nothing is written.
            String[] part = cookie.split(";");
            String[] cookieParts = part[0].split("=");
            if (cookieParts.length == 2) {
                cookieName = cookieParts[0].trim();
                cookieValue = cookieParts[1].trim();
            }
            boolean hasCookie = false;
            if (!h.e(cookieName)) {
                String current = cm.getCookie(origin);
                // The stored cookie is written only when the origin's current cookies, parsed by
                // CommentClient.parseParams, do not already contain its name.
                HashMap destKeyVals = (HashMap) CommentClient.parseParams(current);
                if (destKeyVals.size() != 0) {
                    if (destKeyVals.containsKey(cookieName)) {
                        hasCookie = true;
                    }
                }
                if (!hasCookie) {
                    cm.setCookie(origin, cookieName + "=" + cookieValue + flags);
                }
            }
        }

        // These four cookies are written on every call; the last carries needReload as "True" or
        // "False".
        String[] cookies = {
                ApiParameterWriter.startWith("CB_KUNAI_INFO=KUNAI for Android ")
                        .append(AppInfo.getInstance(context).getVersionName())
                        .toString(),
                "CB_KUNAI_API_VERSION=1",
                "CB_NATIVE_CALL_SCHEME=kunai",
                ApiParameterWriter.startWith("CB_KUNAI_FROM_NOTIFICATION=")
                        .append(needReload ? "True" : "False")
                        .toString()
        };

        for (String item : cookies) {
            cm.setCookie(origin, item + flags);
        }

        // For this one host, the full cookie string now held for url is also set on a second fixed
        // origin.
        if ("remote2.vendor.example".equals(uri.getHost())) {
            String domain = "https://m.vendor.example";
            cm.setCookie(domain, cm.getCookie(url));
        }

        // Writes the cookie changes to persistent storage.
        cm.flush();
    }

    public static String getRedirectTarget(String url, String defaultUrl) {
        if (url != null) {
            Pattern redirectPattern = Pattern.compile(
                    "(?<=[\\?|\\&]redirect=)[^\\&|^\\$]*");
            Matcher redirectMatcher = redirectPattern.matcher(url);
            if (redirectMatcher.find()) {
                String redirectedUrl = URLDecoder.decode(redirectMatcher.group(0));
                if (!h.e(redirectedUrl)) {
                    return redirectedUrl;
                }
            }
        }
        return defaultUrl;
    }

    /**
     * True only when the path is "/login", case ignored, and the stored connection_new_type is 4;
     * a missing preference reads as -1 and gives false.
     */
    public static boolean isLoginPath(Context context, String url) {
        Uri uri = Uri.parse(url);
        boolean loginPageUrl = uri != null && "/login".equalsIgnoreCase(uri.getPath());
        if (!loginPageUrl) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE);
        boolean isRedirectEnabled = preferences.getInt("connection_new_type", -1) == 4;
        return isRedirectEnabled;
    }
}
