/*
 * Turns the Cp-* headers of a policy HTTP response into settings on the ServerConfig singleton and
 * reports those settings back as JSON. handlePolicyResponse acts only on HTTP 200. Each header
 * that is present is stored, and some also cause side effects through other singletons: releasing
 * or updating the request state, forcing the SDK to stop, emptying the stored failed logs, or
 * rescheduling the next policy request through PolicyScheduler. isAllowAll, isDebugEnabled,
 * clearPolicy and handlePolicyResponse read or reset the same ServerConfig values and are
 * synchronized on the single instance held by the lazy Holder.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;

import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.ace.common.config.ACESdkFacade;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Policy manager */
public final class PolicyManager {

    /** Output log tag */
    private static final String TAG = "nmq";

    /** Singleton holder for PolicyManager. */
    private static class Holder {
        // singleton
        private static final PolicyManager INSTANCE = new PolicyManager();
    }

    /** @return PolicyManager object */
    public static PolicyManager getInstance() {
        // The nested Holder class is initialized on the first call. Class initialization
        // guarantees a single construction even when several threads make that first call at once.
        return PolicyManager.Holder.INSTANCE;
    }

    /**
     * @return Policy all parameters
     * @throws JSONException JSONException
     */
    public JSONObject getPolicyJson() throws JSONException {
        return ServerConfig.getInstance().toJson();
    }

    /**
     * @return Status
     * @throws JSONException JSONException
     */
    public JSONObject getStatusJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Builds a fresh object on each call from four static ControlTower checks. The JSON key
        // names differ from the method names; for example, isInstallReferrerWaitDone comes from
        // checkInitialized().
        json.put("isCompletePolicy", ControlTower.checkCompletePolicy());
        json.put("isForceStop", ControlTower.checkForceStopped());
        json.put("isInstallReferrerWaitDone", ControlTower.checkInitialized());
        json.put("isSDKEnabled", ControlTower.checkSdkEnabled());

        return json;
    }

    /** @return All rights acquisition allowed */
    public synchronized Boolean isAllowAll() {
        String allow = ServerConfig.getInstance().getAllow();
        if (!TextUtils.isEmpty(allow)) {
            // Only the exact value "*" counts as allowing all. "*" returns true, while a value
            // such as "a,b", an empty string or null returns false.
            return allow.equals("*");
        }

        return false;
    }

    /** @return debug setup flag */
    public synchronized Boolean isDebugEnabled() {
        String debug = ServerConfig.getInstance().getDebug();
        if (!TextUtils.isEmpty(debug)) {
            // Returns true only when the stored Cp-Debug value is exactly "1". "0", "true", an
            // empty string or null all give false.
            return debug.equals(AceConfigImpl.DefaultValues.VALUE_ONE_1);
        }

        return false;
    }

    /** Clear policy parameters */
    public synchronized void clearPolicy() {
        // Crash domain and LncId are not reset here; app and interval go back to 0.
        ServerConfig.getInstance().setAllow(null);
        ServerConfig.getInstance().setApp(0);
        ServerConfig.getInstance().setCid(null);
        ServerConfig.getInstance().setDebug(null);
        ServerConfig.getInstance().setDomain(null);
        ServerConfig.getInstance().setPrivateFlag(null);
        ServerConfig.getInstance().setSourceIp(null);
        // This resets the clock difference that handlePolicyResponse derives from Cp-Cid, so
        // status after a clear reports no offset until the next Cp-Cid header arrives.
        ServerConfig.getInstance().setInterval(0L);
    }

    @Override
    public String toString() {
        try {
            // If serializing the policy throws, the exception is printed and Object.toString() is
            // returned instead, so toString() never propagates the JSONException.
            return this.getPolicyJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }

    /**
     * PolicyManager is a singleton class. So this method is hidden.
     */
    private PolicyManager() {
        // This method is singleton pattern
    }

    /**
     * Evaluate Cp-XXX headers and store policy.
     *
     * @param httpResponse HttpResponse Object
     */
    public synchronized void handlePolicyResponse(final HttpResponse httpResponse) {
        SdkLog.verbose(TAG, "policy response: " + httpResponse.toString());
        // Policy reception OK
        if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
            SdkLog.info(TAG, "Receive policy.");

            // Looked up once before any header is read. The failed-log deletion and rescheduling
            // steps below are skipped when the context is null, but the other headers are still
            // stored.
            Context context = ACESdkFacade.getContext();
            // response header
            Map<String, String> header = httpResponse.getResponseHeaders();
            // Cp-Allow
            if (header.containsKey("Cp-Allow")) {
                ServerConfig.getInstance().setAllow(header.get("Cp-Allow"));
                // Runs right after the header is stored, so isAllowAll sees the new value. Any
                // value other than "*" shuts down the repeating policy requests.
                if (!isAllowAll()) {
                    PolicyScheduler.stopRepeat();
                }
            }

            // Cp-App
            if (header.containsKey("Cp-App")) {
                String app = header.get("Cp-App");
                if (!TextUtils.isEmpty(app)) {
                    try {
                        // A non-numeric value such as "abc" is caught and leaves the previous app
                        // value in place. An empty value is skipped the same way.
                        ServerConfig.getInstance().setApp(Integer.parseInt(app));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Cp-Cid
            if (header.containsKey("Cp-Cid")) {
                String cid = header.get("Cp-Cid");
                ServerConfig.getInstance().setCid(cid);
                // The existing request state is released whenever a Cp-Cid header arrives, even
                // when its value is empty or shorter than 13 characters and no interval is
                // computed.
                RequestContext actualState = ACESdkFacade.getState();
                if (actualState != null) {
                    actualState.release();
                }

                // Only the first 13 characters are parsed, as a millisecond count compared with
                // System.currentTimeMillis(). Example: a value 4000 ms ahead of or behind the
                // device clock stores an interval of 4000, because Math.abs drops the sign.
                if (!TextUtils.isEmpty(cid) && cid.length() >= 13) {
                    long requestTime = 0L;
                    // Get request time from server timestamp.
                    try {
                        requestTime = Long.parseLong(cid.substring(0, 13));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Calculate time diff between server timestamp and device timestamp.
                    long interval = Math.abs(requestTime - System.currentTimeMillis());
                    ServerConfig.getInstance().setInterval(interval);
                }
            }

            // Cp-Debug
            if (header.containsKey("Cp-Debug")) {
                ServerConfig.getInstance().setDebug(header.get("Cp-Debug"));
            }

            // Cp-Domain
            if (header.containsKey("Cp-Domain")) {
                ServerConfig.getInstance().setDomain(header.get("Cp-Domain"));
            }

            // Cp-Private
            if (header.containsKey("Cp-Private")) {
                ServerConfig.getInstance().setPrivateFlag(header.get("Cp-Private"));
                // Add cpy value to the request parameters.
                RequestContext requestContext = ACESdkFacade.getState();
                if (requestContext != null) {
                    // The cpy parameter is read back from ServerConfig after being set. It is
                    // skipped when no request state exists yet, so the flag then lives only in
                    // ServerConfig.
                    requestContext.putParam("cpy", ServerConfig.getInstance().getPrivateFlag());
                }
            }

            // Cp-Source-Ip
            if (header.containsKey("Cp-Source-Ip")) {
                ServerConfig.getInstance().setSourceIp(header.get("Cp-Source-Ip"));
            }

            // Cp-Force-Stop
            if (header.containsKey("Cp-Force-Stop")) {
                String forceStop = header.get("Cp-Force-Stop");
                // Only the value "1" triggers the stop. The SDK is force-stopped and the periodic
                // policy request is shut down together.
                if (!TextUtils.isEmpty(forceStop) && (forceStop.equals(AceConfigImpl.DefaultValues.VALUE_ONE_1))) {
                    ControlTower.forceStop();
                    PolicyScheduler.stopRepeat();
                }
            }

            // Cp-Force-Delete-FailedLogs
            if (header.containsKey("Cp-Force-Delete-FailedLogs")) {
                String deleteFailedLogs = header.get("Cp-Force-Delete-FailedLogs");
                if (!TextUtils.isEmpty(deleteFailedLogs)
                        && deleteFailedLogs.equals(AceConfigImpl.DefaultValues.VALUE_ONE_1)
                        && context != null) {
                    // Runs only for the value "1" with a non-null context, and passes an empty
                    // JSONArray to FailedLogStore.save.
                    FailedLogStore.save(context, new JSONArray());
                }
            }

            // Cp-Crash-Domain
            if (header.containsKey("Cp-Crash-Domain")) {
                ServerConfig.getInstance().setCrashDomain(header.get("Cp-Crash-Domain"));
            }

            // Cp-Repeat-Interval
            if (header.containsKey("Cp-Repeat-Interval")) {
                // Starting from the current interval means an empty or non-numeric header keeps
                // it. Example: "30" becomes 120, "600" stays 600 and "abc" keeps the old value.
                // The unit is seconds, because PolicyScheduler schedules with TimeUnit.SECONDS.
                long repeatInterval = PolicyScheduler.repeatInterval;
                String interval = header.get("Cp-Repeat-Interval");
                if (!TextUtils.isEmpty(interval)) {
                    try {
                        repeatInterval = Long.parseLong(interval);
                        // Lower limit: 120sec
                        if (repeatInterval < 120L) {
                            repeatInterval = 120L;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The value is stored and a restart is requested every time this header is
                // present, even when the interval is unchanged. The restart cancels the current
                // schedule and waits a full interval before the next request.
                PolicyScheduler.repeatInterval = repeatInterval;
                if (context != null) {
                    // Resubmit policy request
                    PolicyScheduler.restartRequest(context);
                }
            }

            /* Cp-LNC-Id */
            if (header.containsKey("Cp-LNC-Id")) {
                ServerConfig.getInstance().setLncId(header.get("Cp-LNC-Id"));
            }
        } else {
            // A non-200 response changes no stored policy; it is only logged.
            SdkLog.debug(TAG, "http response code not ok: " + httpResponse.toString());
        }

        SdkLog.debug(TAG, "policy result: " + ServerConfig.getInstance().toString());
    }

    //
    // Getter
    //

    /** @return Policy request URL (GET): system property "ace.policy.url", else POLICY_URL */
    public String getPolicyUrl() {
        return System.getProperty("ace.policy.url", ACESdkBase.PolicyConstants.POLICY_URL);
    }

}
