package com.cybozu.kunailite.common.manager.auth;

import android.content.Context;

/**
 * Keeps the HTTP authentication account with the login info, where the web views read it.
 */
public class AuthManager {

    public static void saveAuth(Context context, String user, String password) {
        androidx.core.app.h.c("kunai_login_info", "authUser", user, context);
        androidx.core.app.h.c("kunai_login_info", "authPassword", password, context);
    }
}
