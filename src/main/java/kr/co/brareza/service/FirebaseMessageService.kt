/*
 * Turns each incoming push message into a system notification, but drops AppsFlyer
 * uninstall-tracking pushes without showing anything. Each field is read from the notification
 * payload first and falls back to a data key when that value is missing or empty. One cleaned
 * sound name picks both the channel (when the push names none) and the bundled raw sound to play.
 * Tapping the notification opens MainActivity with the data "url" as an extra. New tokens are
 * stored in the Koin-provided preferences under FCM_KEY and also passed to AppsFlyer.
 */
package kr.co.brareza.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import androidx.core.graphics.drawable.IconCompat
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.URL
import kr.co.brareza.R
import kr.co.brareza.TanosApplication
import kr.co.brareza.ext.log
import kr.co.brareza.ui.MainActivity
import org.koin.android.ext.android.getKoin

class FirebaseMessageService : FirebaseMessagingService() {
    /**
     * Resolved from the Koin root scope when the service is constructed; only onNewToken writes to
     * it.
     */
    val appMemory: SharedPreferences = getKoin().rootScope.get()
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // AppsFlyer uninstall-tracking pushes are silent and not shown
        if (message.data != null && message.data.containsKey("af-uinstall-tracking"))
        {
            return
        }

        for (key in message.data.keys) {
            log("$key, :" + message.data[key])
        }

        log("channelid : " + message.notification?.channelId)
        log("sound : " + message.notification?.sound)
        log("title: " + message.notification?.title)
        log("body: " + message.notification?.body)
        log("imageurl: " + message.notification?.imageUrl)

        TanosApplication.context.createChannels()

        // Payload sound, else data "sound", else "". Example: notification sound "" and data sound
        // "doitsound.mp3" give "doitsound.mp3".
        val rawSound = message.notification?.sound?.ifEmpty { null } ?: message.data["sound"] ?: ""

        // Only .wav and .mp3 are stripped: "doitsound.mp3" becomes "doitsound", but "alert.ogg"
        // stays as is, matches no case below and gets the "pleasehelpapp" channel and no custom
        // sound.
        val sound =
            if (rawSound.endsWith(".wav") || rawSound.endsWith(".mp3"))
                rawSound.substringBeforeLast(".")
            else rawSound

        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Without an explicit channel, the channel is picked from the sound name
        val channel = if (!message.notification?.channelId.isNullOrEmpty())
        {
            message.notification?.channelId
        }
        else
        {
            // Matching ignores case and yields the lowercase id, so "DoItSound" maps to
            // "doitsound". An empty sound also falls through to "pleasehelpapp".
            when {
                sound.equals("estimate_give", ignoreCase = true) -> "estimate_give"
                sound.equals("estimate_please", ignoreCase = true) -> "estimate_please"
                sound.equals("doitsound", ignoreCase = true) -> "doitsound"
                sound.equals("pleasesound", ignoreCase = true) -> "pleasesound"
                sound.equals("beginssound", ignoreCase = true) -> "beginssound"
                sound.equals("completesound", ignoreCase = true) -> "completesound"
                sound.equals("sorry", ignoreCase = true) ->  "sorry"
                sound.equals("sorry_reject", ignoreCase = true) -> "sorry_reject"
                else ->  "pleasehelpapp"
            }
        }

        // Body and title can still end up null if neither source has them. The title then falls
        // back to app_name, and the body is shown as empty.
        val body = message.notification?.body?.ifEmpty { null } ?: message.data["body"]
        val title = message.notification?.title?.ifEmpty { null } ?: message.data["title"]
        val imageUrl = message.notification?.imageUrl?.toString()?.ifEmpty { null } ?: message.data["largeIcon"]

        val url = message.data["url"]

        // Gives an id in 0..99999, e.g. 1700000012345 ms gives 12345. Messages exactly 100 s
        // apart, or in the same millisecond, get the same id, and the later one replaces the
        // earlier notification.
        val notificationId = (System.currentTimeMillis() % 100000).toInt()

        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("url", url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The id doubles as the request code, so each notification keeps its own "url" extra.
        // FLAG_UPDATE_CURRENT refreshes extras only when a request code repeats.
        val pendingIntent = PendingIntent.getActivity(
            this, notificationId, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else
            {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )

        var bitmap: Bitmap? = null
        // The download blocks the calling thread. A failed or undecodable image just leaves the
        // large icon unset.
        if (!imageUrl.isNullOrEmpty())
        {
            bitmap = getBitmapFromURL(imageUrl)
        }


        // BigTextStyle lets a long body expand beyond the one-line content text.
        val notification = NotificationCompat.Builder(this, channel ?: "")
            .setOnlyAlertOnce(false)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setSmallIcon(IconCompat.createWithResource(this, R.drawable.ic_launcher222_round))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setLargeIcon(bitmap)
            .setContentTitle(
                if(title.isNullOrEmpty())
                    resources.getString(R.string.app_name)
                else title
            )
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

            var soundRes : Int?=null

            // Leaves soundRes null for any sound name without a bundled raw resource.
            when {
                sound.equals("estimate_give", ignoreCase = true) -> soundRes = R.raw.estimate_give
                sound.equals("estimate_please", ignoreCase = true) -> soundRes = R.raw.estimate_please
                sound.equals("doitsound", ignoreCase = true) -> soundRes = R.raw.doitsound
                sound.equals("pleasesound", ignoreCase = true) -> soundRes = R.raw.pleasesound
                sound.equals("beginssound", ignoreCase = true) -> soundRes = R.raw.beginssound
                sound.equals("completesound", ignoreCase = true) -> soundRes = R.raw.completesound
                sound.equals("sorry", ignoreCase = true) -> soundRes = R.raw.sorry
                sound.equals("sorry_reject", ignoreCase = true) -> soundRes = R.raw.sorry_reject
            }

                // A custom sound replaces the default one; lights and vibration stay default
                val defaults = when (soundRes)
                {
                    null -> {
                        NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS
                    }
                    else -> {
                        notification.setSound(Uri.parse("android.resource://" +  packageName + "/" + soundRes))

                        NotificationCompat.DEFAULT_LIGHTS or  NotificationCompat.DEFAULT_VIBRATE
                    }
                }

        // Both branches keep lights and vibration; only the null branch adds the default sound.
        notification.setDefaults(defaults)

        // Posting with an id that is already showing replaces that notification.
        nm.notify(notificationId, notification.build())
    }

    /**
     * Any exception while opening or decoding the stream yields null instead of failing the
     * notification. The stream is closed either way.
     */
    fun getBitmapFromURL(strURL: String): Bitmap? {
        return runCatching {
            // decodeStream returns null for data that is not an image, which also leaves the large
            // icon unset.
            URL(strURL).openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        log("key :$token")

        // The core-ktx edit block applies the change asynchronously by default.
        appMemory.edit{
            putString(FCM_KEY, token)
        }

        // Gives AppsFlyer the token it needs to send the uninstall-tracking pushes ignored above.
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
    }
}
