/*
 * Holds the settings for one server connection: base URL, login and password-change fields,
 * optional Basic credentials, optional client certificate file and password, an SSL socket factory
 * and the User-Agent. load fills most fields from one of two stored settings groups, and initSsl
 * turns the certificate settings into a socket factory. The URL builders keep only the scheme,
 * host and port of baseUrl before adding an API path. HttpExecutor reads the User-Agent, Basic
 * credentials and socket factory from here on every attempt, and LoginClient uses the token and
 * login URLs and buildLoginJson.
 */
package com.cybozu.kunailite.http;

import android.content.Context;
import android.net.Uri;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.ssl.SslContextFactory;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONStringer;

public class ConnectionConfig {

    private String loginName;

    private String password;

    private String newPassword;

    private String retypePassword;

    /**
     * May hold a full page URL. Every URL builder here reduces it to its origin through toOrigin,
     * while HttpRequest.getUrl falls back to it unreduced.
     */
    private String baseUrl;

    private boolean clientCertEnabled;

    private String pfxFile;

    private String pfxPassword;

    /**
     * Stays null until initSsl or setSslSocketFactory assigns it; while it is null, HTTPS
     * connections keep the platform's default factory.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * HttpExecutor adds an Authorization header only when authUser passes its h.e check, so
     * authPassword alone has no effect.
     */
    private String authUser;

    private String authPassword;

    private String userAgent;

    /**
     * SharedPreferencesから読み込まれる。
     */
    public ConnectionConfig load(Context context, boolean isTemp) {

        // 読み込む設定ファイル名を決める
        String loginPrefId;

        // isTemp selects kunai_login_info_temp instead of kunai_login_info, and every later read
        // in load uses the same group.
        if (isTemp) {
            loginPrefId = "kunai_login_info_temp";
        } else {
            loginPrefId = "kunai_login_info";
        }

        // 接続先接続区分を取得
        int connectionMode = context.getSharedPreferences(loginPrefId, Context.MODE_PRIVATE)
                                    .getInt("connectionMode", 0);

        // 接続先区分　=  外部接続の場合、リモートアドレスを取得する
        ConnectionType mode = ConnectionType.DIRECT;
        // Any nonzero connectionMode picks the remote URL entry; 0, which is also the value when
        // the entry is absent, picks the direct one.
        if (connectionMode != 0) {
            baseUrl = h.a(loginPrefId, "remoteUrl", "", context);
        } else {
            baseUrl = h.a(loginPrefId, "directUrl", "", context);
        }

        loginName = h.a(loginPrefId, "login_name", "", context);
        password = h.a(loginPrefId, "password", "", context);

        int currentLoginStyle = context.getSharedPreferences(loginPrefId, Context.MODE_PRIVATE)
                                       .getInt("connection_new_type", -1);

        // Basic認証の認証ユーザーをいれる
        int isBasic = context.getSharedPreferences(loginPrefId, Context.MODE_PRIVATE)
                             .getInt("isBasicAuth", 0);
        // Basic and certificate settings are assigned only when their flag is exactly 1. Otherwise
        // the fields keep whatever this object already held, so load on a reused instance does not
        // clear them.
        if (isBasic == 1) {
            authUser = h.a(loginPrefId, "authUser", "", context);
            authPassword = h.a(loginPrefId, "authPassword", "", context);
        }
        // クライアント証明書の設定をPreferencesから取得
        int iSClientCert = context.getSharedPreferences(loginPrefId, Context.MODE_PRIVATE)
                                  .getInt("PROFILE_IS_CLIENT_CERT", 0);
        if (iSClientCert == 1) {
            clientCertEnabled = true;
            // pfxファイルも読み込む
            pfxFile = h.a(loginPrefId, "PROFILE_PFX_FILE", "", context);
            pfxPassword = h.a(loginPrefId, "PROFILE_PFX_PASSWORD", "", context);
        }
        // The User-Agent is a fixed product string followed by the app's version name passed
        // through h.b.
        String version = AppInfo.getInstance(context).getVersionName();
        StringBuilder userAgentBuilder = new StringBuilder();
        userAgentBuilder.append("Example Mobile App for Android ");
        userAgentBuilder.append(h.b((Object) version));
        userAgent = userAgentBuilder.toString();
        return this;
    }

    public String getAuthUser() {
        return authUser;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRetypePassword(String retypePassword) {
        this.retypePassword = retypePassword;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * URLからスキームとホストとポートのみを取り出します。
     */
    private String toOrigin(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String authority = uri.getHost();
            if (uri.getPort() != -1) {
                authority = authority + ":" + uri.getPort();
            }
            url = uri.getScheme() + "://" + authority;
        }
        return url;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * Serialises the four login fields into one JSON object, each value passed through h.b first.
     * newPassword and retypePassword are written even when never set, and JSON building errors
     * surface as KunaiException.
     */
    public String buildLoginJson() throws KunaiException {
        try {
            // JSON形式にパラメータを設定
            JSONStringer json = new JSONStringer().object()
                                                  .key("username")
                                                  .value(h.b((Object) loginName))
                                                  .key("password")
                                                  .value(h.b((Object) password))
                                                  .key("newPassword")
                                                  .value(h.b((Object) newPassword))
                                                  .key("retypePassword")
                                                  .value(h.b((Object) retypePassword))
                                                  .endObject();
            String ret = json.toString();
            return ret;
        } catch (JSONException e) {
            throw new KunaiException(e);
        }
    }

    /**
     * The token and login endpoints share the origin of baseUrl; LoginClient posts to getTokenUrl
     * first and to this URL second.
     */
    public String getLoginUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(toOrigin(baseUrl));
        builder.append("/api/auth/login.json");
        return builder.toString();
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getTokenUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(toOrigin(baseUrl));
        builder.append("/api/auth/getToken.json");
        return builder.toString();
    }

    public void setClientCertEnabled(boolean clientCertEnabled) {
        this.clientCertEnabled = clientCertEnabled;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void setBasicAuth(String authUser, String authPassword) {
        this.authUser = authUser;
        this.authPassword = authPassword;
    }

    public String getBasicAuthPassword() {
        return authPassword;
    }

    /**
     * path is appended as given, so it needs its own leading slash: for /api/x the result is the
     * origin followed by /api/x.
     */
    public String buildUrl(String path) {
        StringBuilder builder = new StringBuilder();
        builder.append(toOrigin(baseUrl));
        builder.append(path);
        return builder.toString();
    }

    /**
     * Builds the socket factory from the certificate file in pfxFile only when h.e(pfxFile) is
     * false; otherwise sslSocketFactory keeps its current value. clientCertEnabled is not
     * consulted here.
     */
    public void initSsl(Context context) throws KunaiException {
        if (!h.e(pfxFile)) {
            // クライアント証明書を読み込む
            sslSocketFactory = SslContextFactory.loadSslContext(context,
                    pfxFile,
                    pfxPassword,
                    false).getSocketFactory();
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isClientCertEnabled() {
        return clientCertEnabled;
    }
}
