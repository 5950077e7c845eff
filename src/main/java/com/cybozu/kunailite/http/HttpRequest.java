/*
 * Abstract base for one HTTP call, holding its method, URL, headers, body, encoding,
 * ConnectionConfig, RetryPolicy and parsed result. HttpExecutor reads these fields to build each
 * attempt and calls handleResponse with the status, stream and header map. handleResponse stores
 * whatever the subclass's parseResponse returns, and callers read it through getResult. readBody
 * and resolveCharset let subclasses turn the stream into text in the charset the server named.
 */
package com.cybozu.kunailite.http;

import androidx.core.app.h;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HttpRequest {

    private String method;

    private String url;

    private HashMap<String, String> headers = new HashMap<String, String>();

    private String encoding = "UTF-8";

    private byte[] body;

    private RetryPolicy retryPolicy;

    private ConnectionConfig config;

    private Object result;

    private int timeoutMs;

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
        retryPolicy = new RetryPolicy();
        // Every request starts with a JSON Content-Type; addHeader with the same key replaces it.
        headers.put("Content-Type", "application/json");
    }

    protected abstract Object parseResponse(int statusCode, InputStream in, Map headers);

    /**
     * Lines are joined without their line breaks, so "a\nb" reads as "ab". An IOException is
     * printed and the text read so far is returned, and both the reader and the raw stream are
     * closed afterwards.
     */
    public String readBody(InputStream in, Map headers) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(in, resolveCharset(headers, encoding)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public ConnectionConfig getConfig() {
        return config;
    }

    public String getMethod() {
        return method;
    }

    public String getEncoding() {
        return encoding;
    }

    public Object getResult() {
        return result;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /**
     * A timeout of 0 means not yet fetched. The first call copies the policy's current timeout,
     * and later calls return that copy.
     */
    public int getTimeoutMs() {
        if (timeoutMs == 0) {
            timeoutMs = retryPolicy.getTimeoutMs();
        }
        return timeoutMs;
    }

    public String getUrl() {
        // When h.e(url) holds and a config is set, the config's baseUrl is used as is, without
        // reducing it to its origin.
        if (h.e(url) && config != null) {
            return config.getBaseUrl();
        }
        return url;
    }

    /**
     * Overwrites result on every call, so after several attempts it holds the parse of the last
     * response.
     */
    public void handleResponse(int statusCode, InputStream in, Map headers) {
        result = parseResponse(statusCode, in, headers);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setConfig(ConnectionConfig config) {
        this.config = config;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Resolves the charset from the Content-Type header, or returns the given default.
     */
    public String resolveCharset(Map headers, String def) {
        List<String> headerList = (List<String>) headers.get("Content-Type");
        if (headerList != null) {
            for (String content : headerList) {
                String[] arrays = content.split(";");
                for (int i = 1; i < arrays.length; i++) {
                    String[] subArrays = arrays[i].trim().split("=");
                    if (subArrays.length == 2) {
                        if ("charset".equalsIgnoreCase(subArrays[0])) {
                            return subArrays[1];
                        }
                    }
                }
            }
        }
        return def;
    }
}
