/*
 * Answers an information lookup locally and reports the result through the task's done-work
 * callback. sendRequest takes the JSONObject stored under "jsonObject" in the copied parameters
 * and branches on its "type" field. For "policy" it returns the PolicyManager policy JSON, and for
 * "stvt" it returns the session summary plus the visit-time state. Every outcome first signals the
 * queue's CompletionCallback and then calls either completed or failed, chosen by resultCode.
 */
package com.cyvirio.ace.acone.parameter;

import android.text.TextUtils;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.LogTask;
import com.cyvirio.android.acetm.common.internal.PolicyManager;
import com.cyvirio.android.acetm.common.internal.SdkLog;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 정보 조회 요청(정책, 세션·방문시간)을 처리하는 객체
 *
 */
public final class InformationTask extends LogTask {
    private static final String logTag = "ekj";
    /**
     * Stays null when the constructor gets a null map. sendRequest then finds no jsonObject and
     * reports resultCode 200 with no "data" entry.
     */
    private ConcurrentHashMap<String, Object> parameters;

    InformationTask(final int logSource, final Map<String, Object> parameters, final ICallbackOfACE doneWorkCallback) {
        super(logSource, doneWorkCallback);

        if (parameters != null) {
            // ConcurrentHashMap rejects null keys and values, so putAll throws
            // NullPointerException if the caller's map holds any.
            this.parameters = new ConcurrentHashMap<>();
            this.parameters.putAll(parameters);
        }
    }

    @Override
    public void onDequeued() {
        super.onDequeued();
    }

    @Override
    public void sendRequest(final CompletionCallback callbackForTask) {
        super.sendRequest(callbackForTask);

        final String typeKey = "type";            // 타입정보
        final String policyKey = "policy";          // 정책 정보
        final String sessionKey = "stvt";           // 세션·방문시간 정보

        JSONObject jsonObject = null;
        if (this.parameters != null) {
            if (this.parameters.containsKey("jsonObject")) {
                // Precondition: the value under "jsonObject" must be a JSONObject. The catch below
                // handles only JSONException, not a failed cast.
                jsonObject = (JSONObject) this.parameters.get("jsonObject");
            }
        }

        try {
            int resultCode = 200;
            JSONObject resultObject = new JSONObject();
            // The task id is echoed as "taskHash" so the receiver of completed or failed can match
            // the result to this task.
            resultObject.put("taskHash", String.valueOf(getId()));
            if (jsonObject != null) {
                // A missing "type" throws JSONException. The catch below then completes the task
                // and reports the failure.
                String type = jsonObject.getString(typeKey);
                if (TextUtils.isEmpty(type)) {
                    JSONObject data = new JSONObject();
                    data.put("reason", "type is empty.");

                    resultObject.put("data", data);
                    // An empty "type" is a failure with code -20005 and a "reason" inside "data".
                    resultCode = -20005;
                } else {
                    switch (type) {
                        case policyKey:
                            JSONObject policy = PolicyManager.getInstance().getPolicyJson();
                            // toString(2) pretty-prints with an indent of two spaces. It can throw
                            // JSONException, which goes to the catch below.
                            SdkLog.debug(logTag, "information policy: " + policy.toString(2));

                            resultObject.put("data", policy);
                            break;
                        case sessionKey:
                            // The session summary is read after loadVisitTime, and the visit state
                            // after logVisitTime. Moving either read across those calls changes
                            // which state it reflects.
                            ParameterStore.getInstance().loadVisitTime();
                            JSONObject sessionState = AceParameters.getInstance().getSessionState().toSummaryJson();

                            ParameterStore.getInstance().logVisitTime();
                            JSONObject visittimeState = AceParameters.getInstance().getVisitState().toJson();

                            JSONObject data = new JSONObject();
                            data.put("st", sessionState);
                            data.put("vt", visittimeState);

                            resultObject.put("data", data);
                            break;
                        default:
                            JSONObject data2 = new JSONObject();
                            data2.put("reason", "not implementation type.");
                            resultObject.put("data", data2);
                            // Any type other than "policy" or "stvt" fails with code -20002.
                            resultCode = -20002;
                            break;
                    }
                }
            }

            // The queue is released before the result callback runs, on both the success path and
            // the failure path.
            if (callbackForTask != null) {
                callbackForTask.onComplete();
            }

            resultObject.put("resultCode", resultCode);
            // Only a code of exactly 200 goes to completed with response "done". Every other code
            // goes to failed with response "fail". With a null callback nothing is reported.
            if (this.callback != null && resultCode == 200) {
                SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback::completed", getId()));
                resultObject.put("response", "done");

                this.callback.completed(resultObject);
            } else {
                if (this.callback != null) {
                    SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback::failed", getId()));
                    resultObject.put("response", "fail");

                    this.callback.failed(resultObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the queue is still released. Failure is reported with
            // FailAfterRequest and not with the partially built resultObject.
            if (callbackForTask != null) {
                callbackForTask.onComplete();
            }
            if (this.callback != null) {
                this.callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
            }
        }
    }
}
