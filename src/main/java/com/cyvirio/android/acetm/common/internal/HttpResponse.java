/*
 * Holds the code, message, body and headers of one HTTP response and renders them as JSON text
 * indented by two spaces. The constructor reduces each header to its first value in a private map,
 * which getResponseHeaders and toJson then read.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResponse {

    private static final String TAG = "qpq";
    private int responseCode;
    private String responseMessage;
    private String responseBody;
    private final Map<String, String> responseHeaders;

    HttpResponse(int responseCode, String responseMessage, String responseBody, Map<String, List<String>> responseHeaders) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseBody = responseBody;

        // A null header map leaves this map empty rather than null, so toJson can always iterate
        // it.
        this.responseHeaders = new HashMap<>();
        if (responseHeaders == null) {
            return;
        }
        try {
            for (String key : responseHeaders.keySet()) {
                List<String> values = responseHeaders.get(key);
                // Headers with no values are dropped; for "Set-Cookie": ["a", "b"], only "a" is
                // kept.
                if (values != null && values.size() > 0) {
                    this.responseHeaders.put(key, values.get(0));
                }
            }
        } catch (NullPointerException e) {
            // On failure, the headers copied so far are kept.
            RemoteLogger.logAssert(TAG, new ErrorReport(e, "응답 헤더 분석에 실패 했습니다.").toString());
        }
    }

    private String getResponseBody() {
        return responseBody;
    }

    private String getResponseMessage() {
        return responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, String> getResponseHeaders() {
        // Returns the stored map itself, so changes made by callers show up in later toJson
        // output.
        return responseHeaders;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("responseCode", getResponseCode());
        // org.json drops a key whose value is null, so a null message or body is left out of the
        // JSON.
        json.put("responseMessage", getResponseMessage());
        json.put("responseBody", getResponseBody());

        JSONObject jsonHeader = new JSONObject();
        Map<String, String> responseHeaders = getResponseHeaders();
        for (String key : responseHeaders.keySet()) {
            // TextUtils.isEmpty also skips a null key, which a HashMap can hold.
            if (!TextUtils.isEmpty(key))
                jsonHeader.put(key, responseHeaders.get(key));
        }

        json.put("responseHeaders", jsonHeader);

        return json;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
