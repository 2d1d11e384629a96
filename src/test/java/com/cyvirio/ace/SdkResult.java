/*
 * Adapts the SDK's ICallbackOfACE to a blocking wait. completed and failed both complete one
 * CompletableFuture, so whichever arrives first is kept and later calls change nothing. await
 * alternates idling the main looper with a short wait on the future, giving the SDK's main-thread
 * work a chance to run. The assert methods then check the result and code fields of the returned
 * JSON.
 */
package com.cyvirio.ace;

import static org.junit.Assert.assertEquals;

import com.cyvirio.ace.common.config.ACESdkBase.ResultCode;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's callback as a caller holds it: keeps the first result. The SDK hands policy results to the
 * main thread, so waiting idles the main looper.
 */
final class SdkResult implements ICallbackOfACE {
    private final CompletableFuture<JSONObject> result = new CompletableFuture<>();

    @Override
    public void completed(JSONObject json) {
        result.complete(json);
    }

    @Override
    public void failed(JSONObject json) {
        result.complete(json);
    }

    JSONObject await() throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            try {
                return result.get(20, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // The deadline is checked only after a timed-out wait, so a result that lands
                // during the last poll is still returned; after roughly 10 seconds without a
                // callback the wait fails.
                if (System.currentTimeMillis() > end) throw new AssertionError("the SDK did not call back");
            }
        }
    }

    void assertCompleted() throws Exception {
        JSONObject json = await();
        assertEquals(json.toString(), "success", json.getString("result"));
    }

    void assertFailed(ResultCode code) throws Exception {
        JSONObject json = await();
        assertEquals(json.toString(), "fail", json.getString("result"));
        assertEquals(json.toString(), code.getCode(), json.getInt("code"));
    }
}
