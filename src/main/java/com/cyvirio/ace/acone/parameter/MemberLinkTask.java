/*
 * Records a member link or phone event in the shared ParameterStore singleton, then sends a GET
 * request whose URL is built from that store. sendRequest copies the link name, member id and
 * phone number out of the parameter map. It writes the member key and, depending on the source
 * code, the traffic platform with its link name or phone number into the store. onDequeued then
 * issues the request and routes the response or error to onCompleted or onFailed, which report
 * JSON results through the ICallbackOfACE. onProcessing clears the member key and session from the
 * store.
 */
package com.cyvirio.ace.acone.parameter;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.HttpRequest;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.JsonHttpRequest;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.SdkLog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class MemberLinkTask extends rte {

    private final String logTag = "rfh";

    /**
     * These fields are filled only by sendRequest and stay null when their key is missing from the
     * parameter map.
     */
    protected String linkName;
    protected String memberId;
    protected String tel;

    /**
     * Event Handling Object Constructor
     */
    MemberLinkTask(int source, Map<String, Object> args, ICallbackOfACE callback) {
        super(source, args, callback);
    }

    @Override
    public void sendRequest(final CompletionCallback callbackForTask) {
        super.sendRequest(callbackForTask);

        // Each value is read only when its key exists, and the casts expect String values in the
        // map.
        if (this.params != null) {
            if (this.params.containsKey("linkName")) {
                linkName = (String) this.params.get("linkName");
            }
            // The key is looked up exactly as spelled here, so callers must pass "memeberId" for
            // the member id to be read.
            if (this.params.containsKey("memeberId")) {
                memberId = (String) this.params.get("memeberId");
            }
            if (this.params.containsKey("tel")) {
                tel = (String) this.params.get("tel");
            }
        }

        final ParameterStore parameterStore = ParameterStore.getInstance();
        // The member key is written for every source, and may be null when no member id was
        // supplied.
        parameterStore.setMemberKey(memberId);

        // Source 130 marks the store as a link event and 131 as a phone event; any other source
        // leaves platform, link name and phone number as they already were in the shared store.
        switch (this.logSource) {
            case 130:
                /*
                    v 링크 추출
                 */
                parameterStore.setTrafficPlatform("link");
                parameterStore.setLinkName(linkName);
                break;
            case 131:
                /*
                    v 전화번호 추출
                 */
                parameterStore.setTrafficPlatform("tel");
                parameterStore.setPhoneNumber(tel);
                break;
            default:
                break;
        }

        SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s"
                , this.getId(), parameterStore.toString()));

        // Completion is signalled only after the store has been populated, so later steps that
        // build the URL see these values.
        if (callbackForTask != null && "rfh".equalsIgnoreCase(logTag)) {
            callbackForTask.onComplete();
        } else if (callbackForTask != null) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", this.getId(), "rfh"));
        }
    }

    @Override
    public void onProcessing() {
        super.onProcessing();

        SdkLog.debug(logTag, "in doneWork()");

        final ParameterStore parameterStore = ParameterStore.getInstance();
        // Member key and session values are cleared from the shared store after the base processing
        // runs.
        parameterStore.clearMemberKey();
        parameterStore.clearSession();
    }

    /**
     * 등록된 작업 처리
     * - GET 요청 전송 후 응답 처리
     */
    @Override
    public void onDequeued() {
        // The URL is computed inside the provider, from whatever the shared store holds when the
        // request asks for it.
        HttpRequest httpRequest = new JsonHttpRequest();
        httpRequest.setUrlProvider(new HttpRequest.UrlProvider() {
            @Override
            public String getUrl() {
                final ParameterStore parameterStore = ParameterStore.getInstance();
                // @GET 요청 URL 생성
                return parameterStore.buildUrl("GET");
            }
        });
        // Responses go to onCompleted and errors go to onFailed.
        httpRequest.request(new ResponseCallback() {
            @Override
            public void onResponse(final HttpResponse response) {
                onCompleted(response);
            }

            @Override
            public void onError(final Throwable tr) {
                onFailed(tr);
            }
        });
    }

    /**
     * 작업 성공 시 응답 처리
     */
    @Override
    public void onCompleted(final HttpResponse response) {
        super.onCompleted(response);
        SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", this.getId()));

        // Without a callback the result is only logged and not delivered anywhere.
        if (callback != null) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getId(), "rfh"));
            // If building the success JSON throws JSONException, the exception is printed and
            // doneWorkCallback.failed is called instead, so the caller still receives a result.
            try {
                callback.completed(JsonResponses.buildSuccessWithResponse(logSource, String.valueOf(getId()), response));
            } catch (JSONException e) {
                e.printStackTrace();
                // The JSON failure is reported with the same FailAfterRequest code as a request
                // error, so callers cannot tell the two apart by code alone.
                callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
            }
        } else {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.getId()));
        }
    }

    /**
     * 작업 실패 시 응답 처리
     */
    @Override
    public void onFailed(final Throwable tr) {
        super.onFailed(tr);
        if (callback != null) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getId(), "rfh"));
            // The throwable is wrapped into a failure JSON with the FailAfterRequest result code.
            callback.failed(JsonResponses.failureFromThrowable
                    (ACESdkBase.ResultCode.FailAfterRequest, tr));
        } else {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.getId()));
        }
    }
}
