/*
 * Follows one SDK start from refusal to success to a repeated start, in an order the assertions
 * depend on. The empty-key attempt must come before any successful start and must send no policy
 * request. The page view is made right after the real initialize and before its callback is
 * awaited. It is therefore held until the policy arrives, and it is then the only collected
 * request.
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

/**
 * Starting the SDK as the app does (ACSDK.configure hands on to ACESdkFacade.initialize), against
 * the servers' stand-in. The plain Application keeps TanosApplication from configuring the SDK first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStartTest {
    private static final String APP_KEY = "YOUR_ACE_COUNTER_KEY";
    private static final AnalyticsServerStandIn standIn = new AnalyticsServerStandIn(APP_KEY);

    @BeforeClass
    public static void startStandIn() throws IOException {
        standIn.start().install();
    }

    @AfterClass
    public static void stopStandIn() throws IOException {
        standIn.close();
    }

    private static AceConfiguration configuration(Application app, String key) {
        return new AceConfiguration.AceConfigurationBuilderForOne(app).setKey(key).build();
    }

    /** An empty key is refused; the app's key fetches the policy, the calls held meanwhile are sent; a second start is refused. */
    @Test
    public void configureFetchesThePolicyForTheKeyAndSendsTheCallsHeldUntilThen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        SdkResult noKey = new SdkResult();
        // An empty key fails with NeedToCheckAceConfiguration and, as the later success shows,
        // does not leave the SDK counted as started.
        ACESdkFacade.initialize(configuration(app, ""), noKey);
        noKey.assertFailed(ResultCode.NeedToCheckAceConfiguration);
        assertTrue(standIn.policyHeaders().isEmpty());

        SdkResult started = new SdkResult();
        ACESdkFacade.initialize(configuration(app, APP_KEY), started);
        SdkResult heldPageView = new SdkResult();
        // Called before started is awaited, so the SDK takes this call before it has the policy.
        TrackingApi.trackPageView(app, "FirstPage", heldPageView);

        started.assertCompleted();
        assertEquals(1, standIn.policyHeaders().size());
        assertEquals(APP_KEY, standIn.policyHeaders().get(0).get("CP-Request-Cid"));
        assertEquals("android", standIn.policyHeaders().get(0).get("CP-Request-Platform"));
        heldPageView.assertCompleted();
        assertEquals(1, standIn.collectParams().size());
        // The url is the package name and the page name joined by /.
        assertEquals(app.getPackageName() + "/FirstPage", standIn.collectParams().get(0).get("url"));

        SdkResult again = new SdkResult();
        // Same key and configuration as the successful start; the refusal comes only from the SDK
        // already being started.
        ACESdkFacade.initialize(configuration(app, APP_KEY), again);
        again.assertFailed(ResultCode.AlreadyInitialized);
    }
}
