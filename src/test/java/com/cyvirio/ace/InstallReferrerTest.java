/*
 * Checks that an install referrer carrying kw reaches the collection server once. The standIn
 * server is started and installed before the class and closed after it. The test configures the
 * SDK with the same key and feeds the referrer to InstallReferrerHandler, then idles the main
 * looper until the first request is collected. A second, identical referrer is followed by a deep
 * link whose callback bounds the wait, so the deep link arriving as the second request shows that
 * the repeated referrer sent nothing.
 */
package com.cyvirio.ace;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.cyvirio.ace.acone.parameter.TrackingApi;
import com.cyvirio.android.acetm.common.internal.InstallReferrerHandler;

import java.io.IOException;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.AnalyticsServerStandIn;

/** An install referrer carrying kw is sent once as an install keyword click (src ACE_inst). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallReferrerTest {
    private static final String KEY = "AK-REFERRER-TEST";
    private static final AnalyticsServerStandIn standIn = new AnalyticsServerStandIn(KEY);

    @BeforeClass
    public static void startStandIn() throws IOException {
        standIn.start().install();
    }

    @AfterClass
    public static void stopStandIn() throws IOException {
        standIn.close();
    }

    @Test
    public void referrerKeywordIsSentOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // configure takes no callback, so there is nothing to await here; the waiting happens on
        // the collected requests instead.
        ACSDK.configure(new AceConfiguration.AceConfigurationBuilderForOne(app).setKey(KEY).build());
        String referrer = "utm_source=google-play&kw=install_kw";

        InstallReferrerHandler.onReferrerReceived(referrer);
        // Held until the policy, which the SDK handles on the main looper, has arrived.
        for (int i = 0; i < 500 && !standIn.awaitCollect(1, 20); i++) ShadowLooper.idleMainLooper();
        // The check is for exactly one request, so a referrer that produced two hits fails here as
        // well as one that produced none.
        assertEquals(1, standIn.collectParams().size());
        Map<String, String> sent = standIn.collectParams().get(0);
        assertEquals(sent.toString(), "mclick", sent.get("tp"));
        assertEquals(sent.toString(), "ACE_inst", sent.get("src"));
        assertEquals(sent.toString(), "install_kw", sent.get("kw"));

        // The same referrer again queues nothing: the next request to arrive is a later deep link.
        InstallReferrerHandler.onReferrerReceived(referrer);
        // Once the marker's callback completes, anything queued by the repeated referrer would
        // already be ahead of it, so request two being the marker proves the repeat queued
        // nothing.
        SdkResult marker = new SdkResult();
        TrackingApi.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("brareza://open?kw=marker")), marker);
        marker.assertCompleted();
        assertEquals(2, standIn.collectParams().size());
        assertEquals("marker", standIn.collectParams().get(1).get("kw"));
    }
}
