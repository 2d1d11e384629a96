/*
 * Checks two widgets inside a running WebViewActivity: the loading dialog that the web view client
 * shows from page start to page finish, and the bounce of the two tab views. Pausing the
 * Choreographer before the activity is built makes animation frames run only as the main looper's
 * clock advances, which track does 10 ms at a time.
 */
package kr.co.brareza.widget

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.wang.avi.AVLoadingIndicatorView
import java.time.Duration
import kr.co.brareza.R
import kr.co.brareza.ui.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private lateinit var activity: WebViewActivity

    @Before
    fun open() {
        ShadowChoreographer.setPaused(true) // frames follow the looper's clock
        activity = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("url", "https://brareza.co.kr/"))
            .setup().get()
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun theLoadingDialogShowsWhileAPageLoads() {
        val web = activity.mIdWebView
        activity.viewClient.onPageStarted(web, "https://brareza.co.kr/errand", null)
        assertTrue(activity.loadingDialog.isShowing)
        assertEquals(View.VISIBLE, activity.loadingDialog.findViewById<AVLoadingIndicatorView>(R.id.loadingView)!!.visibility)
        activity.viewClient.onPageFinished(web, "https://brareza.co.kr/errand")
        assertFalse(activity.loadingDialog.isShowing)
    }

    /** The tab's translationY every 10 ms for [ms] ms of the main looper's clock. */
    private fun track(view: View, ms: Int) = (0 until ms / 10).map {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        view.translationY
    }

    @Test
    fun tabsBounceWhileVisibleStopWhenHiddenAndStayStillWithAnimationsOff() {
        // The image tab rises by a fifth of its height, the row tab by a seventh, and each falls back.
        val size = 140
        // With size 140 the peaks are -28 and -20 px, negative because translationY decreases
        // upward.
        val tabs = listOf(AnimateTabView(activity) to -size / 5f, AnimateTabLinearView(activity) to -size / 7f)
        tabs.forEach { (tab, _) ->
            tab.visibility = View.INVISIBLE
            activity.getRootView().addView(tab, size, size)
        }
        // Runs pending layout and messages while the tabs are still invisible, before any tracking
        // starts.
        shadowOf(Looper.getMainLooper()).idle()

        tabs.forEach { (tab, top) ->
            tab.visibility = View.VISIBLE
            val ys = track(tab, 3000)
            // up to the top, back down to rest, and up to the top again
            val bounce = ys.dropWhile { it > top + 0.5f }.dropWhile { it < -0.5f }.dropWhile { it > top + 0.5f }
            assertTrue("${tab.javaClass.simpleName}: $ys", bounce.isNotEmpty() && ys.min() >= top - 0.5f)

            tab.visibility = View.GONE
            // Every sample in the next second, the first taken 10 ms after hiding, must be exactly
            // 0.
            assertEquals(listOf(0f), track(tab, 1000).distinct())
        }

        // The developer option "Animator duration scale: off", as the system applies it.
        Settings.Global.putFloat(activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // Both are set: the setting is what code can read, while running animators use the
        // ValueAnimator scale.
        ValueAnimator.setDurationScale(0f)
        tabs.forEach { (tab, _) ->
            tab.visibility = View.VISIBLE
            assertEquals(listOf(0f), track(tab, 1000).distinct())
        }
    }
}
