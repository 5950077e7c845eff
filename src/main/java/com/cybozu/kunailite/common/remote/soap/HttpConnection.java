/*
 * Wraps a HttpURLConnection opened from a URL string, with caching off and both output and input
 * enabled. For https URLs the constructor sets a socket factory. It is built from
 * SslContextFactory when sslSelfCert is 1, or from a new TLS context otherwise. An sslTrustAll
 * value of 0 also changes the trust managers and the hostname verifier that are installed. The
 * other methods delegate to the connection, and several rethrow IOException or ProtocolException
 * unchecked through sneakyThrow. Request method and properties must be set before connect, as
 * HttpURLConnection requires.
 */
package com.cybozu.kunailite.common.remote.soap;

import android.content.Context;
import android.webkit.URLUtil;

import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.ssl.SslContextFactory;
import com.cybozu.kunailite.common.security.AcceptAllHostnameVerifier;
import com.cybozu.kunailite.common.security.TrustAllCertificates;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpConnection {
    /**
     * Stays null when the https branch catches NoSuchAlgorithmException or KeyManagementException,
     * because it is assigned only after the socket factory is set.
     */
    private HttpURLConnection connection;

    public HttpConnection(Context context, String urlStr, int sslTrustAll, int sslSelfCert, String p12Path, String p12Pass) {
        try {
            if (URLUtil.isHttpsUrl(urlStr)) {
                HttpsURLConnection con = (HttpsURLConnection) new URL(urlStr).openConnection();
                try {
                    SSLContext sslContext;
                    // The context is loaded with the p12 path and password, and the result of
                    // sslTrustAll == 0 is passed along.
                    if (sslSelfCert == 1) {
                        sslContext = SslContextFactory.loadSslContext(context, p12Path, p12Pass, sslTrustAll == 0);
                    } else {
                        sslContext = SSLContext.getInstance("TLS");
                        // A null TrustManager array makes init use the platform's default trust
                        // managers.
                        sslContext.init(null, sslTrustAll == 0 ? new TrustManager[]{new TrustAllCertificates()} : null, new SecureRandom());
                    }

                    if (sslTrustAll == 0) {
                        con.setHostnameVerifier(new AcceptAllHostnameVerifier());
                    }

                    con.setSSLSocketFactory(sslContext.getSocketFactory());
                    this.connection = con;
                    con.setUseCaches(false);
                    this.connection.setDoOutput(true);
                    this.connection.setDoInput(true);
                } catch (NoSuchAlgorithmException e) {
                    Logger.warning(e);
                } catch (KeyManagementException e) {
                    Logger.warning(e);
                }
            } else {
                this.connection = (HttpURLConnection) new URL(urlStr).openConnection();
                this.connection.setUseCaches(false);
                this.connection.setDoOutput(true);
                this.connection.setDoInput(true);
            }

        } catch (Exception e) {
            // Any other exception is rethrown unchanged and undeclared, for example a malformed
            // URL or a failure to open the connection.
            throw sneakyThrow(e);
        }
    }

    public void connect() {
        try {
            this.connection.connect();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void disconnect() throws IOException {
        this.connection.disconnect();
    }

    public InputStream getErrorStream() {
        return this.connection.getErrorStream();
    }

    public Map getHeaderFields() {
        return this.connection.getHeaderFields();
    }

    public int getResponseCode() throws IOException {
        try {
            return this.connection.getResponseCode();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public URL getUrl() {
        return this.connection.getURL();
    }

    /**
     * Unlike the other stream getters, this declares IOException. HttpURLConnection throws it for
     * error statuses, and the response body is then read through getErrorStream.
     */
    public InputStream getInputStream() throws IOException {
        return this.connection.getInputStream();
    }

    public OutputStream getOutputStream() {
        try {
            return this.connection.getOutputStream();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void setRequestProperty(String key, String value) {
        this.connection.setRequestProperty(key, value);
    }

    /**
     * HttpURLConnection throws ProtocolException for an unknown method or a change after
     * connecting. It is rethrown here unchecked.
     */
    public void setRequestMethod(String method) {
        try {
            this.connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            throw sneakyThrow(e);
        }
    }

    public String getHeaderField(String key) {
        return this.connection.getHeaderField(key);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object is thrown as it is.
        // The RuntimeException return type lets callers write throw sneakyThrow(e), so the
        // compiler sees that the branch ends.
        throw (T) thrown;
    }
}
