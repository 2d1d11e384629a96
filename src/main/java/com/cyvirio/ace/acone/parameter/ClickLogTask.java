/*
 * Sends one click-style log (link, push, install or any other source) as a GET request whose URL
 * the shared ParameterStore builds. sendRequest reads the optional "context" and "kw" entries,
 * loads the ParameterStore singleton with traffic platform, page name, visit time and a per-source
 * name and keyword, then signals the task callback. onDequeued later fires the HTTP request, and
 * its response or error is passed to onCompleted or onFailed. Both of those run onProcessing,
 * which pushes session and visit parameters into the store and clears the keyword and source name.
 * A failure is recorded with a running failedCount in FailedLogStore before the ACE callback is
 * told.
 */
package com.cyvirio.ace.acone.parameter;

import android.content.Context;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.FailedLogStore;
import com.cyvirio.android.acetm.common.internal.HttpRequest;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.JsonHttpRequest;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.LogTask;
import com.cyvirio.android.acetm.common.internal.RemoteLogger;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.SdkLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一般Click Log、X-AppLink Log、通知Log、安装Log的发送任务
 */

public final class ClickLogTask extends LogTask {

    /**
     * Private copy of the constructor's map; it stays null when no map was passed, and every
     * reader checks for that.
     */
    protected ConcurrentHashMap<String, Object> params;
    protected Context context;
    /**
     *tag prefix
     */
    private final String logTag = "yoj";

    /**
     * 会话参数
     */
    protected TimestampStore stInfo;
    /**
     * 访问(Visit)参数
     */
    protected VisitParameters vtInfo;

    /**
     * constructor
     *
     * @param logSource logType(安装Log、X-AppLink Log、通知Log、或一般Click Log)
     */
    ClickLogTask(final int logSource,
                 final Map<String, Object> params,
                 final ICallbackOfACE doneWorkCallback) {
        super(logSource, doneWorkCallback);

        // 复制参数列表
        if (params != null) {
            // ConcurrentHashMap rejects null keys and values, so a caller map holding a null makes
            // putAll throw NullPointerException. Copying means later changes to the caller's map
            // do not reach this task.
            this.params = new ConcurrentHashMap<String, Object>();
            this.params.putAll(params);
        }
    }

    @Override
    public void sendRequest(
            final CompletionCallback callbackForTask) {

        super.sendRequest(callbackForTask);

        // 取应用专用键
        String appKey = null; // 应用专用键
        if (params != null) {
            if (params.containsKey("context")) {
                // A value of the wrong type under "context" or "kw" makes these casts throw
                // ClassCastException.
                context = (Context) params.get("context");
            }
            if (params.containsKey("kw")) {
                appKey = (String) params.get("kw");
            }
        }

        // 参数的预处理
        final ParameterStore parameterStore = ParameterStore.getInstance();
        // ParameterStore is a process-wide singleton, so these settings are shared with every
        // other user of the store until they are changed; only the keyword and source name set
        // below are cleared again, in onProcessing.
        parameterStore.setTrafficPlatform("mclick");
        parameterStore.setPageName("");
        parameterStore.logVisitTime();
        // getVtInfo builds the visit parameters from AceParameters on first use, so vtInfo is
        // non-null from this line on.
        parameterStore.updateVisitTime(this.getVtInfo());


        // 按Log来源设置ID和应用专用键
        switch (this.logSource) {
            // Only sources 3001, 3210 and 3300 set a source name and keyword. Any other source
            // keeps whatever the store already holds. appKey is null when "kw" was not supplied.
            case 3001:
                parameterStore.setSourceName("ACE_link");
                parameterStore.setKeyword(appKey);
                break;

            case 3210:
                parameterStore.setSourceName("ACE_push");
                parameterStore.setKeyword(appKey);
                break;

            case 3300:
                parameterStore.setSourceName("ACE_inst");
                parameterStore.setKeyword(appKey);
                break;

            default:
                break;
        }

        SdkLog.debug(logTag, String.format(
                Locale.getDefault(), "%d, doWork result _params: %s",
                getId(), parameterStore.toString()));


        // 是否有回调函数
        if (callbackForTask != null &&
                "yoj".
                        equalsIgnoreCase(logTag)) {
            // onComplete only reports that the parameters are staged; the HTTP request itself is
            // sent later from onDequeued, not here.
            callbackForTask.onComplete();
        } else {
            if (callbackForTask != null) {
                SdkLog.debug(logTag, String.format(
                        Locale.getDefault(),
                        "%d, class name: %s",
                        getId(), "yoj"));
            }
        }
    }

    @Override
    public void onProcessing() {
        SdkLog.debug(logTag, "in doneWork()");
        // Only fields that already exist go into the map; onProcessing never creates them, so a
        // null stInfo or vtInfo is simply left out rather than built from the current state.
        Map<String, Object> map = new HashMap<>();
        if(this.stInfo != null)
            map.put("ac1_willUpdateSt", this.getStInfo());
        if(this.vtInfo != null)
            map.put("ac1_willUpdateVt", this.getVtInfo());
				

        final ParameterStore parameterStore = ParameterStore.getInstance();
        // The pending session and visit parameters are handed to the shared store before the
        // per-request keyword and source name are cleared.
        parameterStore.putObjects(map);
        // Keyword and source name are cleared after every completion or failure, so they apply
        // to one request only.
        parameterStore.clearKeyword();
        parameterStore.clearSourceName();
		
    }

    /**
     * 获取本次会话的参数信息
     * @return 时间戳参数TimestampStore实例
     */
    protected TimestampStore getStInfo(){
        // Built from the current session state on the first call, then reused for the life of this
        // task.
        if(this.stInfo == null){
            final AceParameters aceParameters = AceParameters.getInstance();
            this.stInfo = new TimestampStore(aceParameters.getSessionState());
        }

        return this.stInfo;
    }

    /**
     * 获得访问的参数信息
     * @return 访问参数VisitParameters实例
     */
    protected VisitParameters getVtInfo(){
        // Built from the current visit state on the first call, then reused, so repeated calls
        // give the same instance.
        if(this.vtInfo == null){
            final AceParameters aceParameters = AceParameters.getInstance();
            this.vtInfo = new VisitParameters(aceParameters.getVisitState());
        }

        return this.vtInfo;
    }

    @Override
    public void onDequeued() {
        super.onDequeued();

        final HttpRequest httpRequest = new JsonHttpRequest();
        // The URL comes from a provider rather than a fixed string, so it is built from whatever
        // ParameterStore holds when the request asks for it, after sendRequest has staged the
        // parameters.
        httpRequest.setUrlProvider(new HttpRequest.UrlProvider() {
            @Override
            public String getUrl() {
                final ParameterStore parameterStore = ParameterStore.getInstance();
                return parameterStore.buildUrl("GET");
            }
        });

        // Both outcomes return into this task: a response goes to onCompleted, an error goes to
        // onFailed.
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
        // The superclass step runs first, before onProcessing clears the per-request keyword and
        // source name.
        super.onCompleted(response);

        SdkLog.debug(logTag, "in completed()");
        if (response != null) {
            SdkLog.debug(logTag, response.toString());
        }

        onProcessing();

        SdkLog.debug(logTag, String.format(
                Locale.getDefault(),
                "%d, completed done",
                getId()));

        if (callback != null) {
            SdkLog.debug(logTag, String.format(
                    Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                    getId(), "yoj"));

            // If building the result throws JSONException, the callback is told through failed.
            try {
                // The success result carries the log source, the task id as a string and the raw
                // response.
                callback.completed(
                        JsonResponses.buildSuccessWithResponse(
                                logSource,
                                String.valueOf(getId()),
                                response));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
            }
        }

    }

    @Override
    public void onFailed(final Throwable cause) {
        super.onFailed(cause);

        SdkLog.debug(logTag, "in failed()");
        try {
            // The record is built before onProcessing clears the shared keyword and source name.
            final JSONObject json = toJson();
            onProcessing();

            // A first failure stores failedCount 1; a record that already carries failedCount 2 is
            // stored with 3.
            int failedCount = 1;
            if (json.has("failedCount")) {
                failedCount = json.getInt("failedCount");
                ++failedCount;
            }
            json.put("failedCount", failedCount); // 之前就有的话，次数加1

            // Only the message and the inner cause are kept; a null cause leaves "throwable" out
            // of the record.
            if (cause != null) {
                final JSONObject error = new JSONObject();
                error.put("stackTrace", cause.getMessage());
                error.put("cause", cause.getCause());
                json.put("throwable", error);
            }

            RemoteLogger.logVerbose(logTag, json.toString());
            // A JSONException anywhere above skips this store and the logging, but the callback
            // below is still told of the failure.
            FailedLogStore.append(json);
            SdkLog.debug(logTag, String.format(
                    Locale.getDefault(),
                    "%d, failed: %s",
                    getId(), json.toString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs whether or not the record was stored, and cause is passed on as is, including
        // null.
        if (callback != null) {
            SdkLog.debug(logTag, String.format(
                    Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                    getId(), "yoj"));
            callback.failed(
                    JsonResponses.failureFromThrowable(
                            ACESdkBase.ResultCode.FailAfterRequest, cause));
        }
    }
}
