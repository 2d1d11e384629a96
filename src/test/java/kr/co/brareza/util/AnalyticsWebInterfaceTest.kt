/*
 * Checks the JavaScript object that a CustomWebView registers as AnalyticsWebInterface. Device
 * settings are set through Android settings and Robolectric shadows, then read back from
 * getPhontState's JSON under their Korean state names, and vibrate is checked on the default
 * vibrator.
 */
package kr.co.brareza.util

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.VibratorManager
import android.provider.Settings
import com.google.gson.JsonParser
import java.net.URLDecoder
import kr.co.brareza.TanosApplication
import kr.co.brareza.widget.CustomWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The page's "AnalyticsWebInterface" JavaScript object, as every CustomWebView exposes it. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsWebInterfaceTest {

    private val app = TanosApplication.context

    /**
     * Builds a fresh view on each call and fetches the object the shadow recorded under that name;
     * the cast fails if another type was registered.
     */
    private fun pageInterface() =
        shadowOf(CustomWebView(app)).getJavascriptInterface("AnalyticsWebInterface") as AnalyticsWebInterface

    @After
    fun stopApp() = stopKoin()

    @Test
    fun getPhontStateReportsTheDeviceStatesAsJson() {
        Settings.Global.putInt(app.contentResolver, "zen_mode", 1)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        app.getSystemService(AudioManager::class.java).apply {
            ringerMode = AudioManager.RINGER_MODE_VIBRATE
            setStreamVolume(AudioManager.STREAM_SYSTEM, 3, 0)
            setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0)
        }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // doitsound is left alone while sorry_reject is deleted, and the deleted channel must
        // still appear in the report, with enableState false.
        app.getSystemService(NotificationManager::class.java).deleteNotificationChannel("sorry_reject")

        // An array of JSON strings, each a {stateName, state} object.
        val states = JsonParser.parseString(pageInterface().getPhontState()).asJsonArray
            .map { JsonParser.parseString(it.asString).asJsonObject }
            .associate { it["stateName"].asString to it["state"].asString }

        // Only the shape of the time is checked, since it comes from the clock: a four-digit year,
        // dots, a comma with a space on each side, then hours, minutes and seconds.
        assertTrue(states.getValue("시간").matches(Regex("""\d{4}\.\d\d\.\d\d , \d\d:\d\d:\d\d""")))
        assertEquals("켜짐: 최우선순위 알림만", states["방해금지 모드"])
        assertEquals("켜짐", states["절전 모드"])
        assertEquals("3", states["시스템 볼륨"])
        assertEquals("5", states["푸시알림 볼륨"])
        assertEquals("진동모드", states["소리 모드"])
        assertEquals("허용됨", states["푸시알림 권한"])
        // The channel entry is the URL-encoded JSON array of each channel's state.
        val channels = JsonParser.parseString(URLDecoder.decode(states.getValue("푸시알림 채널상태"), "UTF-8")).asJsonArray
            .associate { it.asJsonObject["channelId"].asString to it.asJsonObject["enableState"].asBoolean }
        assertEquals(true, channels["doitsound"])
        assertEquals(false, channels["sorry_reject"])
    }

    @Test
    fun vibrateClicks() {
        val vibrator = (app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        // Checked first so that the vibration below can only come from the bridge call.
        assertFalse(shadowOf(vibrator).isVibrating)
        pageInterface().vibrate()
        assertTrue(shadowOf(vibrator).isVibrating)
        // The vibration must be the platform's predefined click effect, not a timed one.
        assertEquals(VibrationEffect.EFFECT_CLICK, shadowOf(vibrator).effectId)
    }
}
