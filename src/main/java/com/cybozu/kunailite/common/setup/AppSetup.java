package com.cybozu.kunailite.common.setup;

import android.content.Context;
import android.webkit.CookieSyncManager;

/**
 * Process-wide set-up done once from KunaiApplication.onCreate.
 */
public final class AppSetup {

    private AppSetup() {
    }

    /**
     * CookieSyncManager.getInstance() (used by the in-app browser) throws until createInstance has
     * been called once for the process.
     */
    public static void initialize(Context context) {
        CookieSyncManager.createInstance(context);
    }
}
