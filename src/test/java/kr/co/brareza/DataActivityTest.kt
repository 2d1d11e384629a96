/*
 * Checks that DataActivity, started with or without Firebase Dynamic Link data, finishes and
 * starts MainActivity with the link as a url extra and its own extras copied over. Each test
 * registers FirebaseInitProvider first and stops Koin afterwards. forwardedIntent builds the
 * activity, lets the main looper run its queued work and returns the next started intent, which
 * the tests then inspect.
 */
package kr.co.brareza

import android.content.Intent
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import com.google.firebase.provider.FirebaseInitProvider
import kr.co.brareza.ui.DataActivity
import kr.co.brareza.ui.MainActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DataActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The host's part: the manifest's FirebaseInitProvider, which Robolectric does not run. */
    @Before
    fun initFirebase() {
        // Repeated before every test, because each test runs on a new Application.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "kr.co.brareza.firebaseinitprovider")
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Builds DataActivity to resumed and returns the intent it hands on once the link task has completed. */
    private fun forwardedIntent(intent: Intent): Intent {
        val activity = Robolectric.buildActivity(DataActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper() // the task's listener and launchWhenResumed run on the main looper
        // Finishing shows that DataActivity only hands on and does not stay on screen, and reading
        // nextStartedActivity after the looper idles ensures the forward has already happened.
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun dynamicLinkAndExtrasReachMainActivity() {
        val link = "https://brareza.co.kr/errand/7"
        // The intent starts with a campaign extra; the link goes in as DynamicLinkData's second
        // argument, with the other fields null or zero because only the link is checked.
        val intent = Intent(app, DataActivity::class.java).putExtra("campaign", "spring")
        // what Play services hands over with a dynamic link
        SafeParcelableSerializer.serializeToIntentExtra(DynamicLinkData(null, link, 0, 0L, null, null), intent,
            "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")

        val forwarded = forwardedIntent(intent)

        assertEquals(MainActivity::class.java.name, forwarded.component?.className)
        assertEquals(link, forwarded.getStringExtra("url"))
        assertEquals("spring", forwarded.getStringExtra("campaign"))
    }

    @Test
    fun withoutLinkMainActivityGetsTheExtrasOnly() {
        val forwarded = forwardedIntent(Intent(app, DataActivity::class.java).putExtra("campaign", "spring"))

        assertEquals(MainActivity::class.java.name, forwarded.component?.className)
        assertEquals("spring", forwarded.getStringExtra("campaign"))
        // Without link data the url extra is left out entirely rather than set to an empty or null
        // value.
        assertFalse(forwarded.hasExtra("url"))
    }
}
