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

/**
 * Passes the "userID" parameter to the shared ParameterStore as the journey id, then sends a
 * GET request whose URL is built from that store.
 */
public final class UserIdRequestTask extends rte {
    private final String logTag = "fdm";
    protected String userId;

    UserIdRequestTask(int logSource, Map<String, Object>params, ICallbackOfACE doneWorkCallback) {
        super(logSource, params, doneWorkCallback);
    }

    @Override
    public void sendRequest(final CompletionCallback callbackForTask) {
        super.sendRequest(callbackForTask);

        // If "userID" is absent, userId keeps its previous value (null on a fresh task), and the
        // store receives that value. The value must be a String, or the cast throws.
        if (null != params && params.containsKey("userID")) {
            userId = (String) params.get("userID");
        }
        ParameterStore store = ParameterStore.getInstance();
        store.setLogSource(logSource);
        store.setJourneyId(userId);

        SdkLog.debug(logTag, String.format(Locale.getDefault(),
                "%d, doWork result _params: %s", getId(), store.toString()));

        // logTag is fixed to "fdm", so a non-null callback is always completed here.
        if (callbackForTask != null && "fdm".equalsIgnoreCase(logTag)) {
            callbackForTask.onComplete();
        } else {
            if (callbackForTask != null) {
                SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s" , getId(), "fdm"));
            }
        }
    }


    @Override
    public void onProcessing() {
        super.onProcessing();

        SdkLog.debug(logTag, "in doneWork()");

        ParameterStore store = ParameterStore.getInstance();
        // Runs after the parent's processing step, then removes the locale and email from the
        // shared store.
        store.clearJoinNo();
        store.clearJourneyId();
    }

    @Override
    public void onDequeued() {
        HttpRequest request = new JsonHttpRequest();
        // The URL comes from the shared store through this provider. It reflects the store's state
        // at the moment getUrl is called, not when the task was built.
        request.setUrlProvider(new HttpRequest.UrlProvider() {
            @Override
            public String getUrl() {
                return ParameterStore.getInstance().buildUrl("GET");
            }
        });

        request.request(new ResponseCallback() {
            @Override
            public void onResponse(final HttpResponse response) {
                onCompleted(response);
            }

            @Override
            public void onError(final Throwable throwable) {
                onFailed(throwable);
            }
        });
    }

    @Override
    public void onCompleted(final HttpResponse response) {
        super.onCompleted(response);

        SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", getId()));
        if (callback != null) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s" , getId(), "fdm"));
            try {
                // If building the success result throws JSONException, the trace is printed and
                // failed is called instead of completed.
                callback.completed(JsonResponses.buildSuccessWithResponse(logSource, String.valueOf(getId()), response));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
            }
        } else {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null" ,getId()));
        }
    }

    @Override
    public void onFailed(final Throwable throwable) {
        super.onFailed(throwable);
        if (callback != null) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",getId(), "fdm"));
            // Failures are reported with ResultCode.FailAfterRequest.
            callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, throwable));
        } else {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null" , getId()));
        }
    }
}
