/*
 * Contract for the shared request state obtained from ACESdkFacade: cookie, install referrer,
 * named parameters, headers, objects, status, log source and the payload built from them. LogTask
 * sets the source and then calls commit, and reads getCookie and getParams when building its JSON.
 */
package com.cyvirio.android.acetm.common.internal;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface RequestContext
{
    void open();

    void close();

    String getCookie();

    String getInstallReferrer();

    String getParam(String name);

    int getStatus();

    boolean hasParam(String name);

    void putStatuses(JSONObject json)
            throws JSONException;

    void putHeaders(Map<String, String> map);

    void putObjects(Map<String, Object> map);

    void putParam(String name, String value);

    void release();

    void reset();

    void setInstallReferrer(String referrer);

    void setSource(int source);

    JSONObject buildPayload(int source, JSONObject sdkInfo)
            throws JSONException;

    void commit();

    JSONObject getParams()
            throws JSONException;

    Boolean isEnabled();
}
