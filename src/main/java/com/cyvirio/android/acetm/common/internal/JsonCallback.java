package com.cyvirio.android.acetm.common.internal;

import org.json.JSONObject;

/** Callbacks for loading Json */
public interface JsonCallback {
    /**
     * Callback onSuccess interface.
     * @param jsonObject Loaded json
     */
    void onSuccess(JSONObject jsonObject);

    /**
     * Callback failure interface.
     * @param errorObject Error information
     */
    void failed(JSONObject errorObject);
}
