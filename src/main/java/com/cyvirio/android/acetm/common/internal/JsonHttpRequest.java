/*
 * Supplies HttpRequest with its defaults for JSON requests: a Content-Type header, a User-Agent
 * header when ACESdkBase.USER_AGENT is set, a connect timeout of 2000 and a read timeout of 5000.
 */
package com.cyvirio.android.acetm.common.internal;

import java.util.concurrent.ConcurrentHashMap;

import com.cyvirio.ace.common.config.ACESdkBase;

/**
 * JSON 요청용 기본 헤더와 타임아웃 설정.
 */
public final class JsonHttpRequest
    extends HttpRequest
{
    private final String    tag     = "xdk";

    public JsonHttpRequest()
    {

    } // end constructor


    @Override
    protected ConcurrentHashMap<String, String> defaultHeaders()
    {
        // A new map is built on every call, so a caller may change it without affecting later
        // requests. ConcurrentHashMap rejects null values, hence the check on the user agent.
        ConcurrentHashMap<String, String>   map     = new ConcurrentHashMap<>();

        map.put("Content-Type", "application/json");

        {
            String      userAgent = ACESdkBase.USER_AGENT;
            if(null != userAgent)
                map.put("User-Agent", userAgent);
        }

        return map;

    }   // end method defaultHeaders()


    @Override
    protected int defaultConnectTimeout()
    {
        // Constant values returned on every call; HttpRequest decides how they are applied.
        return 2000;
    }   // end method defaultConnectTimeout()


    @Override
    protected int defaultReadTimeout()
    {
        return 5000;
    }   // end method defaultReadTimeout()
}
