/*
 * Records a cart event: the task copies its caller's parameters, and sendRequest writes member
 * key, order number, formatted product location, traffic platform "cart" and a medium code into
 * the shared ParameterStore singleton. onDequeued then issues a GET whose URL is built from that
 * store at request time, and routes the response to onCompleted or onFailed. Both paths call
 * onProcessing, which hands over the visit tracker and clears the per-request entries, so the
 * values written by sendRequest must still be present when the URL is built. Failures are also
 * serialized with a failure counter into FailedLogStore.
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
import com.cyvirio.android.acetm.common.internal.ProductFormatter;
import com.cyvirio.android.acetm.common.internal.RemoteLogger;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.SdkLog;
import com.cyvirio.android.acetm.common.internal.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CartTask extends LogTask {
    private final String logTag = "qpq";
    protected ConcurrentHashMap<String, Object> parameterMap;
    protected VisitParameters visitorTracker;

    protected String orderNumber;
    protected String memberId;
    protected List<ACProduct> products;
    protected Context context;

    /**
     * Copies the map into a ConcurrentHashMap, which rejects null keys and values, so any null
     * entry makes the constructor throw NullPointerException; a null map leaves parameterMap null
     * and sendRequest then skips all reads.
     */
    CartTask(final int logSource, final Map<String, Object> parameters, final ICallbackOfACE doneWorkCallback) {
        super(logSource, doneWorkCallback);
        if (parameters != null) {
            this.parameterMap = new ConcurrentHashMap<String, Object>();
            this.parameterMap.putAll(parameters);
        }
        // The product list starts empty and is only filled by sendRequest, so ProductFormatter
        // sees an empty list when no "product" entry is given.
        this.products = new ArrayList<ACProduct>();
    }

    @Override
    public void sendRequest(final CompletionCallback callbackForTask) {
        // The base class runs first; the keys read below must hold the exact types cast to, or a
        // ClassCastException ends the method before the store is touched.
        super.sendRequest(callbackForTask);
        if (this.parameterMap != null) {
            if (this.parameterMap.containsKey("context")) {
                this.context = (Context) this.parameterMap.get("context");
            }
            if (this.parameterMap.containsKey("memeberId")) {
                this.memberId = (String) this.parameterMap.get("memeberId");
            }
            if (this.parameterMap.containsKey("orderNumber")) {
                this.orderNumber = (String) this.parameterMap.get("orderNumber");
            }

            if (this.parameterMap.containsKey("product")) {
                Object objs = this.parameterMap.get("product");
                // The value must be an array or collection; anything else is ignored. Elements
                // that are not ACProduct are skipped, so a list of two products and one string
                // yields two products.
                if (objs != null && ValueUtils.isArrayOrCollection(objs)) {
                    List<Object> list = ValueUtils.toList(objs);

                    for (Object obj : list) {
                        if (obj instanceof ACProduct) {
                            this.products.add((ACProduct) obj);
                        }
                    }
                }
            }

        }

        final ParameterStore parameterStore = ParameterStore.getInstance();

        parameterStore.logVisitTime();
        // Calling getVisitorTracker here creates and caches the tracker, which is what later lets
        // onProcessing hand it to the store under ac1_willUpdateVt.
        parameterStore.updateVisitTime(this.getVisitorTracker());

        //会員IDセット
        parameterStore.setMemberKey(this.memberId);

        parameterStore.setTrafficPlatform("cart");

        // Like the member key above, a missing order number is written as null rather than left
        // unchanged.
        parameterStore.setOrderNumber(this.orderNumber);

        parameterStore.setLocation(ProductFormatter.format(this.products, this.logSource));

        // Source 110 sets "i" and 111 sets "o". Any other source leaves the medium entry
        // as the store already had it.
        switch (this.logSource) {
            case 110:
                parameterStore.setMedium("i");
                break;
            case 111:
                parameterStore.setMedium("o");
                break;
        }

        SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", this.getId(), parameterStore.toString()));

        // logTag is the constant "qpq", so a non-null callback is always told the work is complete
        // and the else branch is not reached.
        if (callbackForTask != null && "qpq".equalsIgnoreCase(logTag)) {
            callbackForTask.onComplete();
        } else if (callbackForTask != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, class name: %s", this.getId(), "qpq"));
        }
    }

    /**
     * This runs after both success and failure. It clears the medium, member key, order number and
     * location entries so they do not carry into the next request.
     */
    @Override
    public void onProcessing() {
        SdkLog.debug(this.logTag, "in doneWork()");
        // The map is built fresh each time; when no tracker exists it stays empty and putObjects
        // receives no entries.
        final Map<String, Object> willUpdate = new HashMap<String, Object>();
        if (this.visitorTracker != null) {
            willUpdate.put("ac1_willUpdateVt", this.getVisitorTracker());
        }
        final ParameterStore parameterStore = ParameterStore.getInstance();
        parameterStore.putObjects(willUpdate);
        parameterStore.clearMedium();
        parameterStore.clearMemberKey();
        parameterStore.clearOrderNumber();
        parameterStore.clearLocation();
    }

    /**
     * Lazily wraps the visit state of the AceParameters singleton on first use and returns the
     * same instance afterwards, so sendRequest and onProcessing share one tracker.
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
        // The URL provider reads the store when the request asks for it, not now, so it picks up
        // the values sendRequest wrote; they are cleared only in onProcessing after the response.
        final HttpRequest httpRequest = new JsonHttpRequest();
        httpRequest.setUrlProvider(new HttpRequest.UrlProvider() {
            @Override
            public String getUrl() {
                final ParameterStore parameterStore = ParameterStore.getInstance();
                return parameterStore.buildUrl("GET");
            }
        });
        httpRequest.request(new ResponseCallback() {
            @Override
            public void onResponse(final HttpResponse response) {
                CartTask.this.onCompleted(response);
            }

            @Override
            public void onError(final Throwable error) {
                CartTask.this.onFailed(error);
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
        // Shared entries are cleared before the caller is notified, so a callback that starts a
        // new request sees a store without this cart's values.
        this.onProcessing();
        SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, completed done", this.getId()));
        if (this.callback != null && "qpq".equalsIgnoreCase(logTag)) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getId(), "qpq"));
            try {
                // If building the success JSON throws, the exception is printed and the same
                // callback receives failed instead of completed.
                this.callback.completed(JsonResponses.buildSuccessWithResponse(this.logSource, String.valueOf(this.getId()), response));
            }
            catch (final JSONException e) {
                e.printStackTrace();
                this.callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
            }
        } else if (this.callback != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, class name: %s", this.getId(), "qpq"));
        }
    }

    @Override
    public void onFailed(final Throwable error) {
        super.onFailed(error);
        SdkLog.debug(this.logTag, "in failed()");
        final JSONObject json;
        try {
            // The task is serialized before onProcessing runs; failedCount grows by one per
            // failure, e.g. a stored count of 2 becomes 3 and a missing one becomes 1.
            json = this.toJson();
            this.onProcessing();
            final int failedCount = json.has("failedCount") ? (1 + json.getInt("failedCount")) : 1;
            json.put("failedCount", failedCount);
            if (error != null) {
                final JSONObject t = new JSONObject();
                // The error message is stored under the key "stackTrace" and the cause object
                // under "cause"; a null error leaves no throwable entry.
                t.put("stackTrace", error.getMessage());
                t.put("cause", error.getCause());
                json.put("throwable", t);
            }

            RemoteLogger.logVerbose(this.logTag, json.toString());
            FailedLogStore.append(json);
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, failed: %s", this.getId(), json.toString(2)));
        }
        catch (final JSONException e) {
            // A JSON step failing before the append skips both the remote log and FailedLogStore;
            // the callback below is notified either way.
            e.printStackTrace();
        }
        if (this.callback != null && "qpq".equalsIgnoreCase(logTag)) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getId(), "qpq"));
            // The failure result always uses FailAfterRequest and carries the original error,
            // which may be null.
            this.callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, error));
        } else if (this.callback != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, class name: %s", this.getId(), "qpq"));
        } else {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.getId()));
        }
    }

}
