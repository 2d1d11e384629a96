/*
 * Adapts the FailedLogHandler callbacks onto static TrackingApi calls: setEnabled and initialize
 * pass straight through, while setOption and resend first log a readable name for the numeric log
 * source and then switch on it. resend replays a stored JSON payload only for source 1500, and
 * setOption and every other source only log. Names come from getDescription, which tries
 * AceConfigImpl before ACESdkBase.
 */
package com.cyvirio.ace.acone.parameter;

import android.content.Context;
import android.text.TextUtils;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.android.acetm.common.internal.AceConfigImpl;
import com.cyvirio.android.acetm.common.internal.FailedLogHandler;
import com.cyvirio.android.acetm.common.internal.SdkLog;

import org.json.JSONObject;

public final class AceApiDispatcher implements FailedLogHandler {
    private static final String logTag = "nkl";

    @Override
    public void setEnabled(Context context, boolean isGather) {
        TrackingApi.handleActivity(context, isGather, null);
    }

    @Override
    public void initialize(final Context context, final ICallbackOfACE doneWorkCallback) {
        TrackingApi.initSdk(context, doneWorkCallback);
    }

    @Override
    public void setOption(int logSource, String params) {
        String desc = this.getDescription(logSource);
        // An unknown source yields an empty name, so a placeholder keeps the debug line readable;
        // the switch below still runs on the raw number.
        if (TextUtils.isEmpty(desc)) desc = "not implementation logSource";
        SdkLog.debug(logTag, "logSource desc: " + desc);
        switch (logSource) {
            case 4000:
                break;
            default:
                SdkLog.debug(logTag, "not implementation API in send.");
                break;
        }
    }

    @Override
    public void resend(int logSource, Context context, JSONObject params) {
        String desc = this.getDescription(logSource);
        if (TextUtils.isEmpty(desc)) desc = "not implementation logSource";
        SdkLog.debug(logTag, "logSource desc: " + desc);
        switch (logSource) {
            // Only 1500 is replayed; any other source falls to the default branch and the params
            // are dropped after a log line.
            case 1500:
                TrackingApi.trackJsonWithContext(context, params, null);
                break;
            default:
                SdkLog.debug(logTag, "not implementation API in send.");
                break;
        }
    }

    @Override
    public String getDescription(int source) {
        String desc = AceConfigImpl.eventNameOf(source);
        // Falls back to the request-code name when the event table has no entry for the source, so
        // a source known only to ACESdkBase still gets a name.
        if (TextUtils.isEmpty(desc)) desc = ACESdkBase.getRequestCodeName(source);
        return desc;
    }

}
