/*
 * Exercises each TrackingApi call and ACSDK.send against the standIn server. The test never
 * configures the SDK itself and relies on the manifest's Application having done so, since the
 * class sets no application in @Config. Most calls go through sent, which counts the collected
 * requests, makes the call with a fresh SdkResult, waits for success and demands exactly one new
 * request, so each test reads back the query its own call produced. The server is shared across
 * the class, so positions are always taken relative to the count before a call; Koin is stopped
 * after each test.
 */
package com.cyvirio.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvirio.ace.acone.parameter.IACPairsTrackEvent;
import com.cyvirio.ace.acone.parameter.IACPairsTrackEventWithProduct;
import com.cyvirio.ace.acone.parameter.IACParamsAppearProductEvent;
import com.cyvirio.ace.acone.parameter.IACParamsBuilder;
import com.cyvirio.ace.acone.parameter.IACParamsBuyEvent;
import com.cyvirio.ace.acone.parameter.IACParamsCart;
import com.cyvirio.ace.acone.parameter.IACParamsJoinLeaveEvent;
import com.cyvirio.ace.acone.parameter.IACParamsLoginEvent;
import com.cyvirio.ace.acone.parameter.IACParamsSearchEvent;
import com.cyvirio.ace.acone.parameter.IACParamsTrackEvent;
import com.cyvirio.ace.acone.parameter.IACParamsTrackLinkEvent;
import com.cyvirio.ace.acone.parameter.IACParamsTrackTelEvent;
import com.cyvirio.ace.acone.parameter.TrackingApi;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig.ACEGender;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig.ACEMaritalStatus;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig.ACEParamsType;
import com.cyvirio.ace.common.config.ACESdkBase.ResultCode;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextKt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.AnalyticsServerStandIn;

/**
 * Each tracking call the app and its pages make, with the SDK as TanosApplication configures it
 * (the app's key), reaching the collection stand-in with the call's values as query parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {
    private static final AnalyticsServerStandIn standIn = new AnalyticsServerStandIn("YOUR_ACE_COUNTER_KEY");

    /** Before the manifest's Application is created, so the app's own configure reaches the stand-in. */
    @BeforeClass
    public static void startStandIn() throws IOException {
        standIn.start().install();
    }

    @AfterClass
    public static void stopStandIn() throws IOException {
        standIn.close();
    }

    @After
    public void stopKoin() {
        // Koin's global context is stopped after every test so none carries over into the next
        // test's fresh Application.
        GlobalContextKt.stopKoin();
    }

    /**
     * Instance fields, read anew for each test: the running test's Application, whose package name
     * prefixes the url and ref values below.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    /**
     * The second product's null option becomes an empty last field in productsText, as its
     * trailing | shows.
     */
    private static final List<ACProduct> products = Arrays.asList(
            new ACProduct("Linen shirt", "Tops", "29000", 2, "P-100", "L"),
            new ACProduct("Socks", "Goods", "3000", 1, "P-200", null));
    /** The products as the query's ll carries them: name|category|price|quantity|id|option, joined by ^. */
    private static final String productsText = "Linen shirt|Tops|29000|2|P-100|L^Socks|Goods|3000|1|P-200|";

    /** Makes one tracking call, waits for its callback's success and returns the query that reached the collector. */
    private static Map<String, String> sent(Consumer<ICallbackOfACE> call) throws Exception {
        int before = standIn.collectParams().size();
        SdkResult result = new SdkResult();
        call.accept(result);
        result.assertCompleted();
        // Exactly one more request: a call that sent nothing or sent twice fails here, and the
        // request must already be collected by the time the callback reports success.
        assertEquals(before + 1, standIn.collectParams().size());
        return standIn.collectParams().get(before);
    }

    @Test
    public void pageView() throws Exception {
        // logsource 100 is the same value the dispatch test expects for a plain
        // IACParamsTrackEvent.
        Map<String, String> q = sent(cb -> TrackingApi.trackPageView(app, "MainPage", cb));
        assertEquals("100", q.get("logsource"));
        assertEquals("site", q.get("tp"));
        assertEquals(pkg + "/MainPage", q.get("url"));
    }

    /** A device language with its own digits, such as Arabic, leaves the visit cookie's numbers in ASCII. */
    @Test
    public void visitCookieKeepsAsciiDigitsUnderAnArabicLocale() throws Exception {
        Locale device = Locale.getDefault();
        // The default locale is changed for the whole JVM, so the finally below restores it even
        // when the assertion fails, keeping later tests on the device locale.
        Locale.setDefault(new Locale("ar"));
        try {
            String vt = sent(cb -> TrackingApi.trackPageView(app, "MainPage", cb)).get("vt");
            // vt must be exactly five runs of ASCII digits joined by |; any digit from another
            // script fails the match.
            assertTrue(vt, vt.matches("[0-9]+\\|[0-9]+\\|[0-9]+\\|[0-9]+\\|[0-9]+"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void productView() throws Exception {
        // Arguments map by position: the member key to member_key, name to ct, category to pd, id
        // to pdid and price to amt.
        Map<String, String> q = sent(cb -> TrackingApi.trackProductView(app, "ProductPage", "member-1", "Linen shirt", "Tops", "P-100", "29000", cb));
        assertEquals("101", q.get("logsource"));
        assertEquals(pkg + "/ProductPage", q.get("url"));
        assertEquals("member-1", q.get("member_key"));
        assertEquals("Linen shirt", q.get("ct"));
        assertEquals("Tops", q.get("pd"));
        assertEquals("P-100", q.get("pdid"));
        assertEquals("29000", q.get("amt"));
    }

    @Test
    public void cartAddAndDelete() throws Exception {
        // 110 here and 111 below choose the cart action: 110 gives md i and 111 gives md o, the
        // same numbers the dispatch test expects as logsource for adding to and deleting from the
        // cart.
        Map<String, String> add = sent(cb -> TrackingApi.trackProducts(110, app, "member-2", products, cb));
        assertEquals("cart", add.get("tp"));
        assertEquals("i", add.get("md"));
        assertEquals("member-2", add.get("member_key"));
        assertEquals(productsText, add.get("ll"));

        // subList(1, 2) holds only Socks, so ll carries that one product with its empty option
        // field.
        Map<String, String> delete = sent(cb -> TrackingApi.trackProducts(111, app, "member-2", products.subList(1, 2), cb));
        assertEquals("cart", delete.get("tp"));
        assertEquals("o", delete.get("md"));
        assertEquals("Socks|Goods|3000|1|P-200|", delete.get("ll"));
    }

    @Test
    public void orderDoneAndCancel() throws Exception {
        // 102 records a finished order (md b) and 103 a cancelled one (md c), with the order
        // number in onum and the pay method in pay.
        Map<String, String> done = sent(cb -> TrackingApi.trackOrder(app, "OrderPage", "member-3", "card", "O-77", products, 102, cb));
        assertEquals("b", done.get("md"));
        assertEquals("member-3", done.get("member_key"));
        assertEquals("O-77", done.get("onum"));
        assertEquals("card", done.get("pay"));
        assertEquals(productsText, done.get("ll"));
        assertEquals(pkg + "/OrderPage", done.get("url"));

        Map<String, String> cancel = sent(cb -> TrackingApi.trackOrder(app, "OrderPage", "member-3", "card", "O-77", products, 103, cb));
        assertEquals("c", cancel.get("md"));
        assertEquals("O-77", cancel.get("onum"));
    }

    @Test
    public void linkClickAndTelephone() throws Exception {
        Map<String, String> link = sent(cb -> TrackingApi.trackLinkClick(app, "EventPage", "spring banner", "member-4", cb));
        assertEquals("link", link.get("tp"));
        // The space in the link name is sent as +, giving the package followed by /spring+banner,
        // while the telephone's ref is the number prefixed with tel:.
        assertEquals(pkg + "/spring+banner", link.get("ref"));
        assertEquals("member-4", link.get("member_key"));

        Map<String, String> tel = sent(cb -> TrackingApi.trackTelephone(app, "ShopPage", "member-4", "010-1234-5678", cb));
        assertEquals("tel", tel.get("tp"));
        assertEquals("tel:010-1234-5678", tel.get("ref"));
        assertEquals("member-4", tel.get("member_key"));
    }

    @Test
    public void userIdJoinAndLeave() throws Exception {
        // trackUserIdentity yields jn join and trackUserView yields jn withdraw, and both carry
        // the user in jid.
        Map<String, String> join = sent(cb -> TrackingApi.trackUserIdentity(app, "JoinPage", "user-5", cb));
        assertEquals("join", join.get("jn"));
        assertEquals("user-5", join.get("jid"));

        Map<String, String> leave = sent(cb -> TrackingApi.trackUserView(app, "LeavePage", "user-5", cb));
        assertEquals("withdraw", leave.get("jn"));
        assertEquals("user-5", leave.get("jid"));
    }

    @Test
    public void userProfile() throws Exception {
        // The age 31 arrives as the string 31, and the enum values arrive as lower-case words:
        // Woman gives woman and Married gives married.
        Map<String, String> q = sent(cb -> TrackingApi.trackUserProfile(app, "LoginPage", "user-6", 31, ACEGender.Woman, ACEMaritalStatus.Married, cb));
        assertEquals("152", q.get("logsource"));
        assertEquals("user-6", q.get("id"));
        assertEquals("31", q.get("ag"));
        assertEquals("woman", q.get("gd"));
        assertEquals("married", q.get("mr"));
    }

    @Test
    public void pairsWithAndWithoutProducts() throws Exception {
        Map<String, String> pairs = Collections.singletonMap("color", "blue");
        // A null product list gives logsource 170 and a list gives 171, with the same page url
        // either way.
        Map<String, String> plain = sent(cb -> TrackingApi.trackPairsProducts(app, "PairPage", pairs, null, cb));
        assertEquals("170", plain.get("logsource"));
        assertEquals(pkg + "/PairPage", plain.get("url"));

        Map<String, String> withProducts = sent(cb -> TrackingApi.trackPairsProducts(app, "PairPage", pairs, products, cb));
        assertEquals("171", withProducts.get("logsource"));
        assertEquals(pkg + "/PairPage", withProducts.get("url"));
    }

    @Test
    public void search() throws Exception {
        Map<String, String> q = sent(cb -> TrackingApi.trackSearch(app, "SearchPage", "linen shirt", cb));
        assertEquals("190", q.get("logsource"));
        assertEquals("linen shirt", q.get("skey"));
        assertEquals(pkg + "/SearchPage", q.get("url"));
    }

    @Test
    public void keywordAndMissingKeyword() throws Exception {
        // Only the kw entry is needed, and it is sent as an ACE_inst mclick, the same shape the
        // install referrer produces.
        Map<String, String> q = sent(cb -> TrackingApi.trackKeyword(Collections.singletonMap("kw", "spring-sale"), cb));
        assertEquals("mclick", q.get("tp"));
        assertEquals("ACE_inst", q.get("src"));
        assertEquals("spring-sale", q.get("kw"));

        SdkResult missing = new SdkResult();
        // A map without kw fails with DoNotFindKeyword.
        TrackingApi.trackKeyword(Collections.singletonMap("utm_source", "mail"), missing);
        missing.assertFailed(ResultCode.DoNotFindKeyword);
    }

    @Test
    public void jsonPayload() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("tp", "site");
        params.put("url", "kr.co.brareza/WebPage");
        params.put("udf1", "from-web");
        // The SDK reads the inner params object. The query must equal that map exactly, so no
        // parameter is added or dropped, and the url is taken as given rather than prefixed with
        // the package.
        JSONObject payload = new JSONObject().put("params", new JSONObject(params));
        Map<String, String> q = sent(cb -> TrackingApi.trackJson(payload, cb));
        assertEquals(params, q);
    }

    /** What one call sets stays on its own hit: the next hit carries neither the profile's gender nor the cart's member. */
    @Test
    public void valuesStayOnTheirOwnHit() throws Exception {
        // The profile sets gd first, and gd is then checked to be absent from the cart hit; the
        // cart's member_key, md and ll are then checked to be absent from the next page view.
        sent(cb -> TrackingApi.trackUserProfile(app, "LoginPage", "user-7", 40, ACEGender.Man, ACEMaritalStatus.Single, cb));
        Map<String, String> cart = sent(cb -> TrackingApi.trackProducts(110, app, "member-8", products, cb));
        assertEquals("member-8", cart.get("member_key"));
        assertBlank(cart.get("gd"));

        Map<String, String> page = sent(cb -> TrackingApi.trackPageView(app, "MainPage", cb));
        assertBlank(page.get("member_key"));
        assertBlank(page.get("md"));
        assertBlank(page.get("ll"));
    }

    private static void assertBlank(String value) {
        // Both null and empty pass.
        assertTrue("expected no value, got " + value, value == null || value.isEmpty());
    }

    /** ACSDK.send hands each kind of parameters to its tracking call, whose hit reaches the collector. */
    @Test
    public void sendDispatchesEachKindOfParameters() throws Exception {
        // Each line builds a proxy of one parameters interface, sends it, and checks logsource and
        // one distinguishing value; getters not named return null, as with BuyCancel's pay method.
        assertDispatched(event(IACParamsCart.class, "getType", ACEParamsType.AddInCart, "getMemberID", "member-9", "getProducts", products), "110", "md", "i");
        assertDispatched(event(IACParamsCart.class, "getType", ACEParamsType.DeleteInCart, "getMemberID", "member-9", "getProducts", products), "111", "md", "o");
        assertDispatched(event(IACParamsBuyEvent.class, "getType", ACEParamsType.BuyDone, "getOrderNumber", "O-9", "getPayMethodName", "bank", "getProducts", products), "102", "md", "b");
        assertDispatched(event(IACParamsBuyEvent.class, "getType", ACEParamsType.BuyCancel, "getOrderNumber", "O-9", "getProducts", products), "103", "md", "c");
        assertDispatched(event(IACParamsLoginEvent.class, "getType", ACEParamsType.Login, "getUserID", "user-9", "getAge", 27, "getGender", ACEGender.Man), "152", "gd", "man");
        assertDispatched(event(IACParamsJoinLeaveEvent.class, "getType", ACEParamsType.Join, "getUserID", "user-9"), "151", "jn", "join");
        assertDispatched(event(IACParamsJoinLeaveEvent.class, "getType", ACEParamsType.Leave, "getUserID", "user-9"), "150", "jn", "withdraw");
        // The pairs kinds take their url from getEventName, which event sets to EventPage.
        assertDispatched(event(IACPairsTrackEventWithProduct.class, "getPairs", Collections.singletonMap("size", "L"), "getProducts", products), "171", "url", pkg + "/EventPage");
        assertDispatched(event(IACPairsTrackEvent.class, "getPairs", Collections.singletonMap("size", "L")), "170", "url", pkg + "/EventPage");
        assertDispatched(event(IACParamsAppearProductEvent.class, "getProductID", "P-9", "getProductName", "Cap"), "101", "pdid", "P-9");
        assertDispatched(event(IACParamsTrackLinkEvent.class, "getLinkName", "footer"), "130", "ref", pkg + "/footer");
        assertDispatched(event(IACParamsTrackTelEvent.class, "getTel", "1588-0000"), "131", "ref", "tel:1588-0000");
        assertDispatched(event(IACParamsSearchEvent.class, "getKeyword", "cap"), "190", "skey", "cap");
        // With no getters named, IACParamsTrackEvent sends a plain page view for EventPage with
        // logsource 100.
        assertDispatched(event(IACParamsTrackEvent.class), "100", "url", pkg + "/EventPage");
    }

    private void assertDispatched(IACParamsBuilder params, String logSource, String key, String value) throws Exception {
        int before = standIn.collectParams().size();
        // ACSDK.send takes no callback, so the loop below polls the collected count for up to 500
        // rounds, idling the main looper between polls.
        ACSDK.send(params);
        for (int i = 0; i < 500 && !standIn.awaitCollect(before + 1, 20); i++) ShadowLooper.idleMainLooper();
        assertEquals(before + 1, standIn.collectParams().size());
        Map<String, String> q = standIn.collectParams().get(before);
        assertEquals(logSource, q.get("logsource"));
        assertEquals(value, q.get(key));
    }

    /** An anonymous parameters object of the given kind, on page "EventPage": each getter named returns the value after it, the others null. */
    private <T extends IACParamsBuilder> T event(Class<T> kind, Object... getterValues) {
        // getContext and getEventName are put in first, so a pair in getterValues can override
        // them. The pairs must alternate a String getter name with its value, or the cast or the
        // index fails.
        Map<String, Object> values = new HashMap<>();
        values.put("getContext", app);
        values.put("getEventName", "EventPage");
        for (int i = 0; i < getterValues.length; i += 2) values.put((String) getterValues[i], getterValues[i + 1]);
        // Object methods such as toString, equals and hashCode run on the values map, so the proxy
        // prints and compares as that map. Every other method returns its named value or null, and
        // a getter with a primitive return type left unnamed would throw NullPointerException on
        // that null.
        return kind.cast(Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[] {kind},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(values, args) : values.get(method.getName())));
    }
}
