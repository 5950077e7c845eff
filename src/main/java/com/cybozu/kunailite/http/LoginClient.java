/*
 * Performs a two-step login. requestToken posts an empty JSON object to the token endpoint. If
 * that reply is HTTP 200 with success true, postLogin sends the login JSON to the login endpoint,
 * carrying the token in a request-token header and the session cookie taken from the token reply.
 * login returns true only when both replies are HTTP 200 and successful, returns false for a
 * missing token or a failed step, and logs and rethrows exceptions as KunaiException.
 */
package com.cybozu.kunailite.http;

import androidx.core.app.h;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;

import java.io.UnsupportedEncodingException;

public class LoginClient {

    /**
     * Returns null instead of throwing when the reply is not 200 or not successful, so that login
     * can report false.
     */
    private static ApiResponse requestToken(ConnectionConfig config) throws KunaiException {
        HttpRequest request;
        request = new JsonResponseHandler("POST", config.getTokenUrl());
        request.setConfig(config);
        try {
            byte[] body = "{}".getBytes(request.getEncoding());
            request.setBody(body);
        } catch (UnsupportedEncodingException e) {
            throw new KunaiException(e);
        }
        HttpExecutor executor = new HttpExecutor(request);
        executor.execute();
        ApiResponse ret = (ApiResponse) request.getResult();
        if (ret != null && ret.isHttpOk() && ret.isSuccess()) {
            // Tokenの取得に成功した
            return ret;
        }
        return null;
    }

    public static boolean login(ConnectionConfig config) throws KunaiException {
        try {
            ApiResponse response = requestToken(config);
            boolean ret = false;
            if (response != null) {
                String token = response.getToken();
                if (!h.e(token)) {
                    // The session cookie from the token reply is replayed on the login request;
                    // when none was found, no Cookie header is added.
                    response = postLogin(config, token, response.getSessionCookie());
                    if (response != null && response.isHttpOk() && response.isSuccess()) {
                        ret = true;
                    }
                }
            }
            return ret;
        } catch (KunaiException e) {
            Logger.warning(e);
            throw e;
        } catch (Exception e) {
            Logger.warning(e);
            throw new KunaiException(e);
        }
    }

    private static ApiResponse postLogin(ConnectionConfig config, String token, String sessionCookie)
            throws KunaiException {
        HttpRequest request;
        request = new JsonResponseHandler("POST", config.getLoginUrl());
        request.setConfig(config);
        request.addHeader("X-Cybozu-RequestToken", token);

        if (!h.e(sessionCookie)) {
            request.addHeader("Cookie", sessionCookie);
        }

        try {
            // The body is encoded in the request's encoding, UTF-8 by default, which is also the
            // charset readBody falls back to.
            byte[] body = config.buildLoginJson().getBytes(request.getEncoding());
            request.setBody(body);
        } catch (UnsupportedEncodingException e) {
            throw new KunaiException(e);
        }
        HttpExecutor executor = new HttpExecutor(request);
        executor.execute();
        return (ApiResponse) request.getResult();
    }

}
