/*
 * Callback for an HTTP request: onResponse receives the HttpResponse and onError a Throwable.
 */
package com.cyvirio.android.acetm.common.internal;

public interface ResponseCallback {

    void onResponse(HttpResponse response);

    void onError(Throwable throwable);
}
