/*
 * Rebuilds a collection URL from a stored log. It starts from ServerConfig's domain and, only for
 * GET, adds each entry of the log's params object as a query parameter, skipping the PUSH_SOURCE
 * key.
 */
package com.cyvirio.android.acetm.common.internal;

import android.net.Uri;

import com.cyvirio.ace.common.config.ACESdkBase;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 저장된 로그(또는 hybrid 로그) JSON 으로 수집 URL 을 다시 만든다. ParameterStore.buildUrl 의 짝.
 */
public final class LogUrlBuilder {
    private static final String TAG = "lub";

    private LogUrlBuilder() {
    }

    /**
     * 정책의 도메인(Cp-Domain)에, "GET" 이면 storedLog.params 의 키와 값("acp_push" 제외)을 쿼리로 붙인다.
     *
     * @param method    요청 방식
     * @param storedLog LogTask.toJson 형태의 로그, null 가능
     * @return 요청 URL
     */
    public static String buildUrl(final String method, final JSONObject storedLog) {
        Uri.Builder builder = Uri.parse(ServerConfig.getInstance().getDomain()).buildUpon();
        // Any other method, a null log or a log without params yields the bare domain. Example:
        // GET with params {kw: lost_click} gives the domain followed by ?kw=lost_click.
        if ("GET".equals(method) && null != storedLog) {
            final JSONObject params = storedLog.optJSONObject("params");
            if (null != params) {
                try {
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!ACESdkBase.DefaultValues.PUSH_SOURCE.equals(key))
                            builder.appendQueryParameter(key, params.getString(key));
                    }
                } catch (JSONException e) {
                    RemoteLogger.logAssert(TAG, new ErrorReport(e, "JSONObject to GET URL 과정에 예외 발생").toString());
                }
            }
        }

        return builder.toString();
    }
}
