package kr.co.brareza

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.kakao.ad.tracker.KakaoAdTracker
import kr.co.brareza.ui.PermissionIntroActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.AnalyticsServerStandIn

/** The Application from the manifest, started by Robolectric as the system would. */
@RunWith(RobolectricTestRunner::class)
class TanosApplicationTest {

    companion object {
        private const val KEY = "YOUR_ACE_COUNTER_KEY"
        private val standIn = AnalyticsServerStandIn(KEY)

        @BeforeClass @JvmStatic
        fun startStandIn() {
            standIn.start().install()
        }

        @AfterClass @JvmStatic
        fun stopStandIn() {
            standIn.close()
        }
    }

    @Test
    fun startWiresPrefsChannelsActivityStackTrackersAndSdk() {
        val app = RuntimeEnvironment.getApplication() as TanosApplication

        // Koin's preferences are the "tanos2" file
        assertSame(app.getSharedPreferences("tanos2", Context.MODE_PRIVATE), app.getKoin().rootScope.get<SharedPreferences>())

        // channels, and the sound each plays
        val nm = app.getSystemService(NotificationManager::class.java)
        // These three channels are only checked to exist. The eight below must also carry their
        // matching raw sound.
        for (id in listOf("pleasehelpapp", "default", "Locate3")) assertNotNull(id, nm.getNotificationChannel(id))
        val sounds = mapOf(
            "doitsound" to R.raw.doitsound, "pleasesound" to R.raw.pleasesound, "sorry_reject" to R.raw.sorry_reject,
            "beginssound" to R.raw.beginssound, "completesound" to R.raw.completesound, "sorry" to R.raw.sorry,
            "estimate_give" to R.raw.estimate_give, "estimate_please" to R.raw.estimate_please,
        )
        for ((id, raw) in sounds) {
            // The channel id is passed as the assertion message, so a failure names the channel.
            assertEquals(id, Uri.parse("android.resource://kr.co.brareza/$raw"), nm.getNotificationChannel(id)?.sound)
        }

        // activity stack by simple name
        val controller = Robolectric.buildActivity(PermissionIntroActivity::class.java).create()
        // Entries are keyed by the activity's simple class name, added on create and removed on
        // destroy.
        assertEquals(true, app.activityStack["PermissionIntroActivity"])
        controller.destroy()
        assertFalse(app.activityStack.containsKey("PermissionIntroActivity"))

        // AppsFlyer started (its start records the first launch), Kakao tracker initialised
        assertNotNull(app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("first_launch", null))
        assertTrue(KakaoAdTracker.isInitialized())

        // the analytics SDK configured with the app's key: its policy request carries it
        assertTrue(standIn.awaitPolicy(1, 10_000))
        // The first recorded policy request must carry the key in its CP-Request-Cid header.
        // awaitPolicy above waits up to ten seconds for it to arrive.
        assertEquals(KEY, standIn.policyHeaders()[0]["CP-Request-Cid"])
    }
}
