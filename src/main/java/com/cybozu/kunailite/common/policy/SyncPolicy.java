package com.cybozu.kunailite.common.policy;

import android.content.Context;

import com.cybozu.kunailite.common.util.NetworkHelper;

/**
 * Whether an automatic sync may run now: with "sync over Wi-Fi only" set, only while Wi-Fi is up.
 */
public class SyncPolicy {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean isAllowed() {
        return !androidx.core.app.h.a("kunai_system_setting", "isAutoSyncExclusivelyViaWiFi", false, context)
                || NetworkHelper.isWifiAvailable();
    }
}
