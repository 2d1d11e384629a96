/*
 * Launches the app's MainActivity against the standIn server and checks the JavaScript bridge
 * registered on its web view under ace_and_interface. The model is set on ShadowBuild before the
 * activity is built. The test then polls until the resumed screen's page view is collected.
 * Finally it compares the bridge's getTS JSON with the st and vt of the newest collected request,
 * so the page and the SDK's requests must share the same stamps.
 */
package com.cyvirio.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.WebView;

import com.cyvirio.ace.webview.AceWebViewInterface;

import java.io.IOException;
import java.util.Map;

import kr.co.brareza.R;
import kr.co.brareza.ui.MainActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import standin.AnalyticsServerStandIn;

/**
 * The page's bridge ("ace_and_interface" on the app's web view) gives the device model, the SDK key
 * the app configured and the session/visit stamps the SDK sends with its requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewInterfaceTest {
    /** The key TanosApplication configures the SDK with. */
    private static final String APP_KEY = "YOUR_ACE_COUNTER_KEY";
    private static final AnalyticsServerStandIn standIn = new AnalyticsServerStandIn(APP_KEY);

    /** Runs before Robolectric creates the manifest's Application, so the SDK starts against the stand-in. */
    @BeforeClass
    public static void startStandIn() throws IOException {
        standIn.start().install();
    }

    @AfterClass
    public static void stopStandIn() throws IOException {
        standIn.close();
    }

    @Test
    public void bridgeGivesDeviceKeyAndTheStampsTheSdkSends() throws Exception {
        // Set before the activity is built, so whatever the bridge reads as the model comes from
        // this value.
        ShadowBuild.setModel("SM-S921N");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The resumed screen's page view, sent once the policy (handled on the main looper) has arrived.
        for (int i = 0; i < 500 && !standIn.awaitCollect(1, 20); i++) ShadowLooper.idleMainLooper();
        assertFalse("no page view reached the stand-in", standIn.collectParams().isEmpty());
        // The newest request is used because more than one may have been collected by now, and its
        // st and vt are the ones the bridge must match.
        Map<String, String> sent = standIn.collectParams().get(standIn.collectParams().size() - 1);

        WebView webView = activity.findViewById(R.id.mIdWebView);
        // The shadow returns the object that was added under that name, and the cast fails if that
        // object is not an AceWebViewInterface.
        AceWebViewInterface bridge = (AceWebViewInterface) shadowOf(webView).getJavascriptInterface("ace_and_interface");
        assertEquals("SM-S921N", bridge.getDevice());
        assertEquals(APP_KEY, bridge.getKey());
        JSONObject ts = new JSONObject(bridge.getTS());
        assertEquals(sent.get("st"), ts.getString("st"));
        assertEquals(sent.get("vt"), ts.getString("vt"));
    }
}
