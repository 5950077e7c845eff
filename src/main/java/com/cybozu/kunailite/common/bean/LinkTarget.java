/*
 * Classifies a URI string through the static parse method, which is the only way to get an
 * instance because the constructor is private.
 */
package com.cybozu.kunailite.common.bean;

import com.cybozu.kunailite.base.auth.AuthResult;
import com.cybozu.kunailite.base.auth.HttpAuthClient;

import java.util.Locale;
import java.util.regex.Pattern;

public class LinkTarget {
    private String path;
    /**
     * Stays -1 until parse sets it to 2, 4 or 1.
     */
    private int kind = -1;
    private boolean encrypted;
    private boolean local;

    private LinkTarget() {
    }

    public String getPath() {
        return path;
    }

    public int getKind() {
        return kind;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isLocal() {
        return local;
    }

    public static LinkTarget parse(String uri) {
        LinkTarget localLinkTarget = new LinkTarget();
        // Three tests give kind 2 without any authentication call: "/R" followed by seven digits,
        // a lower-cased URI containing "remote.service.example", or a lower-cased URI starting
        // with "/" and 60 letters or digits. The ^ still anchors the last test although find is
        // used. A null uri throws NullPointerException here.
        if ((Pattern.compile("^/R[0-9]{7}(.*)").matcher(uri).matches()) || (uri.toLowerCase(Locale.getDefault()).contains("remote.service.example")) || (Pattern.compile("^/[a-zA-Z0-9]{60}").matcher(uri.toLowerCase(Locale.getDefault())).find())) {
            localLinkTarget.kind = 2;
            localLinkTarget.encrypted = false;
            localLinkTarget.local = false;
        } else {
            // Otherwise the result of authenticate decides: status 1 gives kind 4 and any other
            // status gives kind 1. path and both flags are copied from that result.
            HttpAuthClient client = new HttpAuthClient(uri);
            AuthResult result = client.authenticate();
            if (result.status == 1) {
                localLinkTarget.kind = 4;
            } else {
                localLinkTarget.kind = 1;
            }
            localLinkTarget.path = result.url;
            localLinkTarget.encrypted = result.needsAuth;
            localLinkTarget.local = result.isCloud;
        }
        return localLinkTarget;
    }

}
