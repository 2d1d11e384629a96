/*
 * Records a product detail view: sendRequest reads member id, product name, category, id and price
 * from the map held by its parent and, for log source 101 only, writes them into the shared
 * ParameterStore singleton, with the category going to the AceParameters singleton instead.
 * onDequeued issues a GET whose URL is built from ParameterStore at request time and routes the
 * result to onCompleted or onFailed, which report success or a FailAfterRequest failure to the
 * caller's callback. onProcessing clears the same five values again after the parent's own
 * processing.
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

public final class ProductInfoTask extends rte {
    protected String memberId;
    protected String productName;
    protected String productCategory;
    protected String productId;
    protected String productPrice;
    private final String logTag = "hmr";

    ProductInfoTask(final int logSource, final Map<String, Object> parameters, final ICallbackOfACE doneWorkCallback) {
        super(logSource, parameters, doneWorkCallback);
    }

    @Override
    public void sendRequest(final CompletionCallback callbackForTask) {
        super.sendRequest(callbackForTask);
        if (this.params != null) {
            // Each value is cast to String, so a price passed as a number throws
            // ClassCastException before anything is written.
            if (this.params.containsKey("memeberId")) {
                this.memberId = (String) this.params.get("memeberId");
            }
            if (this.params.containsKey("productName")) {
                this.productName = (String) this.params.get("productName");
            }
            if (this.params.containsKey("productCategory")) {
                this.productCategory = (String) this.params.get("productCategory");
            }
            if (this.params.containsKey("productId")) {
                this.productId = (String) this.params.get("productId");
            }
            if (this.params.containsKey("productPrice")) {
                this.productPrice = (String) this.params.get("productPrice");
            }
        }
        final ParameterStore parameterStore = ParameterStore.getInstance();
        // Any other source leaves the store unchanged but still reports completion; absent values
        // for source 101 are written as null.
        if (this.logSource == 101) {
            parameterStore.setMemberKey(this.memberId);
            // The product name is stored through setContentType and the price through setAmount,
            // as a string.
            parameterStore.setContentType(this.productName);
            AceParameters.getInstance().setProductCategory(this.productCategory);
            parameterStore.setProductDetailId(this.productId);
            parameterStore.setAmount(this.productPrice);
        }
        SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", this.getId(), parameterStore.toString()));

        // logTag is the constant "hmr", so any non-null callback is completed and the else branch
        // is not reached.
        if (callbackForTask != null && "hmr".equalsIgnoreCase(logTag)) {
            callbackForTask.onComplete();
        } else if (callbackForTask != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, class name: %s", this.getId(), "hmr"));
        }
    }

    @Override
    public void onProcessing() {
        super.onProcessing();
        SdkLog.debug(this.logTag, "in doneWork()");
        final ParameterStore parameterStore = ParameterStore.getInstance();
        parameterStore.clearMemberKey();
        parameterStore.clearContentType();
        // The category lives in AceParameters rather than ParameterStore, so it is reset by
        // writing null instead of through a clear method.
        AceParameters.getInstance().setProductCategory(null);
        parameterStore.clearProductDetailId();
        parameterStore.clearAmount();
    }

    @Override
    public void onDequeued() {
        final HttpRequest httpConfig = new JsonHttpRequest();
        // URL building is deferred to request time, so the values written in sendRequest are read
        // then.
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
                ProductInfoTask.this.onCompleted(response);
            }

            @Override
            public void onError(final Throwable error) {
                ProductInfoTask.this.onFailed(error);
            }
        });
    }

    @Override
    public void onCompleted(final HttpResponse response) {
        super.onCompleted(response);
        SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, completed done", this.getId()));
        if (this.callback != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getId(), "hmr"));
            // If building the success JSON throws, the exception is printed and the callback is
            // told through failed.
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
        super.onFailed(error);

        // The error, possibly null, goes into a FailAfterRequest result; no failed-log entry is
        // written in this class.
        if (this.callback != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getId(), "hmr"));
            this.callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, error));
        } else {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.getId()));
        }
    }

}
