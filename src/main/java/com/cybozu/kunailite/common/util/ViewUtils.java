package com.cybozu.kunailite.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybozu.kunailite.webkit.WebUtils;

/**
 * URL helpers of the old browser's web view.
 */
public class ViewUtils {

    /**
     * The page to open for a service: its path is the full address. A page opened from a
     * notification differs only in its cookies, which the web view sets.
     */
    public static String buildUrl(String path, boolean fromPush) {
        return path;
    }

    /**
     * True for a URL on the host of the remote connection the user set up.
     */
    public static boolean isRemoteServiceUrl(Context context, String url) {
        String remoteUrl = androidx.core.app.h.a("kunai_login_info", "remoteUrl", "", context);
        return !androidx.core.app.h.e(remoteUrl) && WebUtils.haveSameHost(remoteUrl, url);
    }

    /**
     * True while the device has a connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
