/*
 * Device-state helpers: Context extensions read the ringer mode, stream volumes, power-save and
 * do-not-disturb settings, and turn each into a Korean display label. getPhoneState calls these
 * helpers and adds a timestamp, the notification permission and the channel state, returning them
 * as one JSON array string. Other helpers scale animation durations by the system animator setting
 * and trigger a short haptic click, chosen by API level.
 */
package kr.co.brareza

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings

import androidx.core.app.ActivityCompat

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.text.SimpleDateFormat
import java.util.Date

const val KEY_LAT = "lat"
const val KEY_LON = "lon"

/**
 * This is read again on every access, so a change to the animator setting applies at once; it
 * defaults to 1 when the setting is absent.
 */
val durationScale: Float get() {
    return Settings.Global.getFloat(
        TanosApplication.context.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE, 1f
    )
}

// Divides the duration by the system animator duration scale.
fun calculatedDuration(duration: Long): Long {
    // Long divided by Float gives a Float; for example, 300 ms at scale 0.5 gives 600, and scale 0
    // gives infinity, which toLong turns into Long.MAX_VALUE.
    return (duration / durationScale).toLong()
}

fun Context.getRingMode(): String {
    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // Any ringer mode other than the three constants gets the fallback label.
    return when (audioManager.ringerMode) {
        AudioManager.RINGER_MODE_SILENT -> "무음모드"
        AudioManager.RINGER_MODE_VIBRATE -> "진동모드"
        AudioManager.RINGER_MODE_NORMAL -> "기본모드"
        else -> "확인불가,기타모드"
    }
}

fun Context.getNotificationVolume(): String {
    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // This is the raw stream index as text, not a percentage; its range depends on the device's
    // maximum for that stream.
    return audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION).toString()
}

fun Context.getSystemVolume(): String {
    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM).toString()
}

fun Context.isSaveBattery(): String {
    val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
    return if (powerManager.isPowerSaveMode) "켜짐" else "꺼짐"
}

fun Context.getZenMode(): String {
    // It starts as the fallback label, so a zen_mode value outside 0–3 returns it unchanged.
    var zenModeStr : String = "확인불가"
    try {
        // zen_mode values: 0 off, 1 priority only, 2 total silence, 3 alarms only
        when (Settings.Global.getInt(contentResolver, "zen_mode")) {
            0 -> {
                zenModeStr = "꺼짐"
            }
            1 -> {
                zenModeStr = "켜짐: 최우선순위 알림만"
            }
            2 -> {
                zenModeStr = "켜짐 : 모두 무음 "
            }
            3 -> {
                zenModeStr = "켜짐 : 알람만 "
            }
        }
    } catch (e: Settings.SettingNotFoundException) {
        zenModeStr = "확인불가"
        e.printStackTrace()
    }
    return zenModeStr
}

@SuppressLint("SimpleDateFormat")
fun Context.getPhoneState() : String{

    // Each entry goes through gson.toJson first, so the array holds JSON-encoded strings rather
    // than nested objects, in the fixed order below.
    var resultArray : JsonArray = JsonArray()
    val gson = Gson()

    resultArray.add(gson.toJson(PhoneState(
        stateName = "시간",
        state = SimpleDateFormat("yyyy.MM.dd , HH:mm:ss").format(Date())))
    )

    resultArray.add(gson.toJson(PhoneState(
        stateName = "방해금지 모드",
        state = getZenMode()))
    )

    resultArray.add(gson.toJson(PhoneState(
        stateName = "절전 모드",
        state = isSaveBattery()))
    )

    resultArray.add(gson.toJson(PhoneState(
        stateName = "시스템 볼륨",
        state = getSystemVolume()))
    )

    resultArray.add(gson.toJson(PhoneState(
        stateName = "푸시알림 볼륨",
        state = getNotificationVolume()))
    )

    resultArray.add(gson.toJson(PhoneState(
        stateName = "소리 모드",
        state = getRingMode()))
    )

    // This entry is left out below API 33, where getNotiPermission returns an empty string.
    getNotiPermission().takeIf { it.isNotEmpty() }?.let {
        resultArray.add(gson.toJson(PhoneState(
            stateName = "푸시알림 권한",
            state = it))
        )
    }

    resultArray.add(gson.toJson(PhoneState(
        stateName = "푸시알림 채널상태",
        state = TanosApplication.context.getChannelEnableArray()))
    )

    return resultArray.toString()
}

fun Context.getNotiPermission() : String{
    // POST_NOTIFICATIONS exists only from API 33, so earlier versions return an empty string and
    // getPhoneState skips the entry.
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED) {
            "허용됨"
        }else{
            "거절됨"
        }

    }else{
        ""

    }
}


@Suppress("DEPRECATION")
fun Context.vibrate(time: Long? = 100L) {

    // From API 31 the default vibrator comes from VibratorManager, and the time argument is not
    // used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (applicationContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager?)?.defaultVibrator?.vibrate(
            VibrationEffect.createPredefined(
                VibrationEffect.EFFECT_CLICK)
        )
    } else {
        val vibrator = applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Predefined click effects need API 29; API 26–28 use a 50 ms one-shot at amplitude 50
            // out of 255.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator?.vibrate(
                    VibrationEffect.createPredefined(
                        VibrationEffect.EFFECT_CLICK))
            } else {
                vibrator?.vibrate(
                    VibrationEffect.createOneShot(50, 50))
            }
        } else {
            // Only this pre-API 26 path uses time, and a null argument becomes 100 ms.
            vibrator?.vibrate(time ?: 100L)
        }
    }
}
