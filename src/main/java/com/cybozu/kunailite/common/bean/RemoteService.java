package com.cybozu.kunailite.common.bean;

import android.content.Context;

/**
 * A service the old browser opens: its address and the account it signs in with.
 */
public class RemoteService {

    private String path;
    private String userName;
    private String password;
    private boolean authEnabled;

    /**
     * The browser's start page and the Basic authentication account of the connection.
     */
    public RemoteService(Context context) {
        path = new CertificateSettings(context).getUrl();
        userName = androidx.core.app.h.a("kunai_login_info", "authUser", "", context);
        password = androidx.core.app.h.a("kunai_login_info", "authPassword", "", context);
        authEnabled = androidx.core.app.h.a("kunai_login_info", "isBasicAuth", 0, context) == 1;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAuthEnabled() {
        return authEnabled;
    }
}
