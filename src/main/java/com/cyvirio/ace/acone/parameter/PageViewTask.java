/*
 * Records a page view: the task copies its caller's parameters, and sendRequest reads the context,
 * page name, extra pairs and products from them, then writes traffic platform "site", the page
 * name and visit timing into the shared ParameterStore singleton. onDequeued issues a GET whose
 * URL is built from that store at request time and routes the result to onCompleted or onFailed.
 * Both call onProcessing, which hands any created site or visit tracker to the store; unlike the
 * cart task it clears no entries. Failures are serialized with a failure counter into
 * FailedLogStore.
 */
package com.cyvirio.ace.acone.parameter;

import android.content.Context;

import com.cyvirio.ace.ACProduct;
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
import com.cyvirio.android.acetm.common.internal.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class PageViewTask extends LogTask {
    private final String logTag = "jnm";
    protected TimestampStore siteTracker;
    protected VisitParameters visitorTracker;
    private Context context = null;
    JSONObject pairs = null;
    private ConcurrentHashMap<String, Object> parameterMap;

    /**
     * Copying into a ConcurrentHashMap means any null key or value in parameters throws
     * NullPointerException here; a null map leaves parameterMap null, so sendRequest reads nothing
     * and writes a null page name.
     */
    protected PageViewTask(final int logSource, final Map<String, Object> parameters, final ICallbackOfACE doneWorkCallback) {
        super(logSource, doneWorkCallback);
        if (parameters != null) {
            this.parameterMap = new ConcurrentHashMap<String, Object>();
            this.parameterMap.putAll(parameters);
        }
    }

    @Override
    public void sendRequest(final CompletionCallback callbackForTask) {
        super.sendRequest(callbackForTask);

        List<ACProduct> products = new ArrayList<ACProduct>();
        String pageName = null;
        if (this.parameterMap != null) {
            if (this.parameterMap.containsKey("context")) {
                this.context = (Context) this.parameterMap.get("context");
            }
            if (this.parameterMap.containsKey("pageName")) {
                pageName = (String) this.parameterMap.get("pageName");
            }
            if (this.parameterMap.containsKey("pairs")) {
                // The "pairs" value must be a JSONObject and "pageName" a String, or the cast
                // throws ClassCastException and the store is not updated.
                this.pairs = (JSONObject) this.parameterMap.get("pairs");
            }
            if (this.parameterMap.containsKey("product")) {
                Object objs = this.parameterMap.get("product");
                if (objs != null && ValueUtils.isArrayOrCollection(objs)) {
                    List<Object> list = ValueUtils.toList(objs);

                    for (Object obj : list) {
                        if (obj instanceof ACProduct) {
                            products.add((ACProduct) obj);
                        }
                    }
                }
            }

        }
        // The pairs are only inspected for the debug log here: their count and each key, e.g. two
        // pairs give one length line and two key lines.
        if (this.pairs != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, doWork _pairs.length(): %d", this.getId(), this.pairs.length()));
            for (final Iterator<String> it = this.pairs.keys(); it.hasNext();) {
                final String key = it.next();
                SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, doWork _key: >>%s<<", this.getId(), key));
            }
        }

        final ParameterStore parameterStore = ParameterStore.getInstance();
        parameterStore.setTrafficPlatform("site");
        // pageName is passed even when null, which happens when no such key was given.
        parameterStore.setPageName(pageName);
        parameterStore.logVisitTime();
        // getVisitorTracker creates and caches the tracker here, so onProcessing later finds it
        // and passes it on as ac1_willUpdateVt.
        parameterStore.updateVisitTime(this.getVisitorTracker());
        SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", this.getId(), parameterStore.toString()));
        // logTag is the constant "jnm", so any non-null callback is completed and the else branch
        // is not reached.
        if (callbackForTask != null && "jnm".equalsIgnoreCase(logTag)) {
            callbackForTask.onComplete();
        } else if (callbackForTask != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, class name: %s", this.getId(), "jnm"));
        }
    }

    @Override
    public void onProcessing() {
        SdkLog.debug(this.logTag, "in doneWork()");
        final Map<String, Object> willUpdate = new HashMap<String, Object>();
        // siteTracker is only added if getSiteTracker was called on this task before; the visit
        // tracker is normally present because sendRequest created it.
        if (this.siteTracker != null) {
            willUpdate.put("ac1_willUpdateSt", this.getSiteTracker());
        }
        if (this.visitorTracker != null) {
            willUpdate.put("ac1_willUpdateVt", this.getVisitorTracker());
        }
        final ParameterStore parameterStore = ParameterStore.getInstance();
        parameterStore.putObjects(willUpdate);
    }

    /**
     * Lazily wraps the session state of the AceParameters singleton on first call and caches it
     * for this task.
     */
    protected TimestampStore getSiteTracker() {
        if (this.siteTracker == null) {
            final AceParameters parameters = AceParameters.getInstance();
            this.siteTracker = new TimestampStore(parameters.getSessionState());
        }
        return this.siteTracker;
    }

    /**
     * Same lazy pattern for the visit state; the first call happens in sendRequest.
     */
    protected VisitParameters getVisitorTracker() {
        if (this.visitorTracker == null) {
            final AceParameters parameters = AceParameters.getInstance();
            this.visitorTracker = new VisitParameters(parameters.getVisitState());
        }
        return this.visitorTracker;
    }

    @Override
    public void onDequeued() {
        super.onDequeued();
        final HttpRequest httpConfig = new JsonHttpRequest();
        // The URL is built only when the request asks the provider, so it reflects the store as
        // sendRequest left it.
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
                PageViewTask.this.onCompleted(response);
            }

            @Override
            public void onError(final Throwable error) {
                PageViewTask.this.onFailed(error);
            }
        });
    }

    @Override
    public void onCompleted(final HttpResponse response) {
        super.onCompleted(response);
        SdkLog.debug(this.logTag, "in completed()");
        if (response != null) {
            SdkLog.debug(this.logTag, response.toString());
        }
        // Trackers are handed to the store before the caller hears of the result.
        this.onProcessing();
        SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, completed done", this.getId()));
        if (this.callback != null && "jnm".equalsIgnoreCase(logTag)) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getId(), "jnm"));
            // If building the success JSON throws, the exception is printed and the callback is
            // told through failed.
            try {
                this.callback.completed(JsonResponses.buildSuccessWithResponse(this.logSource, String.valueOf(this.getId()), response));
            }
            catch (final JSONException e) {
                e.printStackTrace();
                this.callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
            }
        } else if (this.callback != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, class name: %s", this.getId(), "jnm"));
        }
    }

    @Override
    public void onFailed(final Throwable error) {
        super.onFailed(error);
        SdkLog.debug(this.logTag, "in failed()");
        final JSONObject json;
        try {
            // The task is serialized before onProcessing, and failedCount grows by one per
            // failure: absent gives 1, a stored 1 gives 2.
            json = this.toJson();
            this.onProcessing();
            final int failedCount = json.has("failedCount") ? (1 + json.getInt("failedCount")) : 1;
            json.put("failedCount", failedCount);
            if (error != null) {
                final JSONObject t = new JSONObject();
                // Only the error message and cause are kept, under "stackTrace" and "cause"; a
                // null error adds no throwable entry.
                t.put("stackTrace", error.getMessage());
                t.put("cause", error.getCause());
                json.put("throwable", t);
            }

            RemoteLogger.logVerbose(this.logTag, json.toString());
            FailedLogStore.append(json);
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, failed: %s", this.getId(), json.toString(2)));
        }
        catch (final JSONException e) {
            // A JSON step failing before the append skips the remote log and FailedLogStore, yet
            // the callback is still notified below.
            e.printStackTrace();
        }
        // With a null callback nothing is logged or reported here, unlike the keyword and product
        // tasks.
        if (this.callback != null && "jnm".equalsIgnoreCase(logTag)) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getId(), "jnm"));
            this.callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, error));
        } else if (this.callback != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, class name: %s", this.getId(), "jnm"));
        }
    }

}
