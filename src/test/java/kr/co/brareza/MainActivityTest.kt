/*
 * Starts MainActivity under Robolectric and checks which page its web view loads and whether it
 * goes on to the permission introduction. On a first run the url extra is loaded and
 * PermissionIntroActivity is started. Once the wasCheckPermission flag is set in the tanos2
 * preferences, the home_url resource is loaded and nothing further starts.
 */
package kr.co.brareza

import android.content.Context
import android.content.Intent
import android.webkit.WebSettings
import kr.co.brareza.ui.MainActivity
import kr.co.brareza.ui.PermissionIntroActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun firstRunLoadsUrlExtraAndStartsPermissionIntro() {
        val url = "https://brareza.co.kr/errand/42"
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("url", url)).setup().get()

        assertEquals(url, shadowOf(activity.mIdWebView).lastLoadedUrl)
        // The web view must refuse HTTP content inside HTTPS pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.mIdWebView!!.settings.mixedContentMode)
        assertEquals(PermissionIntroActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun laterRunLoadsHomePageAndStartsNothing() {
        // commit rather than apply writes the flag synchronously, before the activity is built and
        // reads it.
        app.getSharedPreferences("tanos2", Context.MODE_PRIVATE).edit().putBoolean("wasCheckPermission", true).commit()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(app.getString(R.string.home_url), shadowOf(activity.mIdWebView).lastLoadedUrl)
        // nextStartedActivity is null when no activity was started at all.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
