/*
 * Starts the SDK with a key other than the one the standIn server was built with and checks that
 * tracking stays off. The initialize callback is awaited without checking its outcome, because
 * only the policy request's header and the later refusal matter. The page view must then fail with
 * DisableSDKOrDoNotImplementAPI and leave no collected query behind.
 */
package com.cyvirio.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvirio.ace.acone.parameter.TrackingApi;
import com.cyvirio.ace.common.config.ACESdkBase.ResultCode;
import com.cyvirio.ace.common.config.ACESdkFacade;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AnalyticsServerStandIn;

/** A key the policy server does not serve leaves the SDK off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkDisabledTest {
    private static final AnalyticsServerStandIn standIn = new AnalyticsServerStandIn("YOUR_ACE_COUNTER_KEY");

    @BeforeClass
    public static void startStandIn() throws IOException {
        standIn.start().install();
    }

    @AfterClass
    public static void stopStandIn() throws IOException {
        standIn.close();
    }

    @Test
    public void aKeyThePolicyServerDoesNotServeDisablesTracking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkResult started = new SdkResult();
        ACESdkFacade.initialize(new AceConfiguration.AceConfigurationBuilderForOne(app).setKey("OTHER_SITE_KEY").build(), started);
        started.await();
        // The policy request is still sent, and its CP-Request-Cid header carries the configured
        // key rather than the key the server was built with.
        assertEquals("OTHER_SITE_KEY", standIn.policyHeaders().get(0).get("CP-Request-Cid"));

        SdkResult pageView = new SdkResult();
        TrackingApi.trackPageView(app, "MainPage", pageView);
        pageView.assertFailed(ResultCode.DisableSDKOrDoNotImplementAPI);
        assertTrue(standIn.collectQueries().isEmpty());
    }
}
