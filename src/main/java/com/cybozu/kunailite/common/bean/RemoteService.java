package com.cybozu.kunailite.common.bean;

/**
 * A service the old browser opens: its address and the account it signs in with.
 */
public class RemoteService {

    private String path;
    private String userName;
    private String password;

    public String getPath() {
        return path;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
