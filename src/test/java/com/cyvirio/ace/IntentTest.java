/*
 * Drives TrackingApi.handleIntent with deep-link and push intents, checks each mclick the standIn
 * server collects, and checks one refusal. Each call gets its own SdkResult, whose await idles the
 * main looper until the SDK calls back. The hit is then read as the newest collected request
 * through last(). The activity case has no callback, so it waits on the collected count instead.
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

import java.io.IOException;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AnalyticsServerStandIn;

/** Push and deep-link intents become mclick requests carrying their kw; other intents are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentTest {
    private static final String KEY = "AK-INTENT-TEST";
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
    public void pushAndDeepLinkIntentsSendTheirKeyword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ACSDK.configure(new AceConfiguration.AceConfigurationBuilderForOne(app).setKey(KEY).build());

        // A deep link, handled before the first policy arrives: held, then sent.
        SdkResult link = new SdkResult();
        // %25 and %26 decode to % and &, so the collected kw is 50%off&more, which shows the
        // encoded & does not cut the value short.
        TrackingApi.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("brareza://open?kw=50%25off%26more")), link);
        link.assertCompleted();
        assertClick(last(), "ACE_link", "50%off&more");

        // A push carries kw in its extras; it wins over a deep link in the same intent.
        SdkResult push = new SdkResult();
        // The data's query also carries kw, so this intent qualifies both ways; the collected src
        // ACE_push and kw coupon_push show the extra is the one used.
        Intent pushIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("brareza://open?kw=ignored"))
                .putExtra("kw", "coupon_push");
        TrackingApi.handleIntent(pushIntent, push);
        push.assertCompleted();
        assertClick(last(), "ACE_push", "coupon_push");

        // A screen opened by a push: the SDK's lifecycle tracker hands it to handleActivity.
        int before = standIn.collectParams().size();
        // The launch has no callback, so the count taken just before serves as the baseline and
        // the new request is read at that index rather than as the last.
        Robolectric.buildActivity(Activity.class, new Intent().putExtra("kw", "opened_push")).setup();
        assertTrue(standIn.awaitCollect(before + 1, 10_000));
        assertClick(standIn.collectParams().get(before), "ACE_push", "opened_push");

        // Neither a kw extra nor a query: refused.
        SdkResult neither = new SdkResult();
        // The kw extra is present but empty and the data has no query, and the SDK refuses this as
        // carrying neither, so an empty extra counts the same as no extra.
        TrackingApi.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("brareza://open")).putExtra("kw", ""), neither);
        neither.assertFailed(ACESdkBase.ResultCode.NeitherDeeplinkAndPush);
    }

    /**
     * Assumes at least one request has been collected; with an empty list the index is -1 and get
     * throws.
     */
    private static Map<String, String> last() {
        return standIn.collectParams().get(standIn.collectParams().size() - 1);
    }

    private static void assertClick(Map<String, String> params, String src, String kw) {
        assertEquals(params.toString(), "mclick", params.get("tp"));
        assertEquals(params.toString(), src, params.get("src"));
        assertEquals(params.toString(), kw, params.get("kw"));
    }
}
