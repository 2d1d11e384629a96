/*
 * Robolectric test that drives the failed-log path end to end against AnalyticsServerStandIn. A
 * refused collection is stored in FailedLogStore and reported. A stopped activity then resends it
 * and empties the store. Finally, a later policy with forceDeleteFailedLogs set clears a newly
 * stored entry. The server object is shared by the whole class, started before the tests and
 * closed after them.
 */
package com.cyvirio.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.cyvirio.ace.acone.parameter.TrackingApi;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.android.acetm.common.internal.FailedLogStore;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AnalyticsServerStandIn;

/**
 * A collection request the server refuses is kept in the failed-log store, reported to the crash
 * server (the policy gave Cp-LNC-Id), and resent when a screen stops; Cp-Force-Delete-FailedLogs
 * empties the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FailedLogTest {
    /**
     * Configured as the SDK key and expected back as the crash report's host.
     */
    private static final String KEY = "AK-FAILED-LOG-TEST";
    /**
     * Given to the server as lncProjectId and expected back as the crash report's projectName.
     */
    private static final String LNC_PROJECT = "lnc-brareza-7";
    private static final AnalyticsServerStandIn standIn = new AnalyticsServerStandIn(KEY);

    @BeforeClass
    public static void startStandIn() throws IOException {
        standIn.lncProjectId = LNC_PROJECT;
        standIn.start().install();
    }

    @AfterClass
    public static void stopStandIn() throws IOException {
        standIn.close();
    }

    @Test
    public void refusedRequestIsStoredReportedResentAndForceDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ACSDK.configure(new AceConfiguration.AceConfigurationBuilderForOne(app).setKey(KEY).build());

        // The collection server answers 500: the caller hears FailAfterRequest, the log is stored.
        standIn.failCollect = true;
        SdkResult refused = new SdkResult();
        // A deep-link intent whose kw query value should reach the collection request; SdkResult
        // records the outcome for assertFailed.
        TrackingApi.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("brareza://open?kw=lost_click")), refused);
        refused.assertFailed(ACESdkBase.ResultCode.FailAfterRequest);
        // The most recent collect request is the refused one, kept to compare with the resend.
        Map<String, String> refusedParams = standIn.collectParams().get(standIn.collectParams().size() - 1);
        assertEquals("lost_click", refusedParams.get("kw"));
        // Loaded from the test application's files directory; exactly one entry holding the
        // refused parameters is expected.
        JSONArray stored = FailedLogStore.load(app);
        assertEquals(1, stored.length());
        assertEquals("lost_click", stored.getJSONObject(0).getJSONObject("params").getString("kw"));

        // The crash logger posted the failure under the policy's project id and the app's key.
        JSONObject crash = awaitCrashMentioning("lost_click");
        assertEquals(LNC_PROJECT, crash.getString("projectName"));
        assertEquals(KEY, crash.getString("host"));

        // The server is back; when a screen stops, the stored log is resent as it was sent.
        standIn.failCollect = false;
        int before = standIn.collectParams().size();
        // setup runs create, start and resume, then pause and stop complete the lifecycle that
        // triggers the resend.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // The screen's page view comes first, then the resend.
        assertTrue("stored log not resent: " + standIn.collectParams(), standIn.awaitCollect(before + 2, 10_000));
        // With before at 3, the wait is for 5 requests, and index 4, the second new one, must
        // equal the refused parameters.
        assertEquals(refusedParams, standIn.collectParams().get(before + 1));
        assertEquals(0, FailedLogStore.load(app).length());

        // Another refused request is stored; a policy with Cp-Force-Delete-FailedLogs drops it.
        standIn.failCollect = true;
        SdkResult refusedAgain = new SdkResult();
        // This time kw arrives as an intent extra, with no data URI.
        TrackingApi.handleIntent(new Intent().putExtra("kw", "dropped_push"), refusedAgain);
        refusedAgain.assertFailed(ACESdkBase.ResultCode.FailAfterRequest);
        assertEquals(1, FailedLogStore.load(app).length());
        // Set after the second entry is stored, so the policy fetched by initSdk carries the flag.
        standIn.forceDeleteFailedLogs = true;
        SdkResult policy = new SdkResult();
        TrackingApi.initSdk(app, policy); // what the SDK's repeating policy request runs
        policy.assertCompleted();
        assertEquals(0, FailedLogStore.load(app).length());
    }

    /**
     * Walks the crash bodies in arrival order, waiting for each next one with whatever time is
     * left of a single 10-second budget. It returns the first body whose body field contains text
     * and skips reports from other failures.
     */
    private static JSONObject awaitCrashMentioning(String text) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        for (int seen = 0; System.currentTimeMillis() < end; seen++) {
            // awaitCrash returning false means the budget ran out before another report arrived,
            // so the loop ends and the error lists every body seen.
            if (!standIn.awaitCrash(seen + 1, end - System.currentTimeMillis())) break;
            JSONObject crash = new JSONObject(standIn.crashBodies().get(seen));
            if (crash.optString("body").contains(text)) return crash;
        }
        throw new AssertionError("no crash log mentioning " + text + ": " + standIn.crashBodies());
    }
}
