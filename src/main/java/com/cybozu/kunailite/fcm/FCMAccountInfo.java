/*
 * Holds the connection settings and credentials of the logged-in account, together with the FCM
 * device key, and sends the server calls that add or delete that key. load builds an instance from
 * the "kunai_login_info" preferences. The instance is passed to DotComRegisterService as a Parcel,
 * using writeToParcel and the Parcel constructor, which must keep the same field order. Each
 * server call first runs login, which gets a token and a requestToken. performRequest saves the
 * session cookie from each successful response in the cookie field, and later requests send that
 * cookie.
 */
package com.cybozu.kunailite.fcm;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.ssl.SslContextFactory;
import com.cybozu.kunailite.http.ApiResponse;
import com.cybozu.kunailite.http.ConnectionConfig;
import com.cybozu.kunailite.http.HttpExecutor;
import com.cybozu.kunailite.http.JsonResponseHandler;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMAccountInfo implements Parcelable {

    /**
     * Parcelable requires a static field named CREATOR. DotComRegisterService uses this one to
     * read the marshalled account back.
     */
    public static final Creator CREATOR = new FCMAccountInfoCreator();

    /**
     * Kunaiサーバーのベース URL
     */
    String baseUrl;

    /**
     * ログイン名
     */
    String loginName;

    /**
     * パスワード
     */
    String password;

    /**
     * ベーシック認証ユーザ名
     */
    String authUser;

    /**
     * ベーシック認証パスワード
     */
    String authPassword;

    /**
     * クライアント証明書（PFXファイル）の内容
     */
    byte[] pfxBytes;

    /**
     * クライアント証明書を使うかどうか
     */
    boolean clientCert;

    /**
     * PFXファイルのパスワード
     */
    String pfxPassword;

    /**
     * ユーザーエージェント
     */
    @Deprecated
    String userAgent;

    /**
     * リクエストトークン
     */
    String requestToken;

    /**
     * クッキー
     */
    String cookie;

    @Deprecated
    int connectionType;

    /**
     * デバイスキー
     */
    String deviceKey;

    /**
     * インスタンス作成
     *
     * @return インスタンス
     */
    public static FCMAccountInfo load(Context cxt) {
        // Only fields that are found in the preferences are filled. cookie and deviceKey stay null
        // until the first request and the register service set them.
        FCMAccountInfo self = new FCMAccountInfo();

        self.requestToken = h.a("kunai_login_info", "request_token", "", cxt);

        // URLを取得
        int connectionMode = cxt.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE).getInt(
            "connectionMode", 0);
        ConnectionType direct = ConnectionType.DIRECT;
        // A mode of 0, which is also the default, picks the direct URL. Any other value picks the
        // remote URL.
        if (connectionMode == 0) {
            self.baseUrl = h.a("kunai_login_info", "directUrl", "", cxt);
        } else {
            self.baseUrl = h.a("kunai_login_info", "remoteUrl", "", cxt);
        }

        // ユーザ名を取得
        self.loginName = h.a("kunai_login_info", "login_name", "", cxt);

        // パスワードを取得
        self.password = h.a("kunai_login_info", "password", "", cxt);

        self.connectionType = cxt.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE)
            .getInt("connection_new_type", -1);

        // 認証ベーシック名を取得
        if (cxt.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE).getInt(
            "isBasicAuth", 0) == 1) {

            // When the basic-auth flag is not 1, authUser and authPassword stay null, and
            // buildRequest passes those nulls on.
            self.authUser = h.a("kunai_login_info", "authUser", "", cxt);

            // ベーシック認証パスワードを取得
            self.authPassword = h.a("kunai_login_info", "authPassword", "", cxt);

        }
        // クライアント認証ファイル
        if (cxt.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE).getInt(
            "PROFILE_IS_CLIENT_CERT", 0) == 1) {
            // The flag is set before the file is read, and the catch below turns it off again if
            // the read fails.
            self.clientCert = true;

            String pfxFile = h.a("kunai_login_info", "PROFILE_PFX_FILE", "", cxt);

            // PFXファイルのパスワードを取得
            self.pfxPassword = h.a("kunai_login_info", "PROFILE_PFX_PASSWORD", "", cxt);

            // The whole PFX file is read into memory, so the parcel carries the certificate itself
            // rather than its path. Any failure, such as a missing file, turns clientCert off, and
            // later requests are sent without a client certificate.
            try (RandomAccessFile f = new RandomAccessFile(new File(pfxFile), "r")) {
                byte[] b = new byte[(int) f.length()];
                f.readFully(b);
                self.pfxBytes = b;
            } catch (Exception e) {
                // 握り潰し
                self.clientCert = false;
                Logger.warning(e);
            }
        }

        // The user agent is the fixed prefix followed by the app's version name.
        String versionName = AppInfo.getInstance(cxt).getVersionName();
        StringBuilder userAgentStr = new StringBuilder("Cybozu Mobile KUNAI for Android ");
        userAgentStr.append(h.b((Object) versionName));
        self.userAgent = userAgentStr.toString();

        return self;
    }

    public FCMAccountInfo() {

    }

    /**
     * Builds a new POST request and a new ConnectionConfig from the current fields on every call,
     * so changes to cookie or requestToken made between calls are picked up. Any failure,
     * including building the SSL context or encoding the body, is rethrown as KunaiException.
     */
    JsonResponseHandler buildRequest(String string, String body) throws KunaiException {
        try {
            ConnectionConfig connection = new ConnectionConfig();
            connection.setBaseUrl(baseUrl);
            connection.setLoginName(loginName);
            connection.setPassword(password);

            connection.setBasicAuth(authUser, authPassword);
            connection.setClientCertEnabled(clientCert);
            connection.setUserAgent(userAgent);
            // A new SSL context is created from the in-memory PFX bytes for each request that uses
            // a client certificate.
            if (connection.isClientCertEnabled()) {
                SSLContext sslContext = SslContextFactory.createSslContext(pfxBytes, pfxPassword, false);
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                connection.setSslSocketFactory(sslSocketFactory);
            }

            JsonResponseHandler request = new JsonResponseHandler("POST", connection.buildUrl(string));
            request.addHeader("Content-Type", "application/json");

            request.setConfig(connection);

            // The body is encoded with the request's own encoding, so an empty string gives an
            // empty body, as with getToken.
            request.setBody(body.getBytes(request.getEncoding()));
            return request;
        } catch (Exception e) {
            throw new KunaiException(e);
        }
    }

    /**
     * ログイン
     *
     * @return 成功か
     * @throws KunaiException エラー
     */
    boolean login() throws KunaiException {
        // getToken
        JsonResponseHandler getToken = buildRequest("/api/auth/getToken.json", "");
        // Step one: getToken is sent with an empty body, and result.token is read. A null
        // response, meaning the request failed, ends the login with false. A response without the
        // key throws from extractResult.
        String token = extractResult(performRequest(getToken), "token");
        if (token == null) {
            return false;
        }

        // login
        JsonResponseHandler login = buildRequest(
            "/api/auth/login.json",
            String.format("{\"username\":%1$s,\"password\":%2$s}", JSONObject.quote(loginName),
                JSONObject.quote(password))
        );
        // The login request must carry the token from step one. The cookie header is only added
        // when performRequest has already saved a cookie.
        login.addHeader("X-Cybozu-RequestToken", token);
        if (!h.e(cookie)) {
            login.addHeader("Cookie", cookie);
        }

        // requestToken is overwritten even when the result is null. A failed login therefore also
        // clears the token of an earlier login.
        String innnerToken = extractResult(performRequest(login), "requestToken");
        requestToken = innnerToken;
        return requestToken != null && !requestToken.isEmpty();
    }

    /**
     * デバイス登録
     *
     * @return 成功か
     * @throws KunaiException エラー
     */
    boolean registerDevice() throws KunaiException {
        // The call returns false without contacting the add API when the check on deviceKey fails
        // or when login fails. Running login first makes sure requestToken and cookie are current.
        if (h.e(deviceKey) || !login()) {
            return false;
        }

        // 登録を行う
        String requestBody = String.format(
            "{\"__REQUEST_TOKEN__\":\"%1$s\",\"deviceKey\":\"%2$s\",\"appName\":\"kunai\",\"serviceName\":\"garoon\",\"os\":\"Android_FCM\",\"version\":1}",
            requestToken,
            deviceKey);
        Logger.debug("register request: /api/m/key/add.json");
        JsonResponseHandler register = buildRequest("/api/m/key/add.json", requestBody);

        if (!h.e(cookie)) {
            register.addHeader("Cookie", cookie);
        }
        // Because performRequest returns null for any response that is not a successful HTTP OK,
        // such a response is reported as false here rather than thrown.
        try {
            ApiResponse response = performRequest(register);
            if (response != null && response.isSuccess()) {
                Logger.info("register success");
                return true;
            } else {
                return false;
            }
        } catch (KunaiException e) {
            if (e.isDetailed() && e.getCode().equalsIgnoreCase("SLASH_US04")) {
                // デバイスキー重複の場合更新されているため正常終了とみなす
                Logger.info("register success");
                return true;
            }
            throw e;
        }
    }

    /**
     * デバイス削除
     *
     * @return 成功か
     * @throws KunaiException エラー
     */
    boolean unregisterDevice() throws KunaiException {
        // Same precondition as registerDevice: a device key and a successful login.
        if (h.e(deviceKey) || !login()) {
            return false;
        }

        boolean result = false;
        // 削除を行う
        JsonResponseHandler unregister = buildRequest(
            "/api/m/key/delete.json",
            String.format("{\"__REQUEST_TOKEN__\":\"%1$s\",\"deviceKey\":\"%2$s\",\"version\":1}", requestToken,
                deviceKey));
        if (!h.e(cookie)) {
            unregister.addHeader("Cookie", cookie);
        }
        // The logout below is only sent after the delete succeeds, and it reuses the cookie and
        // requestToken left by login.
        ApiResponse response = performRequest(unregister);
        if (response != null && response.isSuccess()) {
            Logger.info("unregister success");
            // ログアウトを行う
            JsonResponseHandler logout = buildRequest(
                "/api/auth/logout.json", "{}");
            if (!h.e(cookie)) {
                logout.addHeader("Cookie", cookie);
            }
            if (requestToken != null && !requestToken.isEmpty()) {
                logout.addHeader("X-Cybozu-RequestToken", requestToken);
            }
            // The logout response is not checked, so a failed logout still returns true.
            performRequest(logout);
            Logger.info("logout success");
            result = true;
        }
        return result;
    }

    /**
     * The parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order here must match the Parcel constructor exactly, because Parcel fields
        // are read back by position.
        parcel.writeString(requestToken);
        parcel.writeString(baseUrl);
        parcel.writeString(loginName);
        parcel.writeString(password);
        parcel.writeString(authUser);
        parcel.writeString(authPassword);
        parcel.writeString(pfxPassword);
        parcel.writeInt(connectionType);
        parcel.writeString(cookie);
        parcel.writeByte((byte) (clientCert ? 1 : 0));
        parcel.writeString(deviceKey);
        parcel.writeString(userAgent);

        // The explicit length comes before the array that writeByteArray writes. For null, -1 is
        // written here. An empty array writes 0, and the reader then leaves pfxBytes null.
        if (pfxBytes == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(pfxBytes.length);
        }
        parcel.writeByteArray(pfxBytes);
    }

    /**
     * Reads the fields in the order used by writeToParcel.
     */
    public FCMAccountInfo(Parcel parcel) {
        requestToken = parcel.readString();
        baseUrl = parcel.readString();
        loginName = parcel.readString();
        password = parcel.readString();
        authUser = parcel.readString();
        authPassword = parcel.readString();
        pfxPassword = parcel.readString();
        connectionType = parcel.readInt();
        cookie = parcel.readString();
        clientCert = parcel.readByte() == 1;
        deviceKey = parcel.readString();
        userAgent = parcel.readString();
        // Only a positive length allocates the array. -1 (null) and 0 (empty) both leave pfxBytes
        // null, and the trailing array data is not read.
        int length = parcel.readInt();
        if (length > 0) {
            pfxBytes = new byte[length];
            parcel.readByteArray(pfxBytes);
        }
    }

    /**
     * Returns null unless the response is completed and successful. The name=value parts of the
     * Set-Cookie values are joined with "; ". The stored cookie is replaced only when the joined value contains
     * "SESSIONID".
     */
    ApiResponse performRequest(JsonResponseHandler request) throws KunaiException {
        // The request is run synchronously, and its result is cast to ApiResponse. A successful
        // response replaces the cookie of this instance, so later calls to buildRequest send it.
        HttpExecutor executor = new HttpExecutor(request);
        executor.execute();
        ApiResponse response = (ApiResponse) request.getResult();
        if (response != null && response.isHttpOk() && response.isSuccess()) {

            Map<String, List<String>> headerFields = response.getHeaders();
            List<String> cookies = (List<String>) headerFields.get("Set-Cookie");
            // For example, the headers "JSESSIONID=abc; Path=/" and "x=1; HttpOnly" give
            // "JSESSIONID=abc; x=1". That string contains SESSIONID, so it is stored.
            StringBuilder cookie = new StringBuilder("");
            if (cookies != null && !cookies.isEmpty()) {
                for (String currCookie : cookies) {
                    if (cookie.length() > 0) {
                        cookie.append("; ");
                    }
                    int end = currCookie.indexOf(';');
                    cookie.append(end >= 0 ? currCookie.substring(0, end) : currCookie);
                }
            }
            String newCookie = cookie.toString();
            // A response that has no session cookie leaves the earlier cookie in place, so the
            // session from login carries on across later calls.
            if (newCookie != null && newCookie.contains("SESSIONID")) {
                this.cookie = newCookie;
            }
            return response;
        }
        return null;
    }

    /**
     * Reads result.<key> from the response JSON. A null response or null JSON gives null. A
     * missing result object or key throws and is wrapped in KunaiException.
     */
    String extractResult(ApiResponse response, String key) throws KunaiException {
        if (response != null && response.getJson() != null) {
            try {
                JSONObject storeJsonObject = response.getJson().getJSONObject("result");
                if (storeJsonObject != null) {
                    return storeJsonObject.getString(key);
                }
            } catch (JSONException e) {
                throw new KunaiException(e);
            }
        }
        return null;
    }

    /**
     * Returns false when the login name, the domain or this account's baseUrl fails the parameter
     * check. Otherwise the login name is compared ignoring case, and then the hosts are compared.
     */
    public boolean matchesAccount(String loginName, String domain) {
        // パラメータチェック
        if (h.e(loginName) || h.e(domain) ||
            h.e(this.baseUrl)) {
            return false;
        }
        // ログイン名チェック
        if (!this.loginName.equalsIgnoreCase(loginName)) {
            return false;
        }

        // ドメイン名チェック
        Uri rawUri = Uri.parse(this.baseUrl);
        // Any ".s." in either host is folded to ".", so "a.s.example.com" and "a.example.com"
        // compare as equal, ignoring case.
        String rawDomain = rawUri.getHost().replaceAll("\\.s\\.", ".");
        domain = domain.replaceAll("\\.s\\.", ".");
        return rawDomain.equalsIgnoreCase(domain);
    }

    /**
     * The string hash of "baseUrlHash:loginNameHash:passwordHash". A change to any of these three
     * fields gives a new hash, so retry keys stored under the old hash no longer match.
     */
    public int accountHash() {
        return (baseUrl.hashCode() + ":" + loginName.hashCode() + ":" + password.hashCode()).hashCode();
    }
}
