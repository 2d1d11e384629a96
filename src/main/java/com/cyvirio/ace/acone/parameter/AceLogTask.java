/*
 * Sends one log entry as an HTTP GET and reports the outcome to an ICallbackOfACE. sendRequest
 * reads the context, a request JSON object and an optional cookie inside it from the parameter map
 * given at construction. onDequeued then issues a JSON HTTP request whose URL is built from that
 * request object and whose headers carry the API key, user agent and cookie. A response goes to
 * onCompleted, which hands a success result to the callback. An error goes to onFailed, which
 * stamps a failure count and error details onto the request data, stores it as a failed log and
 * reports a failure. The URL and cookie header read fields that only sendRequest fills, so it has
 * to run before the request is sent.
 */
package com.cyvirio.ace.acone.parameter;

import android.content.Context;
import android.text.TextUtils;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.ace.common.config.ACESdkFacade;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.ErrorReport;
import com.cyvirio.android.acetm.common.internal.FailedLogStore;
import com.cyvirio.android.acetm.common.internal.HttpRequest;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.JsonHttpRequest;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.LogTask;
import com.cyvirio.android.acetm.common.internal.LogUrlBuilder;
import com.cyvirio.android.acetm.common.internal.RemoteLogger;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.SdkLog;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이 클래스는 로그를 담당하는 known Ace 작업입니다. 결과 로그 작업을 제어하고 결과 처리 하기 위해 {@link ICallbackOfACE}
 * 인터페이스의 구현이 필요합니다.
 *
 */
public final class AceLogTask extends LogTask {

    /**
     * 클래스 명의 짧은 형태
     */
    private final String logTag = "rrr";

    /**
     * 호출 작업시 전달인자 값 저장
     */
    private ConcurrentHashMap<String, Object> params;

    /**
     * 호출 작업시 전달인자 context 값 저장
     */
    private Context context;

    /**
     * 로그 객체
     */
    private JSONObject requestData;

    /**
     * JSON 데이터로 변환된 로그 객체
     */
    private JSONObject logData;

    /**
     * 로그요청시 cookie 값
     */
    private String cookie;

    /**
     * Known Ace 로그 작업 생성자입니다.
     *
     * @param logSource    로그 종류 코드
     * @param parameters   로그 작업시 필요한 매개변수들의 맵
     * @param doneCallback 로그 작업 완료 후 콜백
     */
    AceLogTask(final int logSource, Map<String, Object> parameters,
               ICallbackOfACE doneCallback) {
        // The base task keeps the log source and callback, which the result handlers below use to
        // build their results.
        super(logSource, doneCallback);

        // A null map leaves params null, and sendRequest then skips all parameter parsing. Entries
        // are copied by reference, so the object under jsonObject stays the caller's instance, and
        // ConcurrentHashMap rejects a null key or value with a NullPointerException.
        if (parameters != null) {
            params = new ConcurrentHashMap<String, Object>();
            params.putAll(parameters);
        }

        // All three start empty; sendRequest fills requestData and cookie, while logData is only
        // read in toJson.
        requestData = null;
        logData = null;
        cookie = null;
    }


    /**
     *  JSON 형태로 로그 데이터를 만들어 반환합니다.
     *
     * @return JSON 형태 로그 데이터
     * @throws JSONException JSON 객체 처리중 에러 발생시 발생합니다.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("logType", "log");

        // Without logData only the task's creation time is written, so the result carries no
        // failedCount key.
        if (logData != null) {
            if (logData.has("createTime")) {
                json.put("createTime", logData.get("createTime"));
            }
            if (logData.has("request")) {
                json.put("request", logData.getJSONObject("request"));
            }
            if (logData.has("params")) {
                json.put("params", logData.getJSONObject("params"));
            }

            // A missing count defaults to 1, so logData without failedCount yields failedCount 1.
            int failedCount = logData.has("failedCount") ? logData.getInt("failedCount") : 1;

            json.put("failedCount", failedCount);
        } else {
            json.put("createTime", getCreateDate().getTime());
        }

        return json;
    }

    /**
     * 요청(실행)을 하는 함수이며 작업 생성시 전달인자 params 에 값이 있을경우 처리하며, 로그에 대한 부가정보를 업데이트합니다.
     *
     * @param completionCallback context 와 logData 설정시 callback 함수로 reporting 처리
     */
    @Override
    public void sendRequest(final CompletionCallback completionCallback) {
        // The base class runs first, before any field is filled from params.
        super.sendRequest(completionCallback);

        if (params != null) {
            if (params.containsKey("context")) {
                context = (Context) params.get("context");
            }

            if (params.containsKey("jsonObject")) {
                requestData = (JSONObject) params.get("jsonObject");

                // A request or cookie value of another type throws ClassCastException, which the
                // JSONException catch does not handle.
                if (requestData != null && requestData.has("request")) {
                    try {
                        JSONObject request = (JSONObject) requestData.get("request");

                        if (request.has("cookie")) {
                            String cookieString = (String) request.get("cookie");
                            // An empty cookie string leaves cookie null, so no cookie header is
                            // sent later.
                            if (!TextUtils.isEmpty(cookieString)) {
                                cookie = cookieString;
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure leaves the cookie unset, but requestData is already
                        // assigned.
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            if (requestData != null) {
                // toString(2) pretty-prints with a two-space indent and can throw JSONException,
                // which is reported remotely below.
                SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getId(),
                        requestData.toString(2)));
            }
        } catch (JSONException e) {
            String message = new ErrorReport(e, "실패 로그 doWork ACELog 과정에 예외 발생").toString();
            RemoteLogger.logAssert(logTag, message);
        }

        // The completion callback fires even when params was null or parsing failed.
        if (null != completionCallback) {
            completionCallback.onComplete();
        }
    }


    /**
     * 로그 요청전 로그 데이터를 준비하는 함수입니다.
     */
    @Override
    public void onDequeued() {
        super.onDequeued();

        HttpRequest httpRequest = new JsonHttpRequest();

        httpRequest.setUrlProvider(new HttpRequest.UrlProvider() {

            @Override
            public String getUrl() {
                // The URL is built when the request asks for it, from requestData as sendRequest
                // left it.
                return LogUrlBuilder.buildUrl("GET", requestData);
            }
        });

        httpRequest.setHeaderProvider(new HttpRequest.HeaderProvider() {

            @Override
            public ConcurrentHashMap<String, String> getHeaders() {
                ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<String, String>();

                // ConcurrentHashMap refuses null values, which is why the user agent and cookie
                // are checked before they are added.
                headers.put("X-AceAPI-Key", ACESdkFacade.getKey());

                String userAgent = ACESdkBase.USER_AGENT;
                if (userAgent != null) {
                    headers.put("User-Agent", userAgent);
                }

                if (!TextUtils.isEmpty(cookie)) {
                    headers.put("cookie", cookie);
                }

                return headers;
            }
        });

        // A response is routed to onCompleted and an error to onFailed.
        httpRequest.request(new ResponseCallback() {

            @Override
            public void onResponse(HttpResponse httpResponse) {
                onCompleted(httpResponse);
            }

            @Override
            public void onError(Throwable e) {
                onFailed(e);
            }
        });
    }

    /**
     * 처리할 내용이 없는 함수입니다.
     */
    @Override
    public void onProcessing() {
    }

    /**
     * 로그 요청 수행 후 성공시 결과처리를 진행하고 콜백 합니다.
     *
     * @param httpResponse 로그 수행에 대한 reponse
     */
    @Override
    public void onCompleted(HttpResponse httpResponse) {
        super.onCompleted(httpResponse);

        if (httpResponse != null) {
            SdkLog.debug(logTag, httpResponse.toString());
        }

        // onProcessing does nothing in this class; the call keeps the same step order as the
        // failure path.
        onProcessing();

        SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", getId()));

        if (callback != null) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getId(),
                    logTag));

            try {
                // If building the success result throws JSONException, the callback receives a
                // failure instead, so it still gets one of the two calls.
                callback.completed(JsonResponses.buildSuccessWithResponse(logSource, String.valueOf(getId()), httpResponse));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
            }
        }
    }

    /**
     * 로그 요청 수행 후 실패시 결과처리를 진행하고 콜백 합니다.
     *
     * @param throwable 로그 수행에 대한 error
     */
    @Override
    public void onFailed(Throwable throwable) {
        super.onFailed(throwable);

        try {
            // requestData is the caller's object, so the failure count and error are written into
            // it directly. A fresh object from toJson is built only when it is null.
            JSONObject json = requestData;

            if (json == null) {
                json = toJson();
            }

            onProcessing();

            // Each failure adds one: no key gives 1, and a stored 2 becomes 3. A toJson result
            // built from logData already holds at least 1, so a missing count there becomes 2.
            int failedCount = json.has("failedCount") ? json.getInt("failedCount") + 1 : 1;

            json.put("failedCount", failedCount);

            // Only the message and the cause go into the record, not the stack frames.
            if (throwable != null) {
                JSONObject errObject = new JSONObject();
                errObject.put("stackTrace", throwable.getMessage());
                errObject.put("cause", throwable.getCause());

                json.put("throwable", errObject);
            }

            RemoteLogger.logVerbose(logTag, json.toString());
            // The record is stored only after it has been marked. A JSONException anywhere in the
            // block skips storing, but the callback below still runs.
            FailedLogStore.append(json);

            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, failed: %s", getId(), json.toString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getId(),
                    logTag));
            // The failure result is built from the original throwable, which may be null.
            callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, throwable));
        }
    }
}
