/*
 * Drives FirebaseMessageService through Robolectric by passing onMessageReceived a RemoteMessage
 * built from string pairs, then reads back the single notification the NotificationManager shadow
 * holds. The tests pin down these rules. Keys prefixed gcm.n. take precedence over plain data
 * keys. A sound file name is lowercased and its extension dropped, and the result picks both the
 * channel and the raw sound. Unknown sounds fall back to the pleasehelpapp channel, and an
 * explicit channel id is kept as given. A push carrying the uninstall-tracking key posts nothing.
 * onNewToken must write the token to the tanos2 preferences.
 */
package kr.co.brareza

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import kr.co.brareza.service.FirebaseMessageService
import kr.co.brareza.ui.MainActivity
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
class FirebaseMessageServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each access follows the application Robolectric
     * created for the current test.
     */
    private val nm get() = app.getSystemService(NotificationManager::class.java)

    @After
    fun tearDown() {
        // Stopping Koin lets the next test's application start it again.
        stopKoin()
    }

    /**
     * Builds the URI a channel is expected to carry: the package's resource URI followed by the
     * raw resource's integer id.
     */
    private fun soundUri(raw: Int) = Uri.parse("android.resource://kr.co.brareza/$raw")

    /** Delivers a push as FCM would and returns what was posted (null when nothing was). */
    private fun deliver(vararg pairs: Pair<String, String>): Notification? {
        // Clearing first lets one test call deliver several times and still see only the latest
        // push's notification.
        nm.cancelAll()
        val bundle = Bundle().apply { pairs.forEach { (k, v) -> putString(k, v) } }
        Robolectric.setupService(FirebaseMessageService::class.java).onMessageReceived(RemoteMessage(bundle))
        // singleOrNull yields null both when nothing was posted and when more than one
        // notification was, so an extra post also fails the assertions.
        return shadowOf(nm).allNotifications.singleOrNull()
    }

    /** What the notification plays: from Android 8 on, its channel's sound. */
    private val Notification.playedSound get() = nm.getNotificationChannel(channelId)?.sound
    private val Notification.title get() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    private val Notification.text get() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun notificationFieldsWinAndTheSoundNamePicksChannelAndSound() {
        val url = "https://brareza.co.kr/errand/9"
        val n = deliver(
            "gcm.n.e" to "1", "gcm.n.title" to "New errand", "gcm.n.body" to "Someone asks for help",
            "gcm.n.sound2" to "DoItSound.wav",
            "title" to "data title", "body" to "data body", "sound" to "sorry", "url" to url,
        )!!

        // The gcm.n.sound2 value DoItSound.wav becomes doitsound, lowercased with its extension
        // dropped, while the data key sound with the value sorry is not used.
        assertEquals("doitsound", n.channelId)
        assertEquals(soundUri(R.raw.doitsound), n.playedSound)
        assertEquals("New errand", n.title)
        assertEquals("Someone asks for help", n.text)
        // Tapping opens MainActivity with the data url extra, so data keys still reach the intent
        // when notification fields supply the text.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals(url, tap.getStringExtra("url"))
    }

    @Test
    fun fallbacksExplicitChannelAndSilentUninstallPush() {
        val withSound = deliver("body" to "Your estimate", "sound" to "ESTIMATE_PLEASE.mp3")!!
        // With no gcm.n. keys, the data sound ESTIMATE_PLEASE.mp3 maps to estimate_please, and the
        // missing title falls back to the app name.
        assertEquals("estimate_please", withSound.channelId)
        assertEquals(soundUri(R.raw.estimate_please), withSound.playedSound)
        assertEquals(app.getString(R.string.app_name), withSound.title)
        assertEquals("Your estimate", withSound.text)

        val unknown = deliver("title" to "Hello", "sound" to "bell.wav")!!
        // bell.wav matches no channel, so the push lands on pleasehelpapp.
        assertEquals("pleasehelpapp", unknown.channelId)
        assertEquals("Hello", unknown.title)

        val ownChannel = deliver("gcm.n.e" to "1", "gcm.n.android_channel_id" to "Locate3", "gcm.n.sound" to "sorry")!!
        // An explicit android_channel_id is used as given, case included, ahead of the sound name.
        assertEquals("Locate3", ownChannel.channelId)

        // A push with af-uinstall-tracking posts nothing even though it has a title.
        assertNull(deliver("af-uinstall-tracking" to "true", "title" to "Hello"))
    }

    @Test
    fun newTokenIsStoredUnderFcmKey() {
        Robolectric.setupService(FirebaseMessageService::class.java).onNewToken("token-123")

        assertEquals("token-123", app.getSharedPreferences("tanos2", Context.MODE_PRIVATE).getString("fcm_key", null))
    }
}
