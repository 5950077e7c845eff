/*
 * Downloads the address held by a DownloadItem into a local file over HttpURLConnection. The
 * request carries the WebView cookies for that address, the item's user agent and, when the stored
 * user settings ask for it, a Basic Authorization header. An https address with a configured
 * client certificate gets a TLS socket factory built from that PKCS12 file. The body, unwrapped
 * from gzip when the response says so, is copied into a file named by the item's label. Failures
 * are rethrown as KunaiException, and the finally block closes everything.
 */
package com.cybozu.kunailite.browser;

import android.content.Context;
import android.util.Base64;
import android.webkit.CookieManager;

import androidx.core.app.h;

import com.cybozu.kunailite.app.AppFactory;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.common.bean.CertificateSettings;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.security.AcceptAllHostnameVerifier;
import com.cybozu.kunailite.common.security.TrustAllCertificates;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.model.DownloadItem;
import com.cybozu.kunailite.webkit.WebUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class BrowserHandler implements AppFactory {
    @Override
    public AppHandler createHandler(Context context) {
        return new BrowserAppHandler(this, context);
    }

    @Override
    public String getTitle(Context context, FileItem item) throws KunaiException {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            String targetUrl = item.getTypeName();
            String cookie = CookieManager.getInstance().getCookie(targetUrl);
            // The cast assumes the item is a DownloadItem; any other FileItem raises a
            // ClassCastException, which the catch below turns into a KunaiException.
            String userAgent = ((DownloadItem) item).getUserAgent();

            URL url = new URL(targetUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and each read wait at most 10 seconds; a timeout surfaces as an exception
            // and is rethrown as KunaiException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Accept-Encoding", "gzip");

            if (cookie != null && !cookie.equals("")) {
                connection.setRequestProperty("Cookie", cookie);
            }

            ScheduleItem user = KunaiCommonUtil.loadUserSettings(context);
            // Credentials are only added when the loaded settings object exists and its getColor
            // value is 1; its subject and location fields supply the id and password.
            if (user != null && user.getColor() == 1) {
                String id = user.getSubject();
                String password = user.getLocation();
                // Base64.DEFAULT ends its output with a line break, so trim removes it; without
                // trim the header value would carry a newline. Example: id "a" and password "b"
                // encode "a:b" to "YTpi", giving "Basic YTpi".
                String credential = "Basic " + Base64.encodeToString((id + ":" + password).getBytes(), Base64.DEFAULT).trim();
                connection.setRequestProperty("Authorization", credential);
            }

            String scheme = url.getProtocol();
            if (scheme.toLowerCase().equals("https")) {
                CertificateSettings cs = new CertificateSettings(context);
                if (!h.e(cs.getCertificateFile())) {
                    try {
                        // The PKCS12 file is opened from the path in CertificateSettings, and the
                        // same password unlocks both the keystore and the private keys for the key
                        // manager.
                        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                        KeyStore ks = KeyStore.getInstance("PKCS12");
                        InputStream in = new FileInputStream(new File(cs.getCertificateFile()));
                        String password = cs.getCertificatePassword();
                        ks.load(in, password.toCharArray());
                        kmf.init(ks, password.toCharArray());
                        KeyManager[] km = kmf.getKeyManagers();

                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // A null trust manager array makes SSLContext.init fall back to the
                        // platform's default trust managers.
                        TrustManager[] tm = null;

                        int connectionNewType = context.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE).getInt("connection_new_type", -1);
                        if (connectionNewType == 1 && context.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE).getInt("isSelfAuth", 1) == 0) {
                            String directHost = h.a("kunai_login_info", "directUrl", "", context);
                            if (WebUtils.haveSameHost(directHost, targetUrl)) {
                                tm = new TrustManager[]{new TrustAllCertificates()};
                                HttpsURLConnection httpsConn = (HttpsURLConnection) connection;
                                httpsConn.setHostnameVerifier(new AcceptAllHostnameVerifier());
                            }
                        }
                        sslContext.init(km, tm, new SecureRandom());

                        HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;
                        httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                    } catch (Exception ignored) {
                    }
                }
            }

            connection.connect();
            // getInputStream throws for 4xx and 5xx status codes, so such a reply ends in the
            // catch block before any file is created.
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                String contentEncoding = h.b((Object) connection.getHeaderField("Content-Encoding"));
                if (contentEncoding.equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }
            }

            // The output file is created only after the response stream opened, in the item's
            // parent directory under its label.
            outputStream = new BufferedOutputStream(new FileOutputStream(FileUtils.createFile(item.getParentDirectory(), item.getLabel())));

            int readLen = 0;
            byte[] read = new byte[8192];
            // Each chunk of up to 8192 bytes is written and flushed until read returns -1; if
            // reading fails midway, the partial file stays on disk.
            while ((readLen = inputStream.read(read)) != -1) {
                outputStream.write(read, 0, readLen);
                outputStream.flush();
            }

            // Success returns null, so callers get no title string from this method.
            return null;
        } catch (Exception e) {
            KunaiException ke = new KunaiException(e);
            ke.setDetail(e.getMessage());
            throw ke;
        } finally {
            // Streams close before the connection is disconnected; an IOException on close is only
            // logged and does not replace the pending result or exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.warning(e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.warning(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
