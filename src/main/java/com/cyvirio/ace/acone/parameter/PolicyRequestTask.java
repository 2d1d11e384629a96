/*
 * Fetches the SDK's remote policy with a GET to the URL PolicyManager supplies, sending
 * application, key, platform, time and SDK version headers. sendRequest only captures the optional
 * "context" entry and signals the task callback; the request is fired in onDequeued, so the
 * package name reaches toJson and the headers only if sendRequest ran first. Responses and errors
 * are handled on the main thread: a response is handed to PolicyManager and ControlTower is marked
 * as having received the policy, while a null response or an error only marks the policy step
 * complete. The ACE callback then gets a success or failure result, except for a null response.
 */
package com.cyvirio.ace.acone.parameter;

import android.content.Context;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.ace.common.config.ACESdkFacade;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.ControlTower;
import com.cyvirio.android.acetm.common.internal.DeviceInfo;
import com.cyvirio.android.acetm.common.internal.HttpRequest;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.JsonHttpRequest;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.LogTask;
import com.cyvirio.android.acetm.common.internal.PolicyManager;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.SdkLog;
import com.cyvirio.android.acetm.common.internal.ThreadUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 策略获取任务实现
 */
public final class PolicyRequestTask extends LogTask {

    
    private final String logTag = "zbh";

    /**
     * 应用上下文对象
     */
    private Context context = null;

    /**
     * 请求的参数列表
     */
    private ConcurrentHashMap<String, Object> params;

    /**
     * 构造函数
     *
     * @param logSource Log来源标识
     * @param params Key-Value形式的参数
     * @param doneWorkCallback 动作回调函数
     */
    PolicyRequestTask(final int logSource,
                      final Map<String, Object> params,
                      final ICallbackOfACE doneWorkCallback) {
        super(logSource, doneWorkCallback);

        // 复制参数列表
        if (params != null) {
            // The same copy as in the click task: a null key or value makes putAll throw
            // NullPointerException.
            this.params = new ConcurrentHashMap<String, Object>();
            this.params.putAll(params);
        }
    }

    @Override
    public void sendRequest(
            final CompletionCallback callbackForTask) {

        super.sendRequest(callbackForTask);

        if (params != null) {
            if (params.containsKey("context")) {
                // A value of the wrong type under "context" makes this cast throw
                // ClassCastException.
                context = (Context) params.get("context");
            }
        }

        // 是否有回调函数
        if (callbackForTask != null) {
            // Only the context is staged here; the policy request is sent from onDequeued.
            callbackForTask.onComplete();
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Describes this request as a record: logType "policy", the creation time in epoch
        // milliseconds, and a params object that mirrors the URL, method and identifying headers.
        final JSONObject json = new JSONObject();

        json.put("logType", "policy");
        json.put("createTime", getCreateDate().getTime());

        JSONObject httpJson = new JSONObject();
        httpJson.put("url", PolicyManager.getInstance().getPolicyUrl());
        httpJson.put("method", "GET");
        httpJson.put("CP-Request-Id", ACESdkFacade.getKey());
        // Context stays null unless sendRequest found a "context" entry, and then the application
        // id is left out.
        if (context != null) {
            httpJson.put("CP-Application-Id", context.getPackageName());
        }

        json.put("params", httpJson);

        return json;
    }

    @Override
    public void onDequeued() {
        super.onDequeued();

        final HttpRequest httpRequest = new JsonHttpRequest();
        // The provider reads the policy URL when the request asks for it rather than when the task
        // is built.
        httpRequest.setUrlProvider(new HttpRequest.UrlProvider() {
            @Override
            public String getUrl() {
                return PolicyManager.getInstance().getPolicyUrl();
            }
        });
        httpRequest.setHeaderProvider(new HttpRequest.HeaderProvider() {
            @Override
            public ConcurrentHashMap<String, String> getHeaders() {
                // A fresh map per call, so CP-Request-Time is the moment the headers are built, in
                // epoch milliseconds. CP-Request-Cid and CP-Request-Id both carry the same SDK
                // key.
                final ConcurrentHashMap<String, String> headers =
                        new ConcurrentHashMap<String, String>();

                if (context != null) {
                    headers.put("CP-Application-Id", context.getPackageName());
                }
                headers.put("CP-Request-Cid", ACESdkFacade.getKey());
                headers.put("CP-Request-Platform", "android");
                headers.put("CP-Request-Id", ACESdkFacade.getKey());
                headers.put("CP-Request-Time", Long.toString(System.currentTimeMillis()));
                headers.put("CP-Request-Version", DeviceInfo.getSdkVersion());

                return headers;
            }
        });

        // A response goes to onCompleted and an error to onFailed.
        httpRequest.request(
                new ResponseCallback() {
                    @Override
                    public void onResponse(final HttpResponse response) {
                        onCompleted(response);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        onFailed(e);
                    }
                });
    }

    @Override
    public void onCompleted(final HttpResponse response) {
        super.onCompleted(response);
        // The superclass step runs on the calling thread; everything after is posted to the main
        // thread, so the callback is invoked there.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    //response为空
                    SdkLog.debug(logTag, String.format(
                            Locale.getDefault(),
                            "%d, response is null.",
                            getId()));
                    // A null response ends the policy step and returns before any callback, so the
                    // ACE callback hears nothing in this case.
                    ControlTower.markPolicyComplete();
                    return;
                }

                // 更新策略参数
                PolicyManager.getInstance().handlePolicyResponse(response);
                // The policy is marked received only after PolicyManager has applied the response.
                ControlTower.markPolicyReceived();

                SdkLog.debug(logTag, String.format(
                        Locale.getDefault(),
                        "%d, completed done",
                        getId()));

                if (callback != null) {
                    SdkLog.debug(logTag, String.format(
                            Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            getId(), getClass().getSimpleName()));

                    // If building the result throws JSONException, the callback is told through
                    // failed.
                    try {
                        callback.completed(
                                JsonResponses.buildSuccessWithResponse(
                                        logSource,
                                        String.valueOf(getId()),
                                        response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
                    }
                } else {
                    SdkLog.debug(logTag, String.format(
                            Locale.getDefault(), "%d, _doneWorkCallback is null",
                            getId()));
                }
            }
        });
    }

    @Override
    public void onFailed(final Throwable cause) {
        // All failure handling is posted to the main thread, as in onCompleted.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SdkLog.info(logTag, "Don't receive policy.");
                SdkLog.debug(logTag, String.format(
                        Locale.getDefault(),
                        "%d, failed request policy.",
                        getId()));
                // The policy step is marked complete before the error JSON is built, so a
                // JSONException below cannot leave it open.
                ControlTower.markPolicyComplete();
                try {
                    // This JSON only feeds the debug log below; unlike the click task, nothing is
                    // written to a failed-log store.
                    final JSONObject json = new JSONObject();
                    if (cause != null) {
                        final JSONObject error = new JSONObject();
                        error.put("stackTrace", cause.getMessage());
                        error.put("cause", cause.getCause());
                        json.put("throwable", error);
                    }
                    SdkLog.debug(logTag, String.format(
                            Locale.getDefault(),
                            "%d, failed: %s",
                            getId(), json.toString(2)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {

                    SdkLog.debug(logTag, String.format(
                            Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            getId(), getClass().getSimpleName()));
                    // The cause is forwarded as is, and it may be null.
                    callback.failed(
                            JsonResponses.failureFromThrowable(
                                    ACESdkBase.ResultCode.FailAfterRequest, cause));
                } else {
                    SdkLog.debug(logTag, String.format(
                            Locale.getDefault(), "%d, _doneWorkCallback is null",
                            getId()));
                }
            }
        });
    }
}
