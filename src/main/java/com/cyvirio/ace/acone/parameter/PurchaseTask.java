/*
 * Runs a purchase tracking request. sendRequest copies member, order, payment and product data
 * from the params map into the shared ParameterStore singleton, updates its visit time and count,
 * and picks the medium from the log source. onDequeued sends a GET whose URL ParameterStore builds
 * from that shared state. The response or error reaches the superclass callback as a success
 * payload or a FailAfterRequest failure. onProcessing clears the purchase fields from the store so
 * they do not carry over to the next task.
 */
package com.cyvirio.ace.acone.parameter;

import com.cyvirio.ace.ACProduct;
import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.HttpRequest;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.JsonHttpRequest;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.ProductFormatter;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.SdkLog;
import com.cyvirio.android.acetm.common.internal.StringUtils;
import com.cyvirio.android.acetm.common.internal.ValueUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class PurchaseTask extends rte {
    protected String memberId;
    protected String orderNumber;
    protected String paymentMethod;
    /**
     * Starts empty in the constructor, so it is never null, and is filled by sendRequest from the
     * "product" param.
     */
    protected List<ACProduct> products;
    private final String logTag = "xdk";

    PurchaseTask(int logSource, Map<String, Object> params, ICallbackOfACE doneWorkCallback) {
        super(logSource, params, doneWorkCallback);
        this.products = new ArrayList<>();
    }

    @Override
    public void sendRequest(final CompletionCallback callbackForTask) {
        // The superclass runs first; after that, this task's own fields are read from params.
        super.sendRequest(callbackForTask);

        if (params != null) {
            // Keys are matched exactly as written here; a missing key leaves the field null.
            if (params.containsKey("memeberId"))
                memberId = (String) params.get("memeberId");

            if (params.containsKey("orderNumber"))
                orderNumber = (String) params.get("orderNumber");

            if (params.containsKey("paymentMethod"))
                paymentMethod = (String) params.get("paymentMethod");

            if (params.containsKey("product")) {
                Object object = params.get("product");

                // Accepts any array or collection; elements that are not ACProduct are skipped
                // without error, and each call appends to products.
                if (object != null && ValueUtils.isArrayOrCollection(object)) {
                    List<Object> objects = ValueUtils.toList(object);

                    for (Object productObject : objects)
                        if (productObject instanceof ACProduct)
                            this.products.add((ACProduct) productObject);
                }
            }
        }

        ParameterStore parameterStore = ParameterStore.getInstance();

        // memberId is stored as the member key; these shared values stay set in the store until
        // onProcessing clears them.
        parameterStore.setMemberKey(memberId);
        parameterStore.setOrderNumber(orderNumber);
        parameterStore.setPayment(paymentMethod);

        // Location carries the product list as formatted by ProductFormatter for this log source.
        parameterStore.setLocation(ProductFormatter.format(products, logSource));
        Date date = ParameterStore.getInstance().getRegisterDate();
        String random6 = ParameterStore.getInstance().getRegisterId();

        if (date != null)
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, _date: %s, _6RandomSuffix:%s", getId(), String.valueOf(date.getTime()), random6));
        else
            SdkLog.debug(this.logTag, "_date is null");

        // The last-visit data is updated only when both a register date and a non-empty register
        // id are present.
        if (date != null && !StringUtils.isEmpty(random6)) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, buytime 을 업데이트 합니다.", getId()));

            ParameterStore.getInstance().setVtLastVisit(getVisitorData(), date, random6);
        }

        // The visit count is set one past the buy count, so a buy count of 2 stores 3.
        final int count = ParameterStore.getInstance().getBuyCount();

        ParameterStore.getInstance().setVtCount(getVisitorData(), count + 1);

        // Log source 102 selects medium "b" and 103 selects "c"; any other value leaves the
        // store's medium as it was.
        switch (this.logSource) {
            case 102:
                parameterStore.setMedium("b");
                break;
            case 103:
                parameterStore.setMedium("c");
                break;
            default:
                break;
        }

        SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getId(), parameterStore.toString()));

        // A non-null callbackForTask is told the task has finished preparing; with null, nothing
        // is signalled.
        if (callbackForTask != null && "xdk".equalsIgnoreCase(this.logTag)) {
            callbackForTask.onComplete();
        } else if( callbackForTask != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, class name: %s", getId(), this.logTag));
        }
    }

    @Override
    public void onProcessing() {
        super.onProcessing();

        SdkLog.debug(logTag, "in doneWork()");

        ParameterStore parameterStore = ParameterStore.getInstance();

        // These values are reset after super.onProcessing(), so the next task does not start with
        // them.
        parameterStore.clearMedium();
        parameterStore.clearMemberKey();
        parameterStore.clearPayment();
        parameterStore.clearOrderNumber();
        parameterStore.clearLocation();
    }

    @Override
    public void onDequeued() {
        // The URL comes through a provider, so buildUrl("GET") runs when the request asks for it
        // and reads the store as it is at that moment.
        HttpRequest httpRequest = new JsonHttpRequest();

        httpRequest.setUrlProvider(new HttpRequest.UrlProvider() {
            @Override
            public String getUrl() {
                return ParameterStore.getInstance().buildUrl("GET");
            }
        });

        // Both outcomes go through this class's overrides, which call the superclass first and
        // then the callback.
        httpRequest.request(new ResponseCallback() {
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

        SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, completed done", getId()));

        // Without a callback, the outcome is only logged.
        if (callback != null) {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getId(), logTag));

            try {
                // If building the success payload throws, the exception is printed and the
                // callback is told through failed.
                callback.completed(
                        JsonResponses.buildSuccessWithResponse(logSource, String.valueOf(getId()), response));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
            }
        } else {
            SdkLog.debug(this.logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getId()));
        }
    }

    @Override
    public void onFailed(final Throwable throwable) {
        super.onFailed(throwable);

        if (callback != null) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getId(), logTag));

            // The throwable is wrapped with ResultCode.FailAfterRequest, the same code used when
            // building the success payload fails.
            callback.failed(
                    JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, throwable));
        } else {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getId()));
        }
    }
}
