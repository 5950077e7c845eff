/*
 * Wraps one parsed JSON reply together with its HTTP status and header map, and answers the
 * questions the login flow asks of it. These are: whether the status is 200, whether the body's
 * success flag is true, the token under result, and a Cookie value rebuilt from the Set-Cookie
 * headers. Body and headers are stored as passed in and read on demand, so each query works from
 * the stored JSONObject or map.
 */
package com.cybozu.kunailite.http;

import com.cybozu.kunailite.common.exception.KunaiException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API response
 */
public class ApiResponse {

    private int statusCode;

    private Map headers;

    private JSONObject body;

    public ApiResponse(int statusCode, Map headers, JSONObject body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public JSONObject getJson() {
        return body;
    }

    public Map getHeaders() {
        return headers;
    }

    /**
     * Returns null when there is no body. A body without a result object or without a token string
     * throws, because the JSONException is wrapped in KunaiException.
     */
    public String getToken() throws KunaiException {
        String ret = null;
        if (body != null) {
            try {
                JSONObject result = body.getJSONObject("result");
                if (result != null) {
                    ret = result.getString("token");
                }
            } catch (JSONException e) {
                throw new KunaiException(e);
            }
        }
        return ret;
    }

    public boolean isHttpOk() {
        return statusCode == 200;
    }

    @SneakyThrows
    public boolean isSuccess() {
        // A null body yields false. A body lacking a boolean success key throws KunaiException,
        // which @SneakyThrows lets through without a throws clause.
        boolean ret = false;
        if (body != null) {
            try {
                ret = body.getBoolean("success");
            } catch (JSONException e) {
                throw new KunaiException(e);
            }
        }
        return ret;
    }

    /**
     * Uses the first header key equal to Set-Cookie, ignoring case, that has values, and keeps
     * only its JSESSIONID and __ctc segments joined by "; ". For the values "JSESSIONID=a1;Path=/"
     * and "__ctc=b2" the result is "JSESSIONID=a1; __ctc=b2". If that header names neither cookie,
     * the result is an empty string rather than null.
     */
    public String getSessionCookie() {
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase((String) entry.getKey())) {
                List values = (List) entry.getValue();
                if (values == null || values.isEmpty()) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (String value : ((Iterable<String>) values)) {
                    // Each value is cut at every ; and each segment's name is the text before its
                    // first =. A matching segment is copied whole, value included.
                    String[] arrays = value.split(";");
                    for (String field : arrays) {
                        String[] subArrays = field.split("=");
                        if ("__ctc".equalsIgnoreCase(subArrays[0])) {
                            if (builder.length() > 0) {
                                builder.append("; ");
                            }
                            builder.append(field);
                        } else if ("JSESSIONID".equalsIgnoreCase(subArrays[0])) {
                            if (builder.length() > 0) {
                                builder.append("; ");
                            }
                            builder.append(field);
                        }
                    }
                }
                return builder.toString();
            }
        }
        return null;
    }
}
