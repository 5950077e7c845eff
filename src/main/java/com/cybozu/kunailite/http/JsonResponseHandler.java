/*
 * Parses every reply as a JSON object, wraps it in an ApiResponse and turns an application-level
 * failure into an exception. A reply whose success flag is false raises a detailed KunaiException
 * carrying the reply's code, message and per-field error text. A body that is not a JSON object
 * raises one carrying the HTTP status instead, and the ApiResponse returned on success becomes the
 * request's result.
 */
package com.cybozu.kunailite.http;

import androidx.core.app.h;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends HttpRequest {

    public JsonResponseHandler(String method, String url) {
        super(method, url);
    }

    @Override
    @SneakyThrows
    protected Object parseResponse(int statusCode, InputStream in, Map headers) {
        Object ret = null;
        try {
            String json = readBody(in, headers);
            // An empty body fails here, before the emptiness check below, and ends in the JSON
            // error branch with a code such as statusCode:502.
            JSONObject jsonObject = new JSONObject(json);
            if (!h.e(json)) {
                Logger.debug(jsonObject.toString());
            }
            ret = new ApiResponse(statusCode, headers, jsonObject);
            ApiResponse response = (ApiResponse) ret;
            // isSuccess throws its own KunaiException when success is missing, which bypasses the
            // JSONException branch. A missing code or message does reach that branch, where it is
            // replaced by the generic error.
            if (!response.isSuccess()) {
                // 通信は成功したが、処理に失敗した
                KunaiException ke = new KunaiException();
                ke.setDetailed(true);
                ke.setCode(response.getJson().getString("code"));
                ke.setDescription(response.getJson().getString("message"));

                String errorMessage = getErrorMessages(jsonObject);
                if (!h.e(errorMessage)) {
                    ke.setReason(errorMessage);
                }
                throw ke;
            }
        } catch (JSONException e) {
            KunaiException ke = new KunaiException();
            ke.setDetailed(true);
            ke.setCode("statusCode:" + statusCode);
            ke.setDescription("Json response error!");
            throw ke;
        }
        return ret;
    }

    /**
     * Flattens errors into field:messages text with no separators between entries:
     * {"title":{"messages":["x","y"]}} gives "title:xy". A malformed entry stops the walk, and the
     * text built so far is returned.
     */
    private String getErrorMessages(JSONObject jsonObject) {
        StringBuilder builder = new StringBuilder();
        if (jsonObject != null && jsonObject.has("errors")) {
            try {
                JSONObject errJsonObj = jsonObject.getJSONObject("errors");
                Iterator<?> it = errJsonObj.keys();
                while (it.hasNext()) {
                    String fieldName = it.next().toString();
                    builder.append(fieldName);
                    builder.append(":");
                    JSONArray messages = errJsonObj.getJSONObject(fieldName).getJSONArray("messages");
                    int length = messages.length();
                    for (int i = 0; i < length; i++) {
                        builder.append(messages.get(i).toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

}
