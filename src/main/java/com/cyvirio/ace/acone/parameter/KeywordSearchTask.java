/*
 * Records a keyword search: sendRequest reads a "keyword" parameter from the map held by its
 * parent and, for log source 190, writes it into the shared ParameterStore singleton as the
 * session key together with a start-date update. onDequeued issues a GET whose URL is built from
 * that store when the request asks for it, and routes the response to onCompleted or onFailed,
 * which pass a success or FailAfterRequest result to the caller's callback. onProcessing clears
 * the session key after the parent's own processing.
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

public final class KeywordSearchTask extends rte {
    protected String keyword;
    private final String logTag = "jgm";

    KeywordSearchTask(final int logSource, final Map<String, Object> parameters, final ICallbackOfACE doneWorkCallback) {
        super(logSource, parameters, doneWorkCallback);
    }

    @Override
    public void sendRequest(final CompletionCallback callbackForTask) {
        super.sendRequest(callbackForTask);
        if (this.params != null) {
            if (this.params.containsKey("keyword")) {
                // The value is cast to String, so a keyword of another type throws
                // ClassCastException before the store is touched.
                this.keyword = (String) this.params.get("keyword");
            }
        }
        final ParameterStore parameterStore = ParameterStore.getInstance();
        // Only log source 190 writes the keyword and calls updateStartDate, and a missing keyword is
        // written as null.
        if (this.logSource == 190) {
            parameterStore.setSessionKey(this.keyword);
            parameterStore.updateStartDate();
        }
        SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", this.getId(), parameterStore.toString()));

        // logTag is the constant "jgm", so a non-null callback is always completed and the else
        // branch is not reached.
        if (callbackForTask != null && "jgm".equalsIgnoreCase(logTag)) {
            callbackForTask.onComplete();
        } else if (callbackForTask != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, class name: %s", this.getId(), "jgm"));
        }
    }

    @Override
    public void onProcessing() {
        super.onProcessing();
        SdkLog.debug(this.logTag, "in doneWork()");
        final ParameterStore parameterStore = ParameterStore.getInstance();
        // Clears the session key entry of the shared singleton store.
        parameterStore.clearSessionKey();
    }

    @Override
    public void onDequeued() {
        final HttpRequest httpConfig = new JsonHttpRequest();
        // The provider defers URL building to request time, so the session key written in
        // sendRequest is included in the GET if it has not been cleared yet.
        httpConfig.setUrlProvider(new HttpRequest.UrlProvider() {
            @Override
            public String getUrl() {
                final ParameterStore parameterStore = ParameterStore.getInstance();
                return parameterStore.buildUrl("GET");
            }
        });
        httpConfig.request(new ResponseCallback() {
            @Override
            public void onResponse(final HttpResponse response) {
                KeywordSearchTask.this.onCompleted(response);
            }

            @Override
            public void onError(final Throwable error) {
                KeywordSearchTask.this.onFailed(error);
            }
        });
    }

    @Override
    public void onCompleted(final HttpResponse response) {
        // Unlike the cart and page-view tasks, no response body is logged and onProcessing is not
        // called here directly.
        super.onCompleted(response);
        SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, completed done", this.getId()));
        if (this.callback != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getId(), "jgm"));
            // A JSONException here is printed and reported to the callback through failed.
            try {
                this.callback.completed(JsonResponses.buildSuccessWithResponse(this.logSource, String.valueOf(this.getId()), response));
            }
            catch (final JSONException e) {
                e.printStackTrace();
                this.callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
            }
        } else {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.getId()));
        }
    }

    @Override
    public void onFailed(final Throwable error) {
        // A null error is passed through unchanged into the FailAfterRequest result; no failed-log
        // entry is written here.
        super.onFailed(error);
        if (this.callback != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getId(), "jgm"));
            this.callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, error));
        } else {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.getId()));
        }
    }

}
