/*
 * Collects an exception's class name and message, an optional note and optional extra JSON, and
 * renders them as one JSON object for remote logging. The constructors chain from three arguments
 * down to one. toJson leaves out any part that is null or empty.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReport {

    private String name;
    private String stackTrace;
    private String message;
    private JSONObject info;

    public ErrorReport(Throwable e) {
        if(e != null) {
            this.name = e.getClass().getSimpleName();
            // The "stackTrace" entry holds the exception's message, not its stack frames.
            this.stackTrace = e.getMessage();
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        if(!TextUtils.isEmpty(name)) {
            result.put("name", name);
        }

        if(!TextUtils.isEmpty(stackTrace)) {
            result.put("stackTrace", stackTrace);
        }


        if(!TextUtils.isEmpty(message)) {
            result.put("message", message);
        }

        JSONObject json = this.info;
        if(json != null) {
            result.put("info", json);
        }

        return result;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error, the default Object string is returned so the caller still gets
            // text.
            return super.toString();
        }
    }

    public ErrorReport(Throwable e, String message) {
        this(e);

        if(!TextUtils.isEmpty(message)) {
            this.message = message;
        }
    }

    public ErrorReport(Throwable e, String message, JSONObject jsonObject) {
        this(e, message);

        if(jsonObject != null) {
            this.info = jsonObject;
        }
    }

}
