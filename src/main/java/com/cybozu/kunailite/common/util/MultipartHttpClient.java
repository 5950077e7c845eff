/*
 * Sends a multipart/form-data POST and returns the raw response body as bytes. The constructor
 * reads connection, authentication and client-certificate settings from SettingsCache. Callers add
 * text fields and files, which are only kept in maps, and then call execute. execute opens the
 * connection, sets headers, streams every field, every file and the closing boundary through the
 * shared writer, then reads the response, unzipping it when gzip was both requested and returned.
 * Failures surface as KunaiException with a code.
 */
package com.cybozu.kunailite.common.util;

import android.content.Context;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.bean.CertificateSettings;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.remote.soap.HttpConnection;
import com.cybozu.kunailite.common.remote.soap.RemoteSoapClient;
import com.cybozu.kunailite.common.service.SettingsCache;

import helper.ApiParameterWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class MultipartHttpClient {
    /**
     * Random per-instance separator placed between parts; it must not occur inside any field value
     * or file body.
     */
    String boundary;

    protected String url;

    protected String serverUrl;

    protected String serverDomain;

    protected String deviceInfo;

    private final Context context;

    protected int connectionMode;

    protected int isBasicAuth;

    protected String authUser;

    protected String authPassword;

    protected int isSelfAuth;

    protected int useClientCert;

    protected String clientCertPath;

    protected String clientCertPassword;

    /**
     * Set by execute before any write method runs; the write helpers assume it is non-null.
     */
    DataOutputStream writer;

    /**
     * Name-to-value maps; because they are HashMaps, they keep one entry per name and give no
     * fixed order to the parts on the wire.
     */
    Map formFields;

    Map fileParts;

    public MultipartHttpClient(Context context, String url) {
        // The suffix is a random number between 10,000,000 and 99,999,999, so two clients in the
        // same process are unlikely to share a boundary.
        boundary = ApiParameterWriter.start("---------------------------------kunai4android").append(Math.random() * 89999999L + 10000000L).toString();
        formFields = new HashMap();
        fileParts = new HashMap();
        // Must run first, because every read below comes from the maps in SettingsCache.
        SettingsCache.ensureLoaded(context);
        String login_name = (String)SettingsCache.settings.get("login_name");
        String password = (String)SettingsCache.settings.get("password");
        // Integer.parseInt throws NumberFormatException if a setting is missing or not numeric, so
        // the constructor fails rather than falling back to a default.
        connectionMode = Integer.parseInt((String)SettingsCache.settings.get("connectionMode"));
        String currentTime = KunaiCommonUtil.formatWithOffset(
                System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
        String expires = KunaiCommonUtil.formatWithOffset(
                System.currentTimeMillis() + (1000 * 60 * 60 * 24), "yyyy-MM-dd'T'HH:mm:ss'Z'");

        isBasicAuth = Integer.parseInt((String)SettingsCache.authSettings.get("isBasicAuth"));
        isSelfAuth = Integer.parseInt((String)SettingsCache.authSettings.get("isSelfAuth"));
        authUser = (String)SettingsCache.authSettings.get("authUser");
        authPassword = (String)SettingsCache.authSettings.get("authPassword");

        useClientCert = androidx.core.app.h.a("PROFILE_IS_CLIENT_CERT", 0, context);
        CertificateSettings certificateSettings = new CertificateSettings(context);
        clientCertPath = certificateSettings.getCertificateFile();
        clientCertPassword = certificateSettings.getCertificatePassword();
        // Replaces the profile value read above with 1 or 0, according to the check on the
        // certificate path.
        useClientCert = !androidx.core.app.h.e(clientCertPath) ? 1:0;

        serverUrl = KunaiCommonUtil.getImei(context);
        serverDomain = KunaiCommonUtil.getPhone(context);
        // deviceInfo later becomes the tail of the User-Agent header.
        deviceInfo = AppInfo.getInstance(context).getVersionName();

        this.context = context;
        this.url = url;
        RemoteSoapClient remoteSoapClient = new RemoteSoapClient(context, url);

        remoteSoapClient.setConnectTimeout(useClientCert);
        remoteSoapClient.setClientId(clientCertPath);
        remoteSoapClient.setDeviceId(clientCertPassword);
        remoteSoapClient.setAuthType(isBasicAuth);
        remoteSoapClient.setReadTimeout(isSelfAuth);
        remoteSoapClient.setBasicUser(authUser);
        remoteSoapClient.setBasicPassword(authPassword);
        remoteSoapClient.setConnectionMode(connectionMode);
        ConnectionType kunaiType = ConnectionType.KUNAI;
        if (connectionMode == 2) {
            remoteSoapClient.setLoginName(serverUrl);
            remoteSoapClient.setPassword(serverDomain);
            remoteSoapClient.setAppVersion(deviceInfo);
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; any open or read error becomes
     * KunaiException cbmb_base_99999 carrying the original message, and close failures are only
     * logged.
     */
    private byte[] readFileBytes(File file) throws KunaiException
    {
        ByteArrayOutputStream byteaos;
        InputStream inputStream = null;
        FileInputStream fileInputStream = null;
        byteaos = new ByteArrayOutputStream();
        try
        {
            try
            {
                fileInputStream = new FileInputStream(file);
                inputStream = fileInputStream;
                byte[] silntsu = new byte[1024];
                do
                {
                    // read returns -1 at end of file and may return fewer than 1024 bytes, so only
                    // i bytes are copied.
                    int i = inputStream.read(silntsu);
                    if (i != -1)
                        byteaos.write(silntsu, 0, i);
                    else
                        break;
                } while (true);
            }
            catch (Exception e)
            {
                KunaiException indexdbexception = new KunaiException(e);
                indexdbexception.setCode("cbmb_base_99999");
                indexdbexception.setDetail(e.getMessage());
                throw indexdbexception;
            }
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    Logger.warning(e);
                }
            }
        }
        return byteaos.toByteArray();
    }

    /**
     * execute calls this before connect. The Content-Type carries the same boundary the body
     * writers use, so the server can split the parts.
     */
    private void setRequestHeaders(HttpConnection conn, boolean compressFlag) {
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // Forwards the cookies the WebView CookieManager holds for the target URL; the value may
        // be null when none are stored.
        String cookieString = CookieManager.getInstance().getCookie(url.toString());
        conn.setRequestProperty("Cookie", cookieString);
        conn.setRequestProperty("User-Agent", "Cybozu Mobile KUNAI for Android " + androidx.core.app.h.b((Object) deviceInfo));

        conn.setRequestProperty("Connection","Keep-Alive");

        if (isBasicAuth == 1) {
            String authString = authUser + ":" + authPassword;
            // Base64 flag 0 (DEFAULT) ends the output with a newline, which trim removes; e.g.
            // user "user" and password "pass" give "Basic dXNlcjpwYXNz".
            conn.setRequestProperty("Authorization", ApiParameterWriter.start("Basic ").append(Base64.encodeToString(authString.getBytes(), 0).trim()).toString());
        }

        // gzip is requested only when compression is enabled; getInputStream then unwraps the body
        // based on the response's Content-Encoding.
        if (compressFlag)
            conn.setRequestProperty("Accept-Encoding", "gzip");
    }

    /**
     * Writes the closing delimiter (the boundary followed by two dashes) and a trailing blank
     * line; it must come after all parts.
     */
    private void writeMultipartEnd() {
        try {
            writer.writeBytes("--" + boundary + "--\r\n");
            writer.writeBytes("\r\n");
        } catch (Exception e) {
            KunaiException indexdbexception = new KunaiException(e);
            indexdbexception.setCode("cbmb_base_99999");
            indexdbexception.setDetail(e.getMessage());
        }
    }

    private void writeFileParts() throws KunaiException {
        Set keys = fileParts.keySet();
        String name;
        try {

            for (Iterator iterator = keys.iterator(); iterator.hasNext();) {

                name = (String) iterator.next();
                File file = (File) fileParts.get(name);

                writer.writeBytes("--" + boundary + "\r\n");
                // Each part starts with the boundary line, then a Content-Disposition naming the
                // field and the file's own name, then a Content-Type, a blank line and the raw
                // bytes.
                writer.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"");
                writer.writeBytes("\r\n");

                String mimeType = null;
                // The extension is taken from the file's URL form; getMimeTypeFromExtension
                // returns null for unknown extensions, and the check below decides when to send
                // application/octet-stream instead.
                String extension = MimeTypeMap.getFileExtensionFromUrl(
                        file.toURL().toString());

                if (extension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }

                if (androidx.core.app.h.e(mimeType)){
                    mimeType = "application/octet-stream";
                }

                writer.writeBytes("Content-Type: " + mimeType + "\r\n");

                writer.writeBytes("\r\n");

                // The full file is read into memory before it is written, so memory use grows with
                // the largest file.
                writer.write(readFileBytes(file));
                writer.writeBytes("\r\n");
            }
        } catch (Exception e) {
            KunaiException indexdbexception = new KunaiException(e);
            indexdbexception.setCode("cbmb_base_99999");
            indexdbexception.setDetail(e.getMessage());
            throw indexdbexception;
        }
    }

    /**
     * Writes each text part as a boundary line, a Content-Disposition with the name, a blank line,
     * then the value encoded as UTF-8; a null value fails in getBytes and surfaces as
     * cbmb_base_99999.
     */
    private void writeFormFields() throws KunaiException {
        Set keys = formFields.keySet();
        String name;
        String value;

        try {
            for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
                name = (String) iterator.next();
                value = (String) formFields.get(name);

                writer.writeBytes("--" + boundary + "\r\n");
                writer.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
                writer.writeBytes("\r\n");
                writer.write(value.getBytes("utf-8"));
                writer.writeBytes("\r\n");
            }
        } catch (Exception e) {
            KunaiException indexdbexception = new KunaiException(e);
            indexdbexception.setCode("cbmb_base_99999");
            indexdbexception.setDetail(e.getMessage());
            throw indexdbexception;
        }
    }

    /**
     * Opens the normal response body and throws cbmb_xml_00001 if the connection or stream is
     * null. When compression was requested and the Content-Encoding header equals gzip, ignoring
     * case, the stream is wrapped in GZIPInputStream; otherwise it is returned as is.
     */
    private InputStream getInputStream(HttpConnection httpConnection, boolean isCompress)
            throws IOException, KunaiException {
        InputStream responseInputStream = null;
        final String encodeTypeEnable = "gzip";
        String contentEncode;

        if (httpConnection != null) {
            responseInputStream = httpConnection.getInputStream();
            if (responseInputStream == null) {
                KunaiException noStreamException = new KunaiException();
                noStreamException.setCode("cbmb_xml_00001");
                throw noStreamException;
            }

            if (isCompress) {
                contentEncode = androidx.core.app.h.b((Object) httpConnection.getHeaderField("Content-Encoding"));
                if (contentEncode.equalsIgnoreCase(encodeTypeEnable)) {
                    return new GZIPInputStream(responseInputStream);
                }
            }
        } else {
            KunaiException noStreamException = new KunaiException();
            noStreamException.setCode("cbmb_xml_00001");
            throw noStreamException;
        }

        return responseInputStream;
    }

    /**
     * Same as getInputStream, but reads the error stream, which holds the body of a non-success
     * response.
     */
    private InputStream getFallbackStream(HttpConnection httpConnection, boolean isCompress)
            throws IOException, KunaiException {
        InputStream responseInputStream = null;
        final String encodeTypeEnable = "gzip";
        String contentEncode;

        if (httpConnection != null) {
            responseInputStream = httpConnection.getErrorStream();
            if (responseInputStream == null) {
                KunaiException noStreamException = new KunaiException();
                noStreamException.setCode("cbmb_xml_00001");
                throw noStreamException;
            }

            if (isCompress) {
                contentEncode = androidx.core.app.h.b((Object) httpConnection.getHeaderField("Content-Encoding"));
                if (contentEncode.equalsIgnoreCase(encodeTypeEnable)) {
                    return new GZIPInputStream(responseInputStream);
                }
            }
        } else {
            KunaiException noStreamException = new KunaiException();
            noStreamException.setCode("cbmb_xml_00001");
            throw noStreamException;
        }

        return responseInputStream;
    }

    /**
     * Builds a new connection on each call and closes it in finally, so each call sends again
     * whatever fields and files are in the maps at that moment.
     */
    public byte[] execute() throws KunaiException {

        HttpConnection httpConnection = null;
        DataOutputStream output;
        InputStream inputStream = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            boolean isCompress = isCompressEnabled();
            httpConnection = new HttpConnection(context, url, isSelfAuth, useClientCert, clientCertPath, clientCertPassword);
            setRequestHeaders(httpConnection, isCompress);
            // Headers are set before connect, and the body is written only after it.
            httpConnection.connect();

            output = new DataOutputStream(httpConnection.getOutputStream());

            // Stores the stream in the shared field that writeFormFields, writeFileParts and
            // writeMultipartEnd all write to; the order of these calls fixes the wire order: text
            // fields, files, closing boundary.
            writer = output;
            writeFormFields();
            writeFileParts();
            writeMultipartEnd();

            try {
                inputStream = getInputStream(httpConnection, isCompress);
            } catch (IOException e) {
                // Any status other than 520, e.g. 500, becomes KunaiException cbmb_http_00001 with
                // statusCode 500 and the cause attached.
                int responseCode = httpConnection.getResponseCode();
                if (responseCode == 520) {
                    // status 520 carries its response body in the error stream
                    inputStream = getFallbackStream(httpConnection, isCompress);
                }else{
                    KunaiException indexdbexception = new KunaiException(e);
                    indexdbexception.setCode("cbmb_http_00001");
                    indexdbexception.setStatusCode(responseCode);
                    throw indexdbexception;
                }
            }

            int b;
            // Copies one byte at a time until -1 marks the end of the stream, which may be the
            // unzipped one.
            while ((b = inputStream.read()) != -1) {
                bytes.write(b);
            }

        } catch (IOException e) {
            // I/O failures while connecting, writing or reading become cbmb_base_99999 with the
            // message as detail.
            KunaiException indexdbexception = new KunaiException(e);
            indexdbexception.setCode("cbmb_base_99999");
            indexdbexception.setDetail(e.getMessage());
            throw indexdbexception;
        } finally {
            // Cleanup runs on success and on failure; close and disconnect errors are ignored, so
            // they cannot replace the result or the original exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (httpConnection != null) {
                try {
                    httpConnection.disconnect();
                } catch (IOException e) {
                }
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Compression is on by default; when the isCompress setting exists, it is on only if that
     * value, passed through h.b, equals "true" ignoring case.
     */
    private boolean isCompressEnabled() {
        boolean isCompress;
        if(SettingsCache.settings.containsKey("isCompress")){
            isCompress  = androidx.core.app.h.b(SettingsCache.settings.get("isCompress")).equalsIgnoreCase("true");
        }else{
            isCompress = true;
        }
        return isCompress;
    }

    /**
     * Reusing a name replaces the earlier value; parts are written only when execute runs.
     */
    public void addFormField(String name, String value) {
        formFields.put(name, value);
    }

    /**
     * Follows the same replacement rule as addFormField; the file is not opened until execute
     * runs.
     */
    public void addFilePart(String name, File file) {
        fileParts.put(name, file);
    }
}
