/*
 * Sends one HttpRequest over HttpURLConnection, retrying under the request's RetryPolicy. Each
 * attempt opens a fresh connection and adds the request headers plus a User-Agent and Basic
 * Authorization taken from the ConnectionConfig. It then sets the method, writes any body, reads
 * the status and hands the response stream, gunzipped if needed, to request.handleResponse, which
 * stores the parsed result on the request. A 2xx status ends the loop; an IOException, including
 * the one raised for a non-2xx status, counts as a failed attempt, and the policy rethrows it once
 * attempts run out.
 */
package com.cybozu.kunailite.http;

import android.util.Base64;
import android.webkit.URLUtil;

import androidx.core.app.h;

import com.cybozu.kunailite.common.exception.KunaiException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

public class HttpExecutor {

    private HttpRequest request;

    public HttpExecutor(HttpRequest request) {
        this.request = request;
    }

    /**
     * Works on a copy of the request's header map, so the added User-Agent and Authorization
     * values never land in the request itself, and they replace any same-named header the request
     * set.
     */
    private void applyHeaders(HttpURLConnection connection, HttpRequest request) {
        HashMap<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.putAll(request.getHeaders());

        if (request.getConfig() != null) {
            ConnectionConfig config = request.getConfig();
            if (!h.e(config.getUserAgent())) {
                requestHeaders.put("User-Agent", request.getConfig().getUserAgent());
            }

            if (!h.e(config.getAuthUser())) {
                StringBuilder authBuilder = new StringBuilder();
                authBuilder.append(config.getAuthUser())
                           .append(":")
                           .append(config.getBasicAuthPassword());
                // Base64.DEFAULT ends the encoding with a line break, which trim removes so the
                // header stays on one line. User u and password p give "Basic dTpw".
                requestHeaders.put("Authorization", new StringBuilder("Basic ")
                                                                      .append(Base64.encodeToString(authBuilder.toString()
                                                                                                               .getBytes(),
                                                                                           Base64.DEFAULT)
                                                                                    .trim())
                                                                      .toString());
            }
        }

        for (String key : requestHeaders.keySet()) {
            connection.addRequestProperty(key, requestHeaders.get(key));
        }
    }

    @SneakyThrows
    public void execute() {
        // With the default policy this allows three attempts: retryCount runs 1, 2 and 3, and the
        // retry call after the third failure throws instead of returning.
        while (request.getRetryPolicy().hasRetriesLeft()) {
            HttpURLConnection connection = null;
            try {
                connection = openConnection(request.getUrl(), request);
                applyHeaders(connection, request);
                // The method is set before the body is written, since writing connects and a
                // connected HttpURLConnection can no longer change its method.
                setRequestMethod(connection, request);
                writeBody(connection, request);
                int statusCode = executeRequest(connection, request);
                if (statusCode == 200) {
                    return;
                }
                // Statuses outside 200–299 become an IOException so they take the same retry path
                // as network failures. handleResponse has already run for this attempt by then.
                if (statusCode < 200 || statusCode > 299) {
                    throw new IOException();
                }
                // any other 2xx is a success as well
                return;
            } catch (IOException e) {
                // The failure is wrapped so the policy can rethrow it as a KunaiException;
                // @SneakyThrows lets that exception leave execute undeclared.
                KunaiException ke = new KunaiException(e);
                request.getRetryPolicy().retry(ke);
            } finally {
                // Each attempt's connection is released before the next attempt opens a new one,
                // and also when the method returns.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Returns the status only after handleResponse has consumed the body, so any exception from
     * parsing leaves here before the status check in execute.
     */
    private int executeRequest(HttpURLConnection connection, HttpRequest request) throws IOException {
        int statusCode = connection.getResponseCode();
        if (statusCode == -1) {
            // -1 is returned by getResponseCode() if the response code could not
            // be retrieved.
            // Signal to the caller that something was wrong with the connection.
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }

        InputStream responseStream;
        try {
            // getInputStream throws for error statuses, so the error stream is read instead and
            // the body of a failed reply still reaches the parser.
            responseStream = connection.getInputStream();
        } catch (IOException e) {
            responseStream = connection.getErrorStream();
        }
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            responseStream = new GZIPInputStream(responseStream);
        }
        try {
            // The stream is closed after parsing whatever happens, and an error while closing is
            // ignored because the body has already been read.
            request.handleResponse(statusCode, responseStream, connection.getHeaderFields());
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e1) {
                }
            }
        }
        return statusCode;
    }

    private void setRequestMethod(HttpURLConnection connection, HttpRequest request) throws KunaiException {
        // With no method given, the connection keeps its default GET. A method name that
        // HttpURLConnection rejects raises a ProtocolException, which is rethrown as
        // KunaiException.
        if (request.getMethod() == null || connection.getDoOutput()) {
            return;
        }
        try {
            connection.setRequestMethod(request.getMethod());
        } catch (ProtocolException ex) {
            throw new KunaiException(ex);
        }
    }

    /**
     * A null body sends nothing and leaves doOutput false. Otherwise doOutput must be on before
     * getOutputStream is called, and the stream is closed even when the write fails.
     */
    private void writeBody(HttpURLConnection connection, HttpRequest request) throws IOException {
        byte[] body = request.getBody();
        if (body == null) {
            return;
        }
        connection.setDoOutput(true);

        DataOutputStream outputStream = null;
        try {
            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(body);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * The connect and read timeouts both take the request's timeout, so each phase gets the full
     * value, for example 2500 ms each. A custom socket factory is applied only to https URLs and
     * only when the config supplies one; the cast relies on https URLs opening an
     * HttpsURLConnection.
     */
    private HttpURLConnection openConnection(String url, HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // use caller-provided custom SslSocketFactory, if any, for HTTPS
        if (URLUtil.isHttpsUrl(url)) {
            if (request.getConfig() != null && request.getConfig().getSslSocketFactory() != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(request.getConfig().getSslSocketFactory());
            }
        }
        return connection;
    }

}
