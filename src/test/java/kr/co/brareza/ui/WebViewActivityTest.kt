/*
 * Calls the activities' web view and chrome clients directly with requests shaped like the
 * platform's, then reads Robolectric's shadows for what the web views loaded, reloaded or went
 * back to. linkTo builds a followed link's request, and openWindow plays the page's window.open,
 * returning the transport that the chrome client filled with the popup. The last test chains both
 * activities: it builds the child from the intent MainActivity started and hands the child's
 * result back, so its steps must run in that order.
 */
package kr.co.brareza.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kr.co.brareza.R
import kr.co.brareza.TanosApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the web view hands its client when the page follows a link. */
fun linkTo(url: String): WebResourceRequest = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    // A main-frame GET from a tap that is not a redirect, so the link requests in these tests
    // differ only in URL.
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** The page opens a window (window.open): the web view asks the chrome client with a transport message. */
fun openWindow(activity: WebViewActivity): WebView.WebViewTransport {
    val transport = activity.mIdWebView!!.WebViewTransport()
    // isDialog is false and isUserGesture is true; the message's obj is the transport, into which
    // the chrome client is meant to put the popup's WebView before sending the message.
    activity.chromeClient.onCreateWindow(activity.mIdWebView, false, true,
        Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
    return transport
}

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    /**
     * Koin's global context is static and outlives each test's Robolectric application, so it is
     * stopped after every test.
     */
    @After
    fun stopApp() = stopKoin()

    /**
     * setup() takes the activity through create, start and resume, so its web view exists and has
     * been given the url extra when the test begins.
     */
    private fun webViewActivity(url: String = "https://brareza.co.kr/errand") =
        Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("url", url)).setup().get()

    @Test
    fun pullToRefreshReloadsThePage() {
        val activity = webViewActivity()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.mSwiperefresh)
        // Set beforehand so the last assertion shows that the refresh handler itself turned the
        // spinner off.
        swipe.isRefreshing = true
        // The user's pull ends in the listener the activity gave the layout.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        assertEquals(1, shadowOf(activity.mIdWebView).reloadInvocations)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun backClosesThePopupElseGoesBackElseFinishes() {
        val activity = webViewActivity()
        val web = shadowOf(activity.mIdWebView)
        val popup = openWindow(activity).webView
        // History is available from the start, so the first press shows that an open popup is
        // closed ahead of going back.
        web.setCanGoBack(true)

        activity.onBackPressed()
        assertEquals("javascript:window.close();", shadowOf(popup).lastLoadedUrl)
        assertNull(activity.chromeClient.mWebViewPop)
        assertEquals(0, web.goBackInvocations)

        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)

        web.setCanGoBack(false)
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anotherSitesLinkOpensAChildWhoseClosePageReturnsItsUrlToTheParent() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Forgets whatever MainActivity started during setup, so the checks below see only the
        // activities started by the links.
        shadowOf(main).clearNextStartedActivities()
        val home = Uri.parse(main.getString(R.string.home_url))

        // Same scheme and host as home_url with only the path changed; the client lets the web
        // view load it and starts nothing.
        val sameSite = home.buildUpon().path("errand/3").build().toString()
        assertFalse(main.viewClient.shouldOverrideUrlLoading(main.mIdWebView, linkTo(sameSite)))
        assertNull(shadowOf(main).nextStartedActivity)

        val otherSite = "https://pay.example.com/order?id=7"
        assertTrue(main.viewClient.shouldOverrideUrlLoading(main.mIdWebView, linkTo(otherSite)))
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(999, started.requestCode)
        assertEquals(WebViewActivity::class.java.name, started.intent.component?.className)
        assertEquals(otherSite, started.intent.getStringExtra("url"))

        val child = Robolectric.buildActivity(WebViewActivity::class.java, started.intent).setup().get()
        assertEquals(otherSite, shadowOf(child.mIdWebView).lastLoadedUrl)
        // A page on the other site whose first path segment is the app's closeUrl, with the query
        // kept.
        val closePage = "https://pay.example.com/${TanosApplication.context.closeUrl}?id=7"
        assertTrue(child.viewClient.shouldOverrideUrlLoading(child.mIdWebView, linkTo(closePage)))
        assertTrue(child.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(child).resultCode)
        assertEquals(closePage, shadowOf(child).resultIntent.getStringExtra("url"))

        // Delivers the child's result to MainActivity as the answer to the intent it started,
        // after which MainActivity's own web view loads the returned URL.
        shadowOf(main).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        assertEquals(closePage, shadowOf(main.mIdWebView).lastLoadedUrl)
    }
}
