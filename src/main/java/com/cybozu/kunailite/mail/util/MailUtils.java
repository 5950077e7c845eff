package com.cybozu.kunailite.mail.util;

import android.webkit.URLUtil;

/**
 * Whether a web address should be opened with the service account.
 */
public class MailUtils {

    /**
     * True for an http(s) address when both the user name and the password are set.
     */
    public static boolean needsAuth(String url, String user, String password) {
        return URLUtil.isNetworkUrl(url) && !androidx.core.app.h.e(user)
                && !androidx.core.app.h.e(password);
    }
}
