/*
 * Application subclass that sets up process-wide services once at startup and holds state that
 * other parts of the app read. onCreate runs a fixed sequence: it publishes the instance through
 * the companion, starts Koin, applies preferences, tracks created activities, binds a Custom Tabs
 * service, registers notification channels and configures three tracking SDKs. The Custom Tabs
 * client and session arrive later through an asynchronous callback, so they stay null until that
 * callback fires. Channel state can be read back as a URL-encoded JSON array through
 * getChannelEnableArray.
 */
package kr.co.brareza

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.cyvirio.ace.ACSDK
import com.cyvirio.ace.AceConfiguration
import com.appsflyer.AppsFlyerLib
import com.google.gson.Gson
import com.kakao.ad.tracker.KakaoAdTracker
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.properties.Delegates
import kr.co.brareza.ext.log
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class TanosApplication : Application() {

    /**
     * Registered with the process lifecycle in onCreate, so it is notified of app-wide lifecycle
     * changes for as long as the process lives.
     */
    val lifeObserver = ProcessLifecycleObserver()
    /**
     * Stays null until the Custom Tabs service connects, and also if binding never succeeds, so
     * readers must handle null.
     */
    var client: CustomTabsClient? = null
    /**
     * Created together with client in the connection callback; null before that or when the client
     * could not create a session.
     */
    var session: CustomTabsSession? = null

    /**
     * Binding is asynchronous: this method returns at once, and the fields are filled only when
     * onCustomTabsServiceConnected runs. If the package com.android.chrome is not installed, the
     * bind fails and client and session stay null.
     */
    private fun warmChromeTab() {
        val pkgName = "com.android.chrome"
        CustomTabsClient.bindCustomTabsService(
            this,
            pkgName,
            object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(
                    name: ComponentName,
                    client: CustomTabsClient
                ) {
                    // The client is stored first because the warmup and newSession calls that
                    // follow read it back through the field.
                    this@TanosApplication.client = client
                    // warmup is called with a flags value of 0, which asks the browser to preload
                    // its process ahead of the first tab launch.
                    this@TanosApplication.client?.warmup(0)
                    // The callback object overrides nothing, so navigation events reported on this
                    // session are ignored.
                    this@TanosApplication.session =
                        this@TanosApplication.client?.newSession(object :
                            CustomTabsCallback() {})
                }

                // Disconnection leaves client and session unchanged, so they can still point at a
                // dead connection afterwards.
                override fun onServiceDisconnected(name: ComponentName) {}
            })
    }

    var closeUrl = "openErrand"

    /**
     * The order matters here. The companion context is set first so later code can reach the app.
     * initKoin must run before initAppConfig, because initAppConfig resolves SharedPreferences
     * from Koin's root scope and would fail if Koin had not started. The channels are created at
     * startup so they exist before any notification is posted.
     */
    override fun onCreate() {
        super.onCreate()
        context = this
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifeObserver)
        initKoin()
        initAppConfig()
        listenActivity()
        warmChromeTab()
        createChannels()
        initAppsFly()
        initCyviRio()
        initKakaoTracker()
    }

    private fun initKakaoTracker() {
        // The isInitialized check keeps a second call from running init again.
        if (!KakaoAdTracker.isInitialized()) {
            // KakaoAdTracker 초기화
            KakaoAdTracker.init(applicationContext, getString(R.string.kakao_ad_track_id))
        }
    }

    private fun initCyviRio() {
        // The configuration is built with debug output off and a fixed key, then handed to ACSDK
        // once per process start.
        ACSDK.configure(
            AceConfiguration
                .AceConfigurationBuilderForOne(this)
                .setDebug(false)
                .setKey("YOUR_ACE_COUNTER_KEY")
                .build()
        )
    }

    private fun initAppsFly() {
        // init is given a dev key and a null conversion listener, so no attribution callbacks are
        // received; start then begins tracking for this application.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this)
        AppsFlyerLib.getInstance().start(this);
        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    /**
     * Checks whether a notification on the given channel would be shown. On API 26 and up, it
     * returns false when the app's notifications are off, when channelId is null or empty, when
     * the channel does not exist, or when the user set the channel's importance to NONE. For
     * example, with app notifications on and "sorry" set to NONE, the result is false. Below API
     * 26 the channelId is ignored and only the app-level switch is returned.
     */
    private fun areNotificationsEnabled(context: Context, channelId: String?): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled()
            return if (!areNotificationsEnabled || channelId.isNullOrEmpty()) {
                false
            } else {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = notificationManager.getNotificationChannel(channelId)
                channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE
            }
        } else {
            return notificationManagerCompat.areNotificationsEnabled()
        }
    }

    /**
     * Builds one ChannelData entry per add call and returns the list as URL-encoded JSON. The
     * first five labels differ from the channel ids they query; for example, "Please2" reports the
     * state of "pleasehelpapp". The list keeps every entry, so labels such as "sorry" appear twice
     * in the output.
     */
    fun getChannelEnableArray(): String {
        val channelArray = arrayListOf<ChannelData>()
        channelArray.add(ChannelData("Please2", areNotificationsEnabled(this, "pleasehelpapp")))
        channelArray.add(
            ChannelData(
                "Pleasedoitsound2",
                areNotificationsEnabled(this, "doitsound")
            )
        )
        channelArray.add(
            ChannelData(
                "Pleasepleasesound2",
                areNotificationsEnabled(this, "pleasesound")
            )
        )
        channelArray.add(
            ChannelData(
                "Pleasebeginssound2",
                areNotificationsEnabled(this, "beginssound")
            )
        )
        channelArray.add(
            ChannelData(
                "Pleasecompletesound2",
                areNotificationsEnabled(this, "completesound")
            )
        )
        channelArray.add(
            ChannelData(
                "sorry",
                areNotificationsEnabled(this, "sorry")
            )
        )
        channelArray.add(
            ChannelData(
                "sorry_reject", areNotificationsEnabled(this, "sorry_reject")
            )
        )
        channelArray.add(
            ChannelData(
                "pleasehelpapp", areNotificationsEnabled(this, "pleasehelpapp")
            )
        )
        channelArray.add(
            ChannelData(
                "doitsound",
                areNotificationsEnabled(this, "doitsound")
            )
        )
        channelArray.add(ChannelData("estimate_give", areNotificationsEnabled(this, "estimate_give")))
        channelArray.add(ChannelData("estimate_please", areNotificationsEnabled(this, "estimate_please")))
        channelArray.add(ChannelData("pleasesound", areNotificationsEnabled(this, "pleasesound")))
        channelArray.add(ChannelData("beginssound", areNotificationsEnabled(this, "beginssound")))
        channelArray.add(ChannelData("completesound", areNotificationsEnabled(this, "completesound")))
        channelArray.add(ChannelData("sorry", areNotificationsEnabled(this, "sorry")))

        // Gson serialises each ChannelData as an object keyed by its property names, so one entry
        // becomes [{"channelId":"sorry","enableState":true}].
        val json = Gson().toJson(channelArray).toString()
        // Java always supports UTF-8, so the first branch is the one taken. There, [{" encodes to
        // %5B%7B%22, : to %3A and , to %2C. The second branch uses the one-argument encode, which
        // relies on the platform default charset.
        return if(Charset.isSupported("UTF-8")){
            URLEncoder.encode(json ?: "", "UTF-8")
        } else {
            URLEncoder.encode(json ?: "")
        }
    }
    /**
     * Gson reads these property names as the JSON keys, so renaming either one changes the output
     * format.
     */
    data class ChannelData(val channelId: String, val enableState: Boolean)

    //Android 8.0 부터는 알림을 사용하기 위해서는 channel을 생성해야 한다.
    fun createChannels() {
        /**
         * Channels exist only from API 26, so older devices skip this whole method; there,
         * notifications do not depend on these ids.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // HIGH is used for every channel except "Locate3", which is created at DEFAULT with
            // vibration off.
            val importance = NotificationManager.IMPORTANCE_HIGH

            val importanceDefault = NotificationManager.IMPORTANCE_DEFAULT

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Each channel uses its id as its user-visible name. Calling createNotificationChannel
            // again with an id that already exists does not replace that channel's sound or
            // vibration, so these settings only apply the first time a channel is created.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "pleasehelpapp",
                    "pleasehelpapp",
                    importance
                ).apply { enableVibration(true) }
            )
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "default",
                    "default",
                    importance
                ).apply { enableVibration(true) }
            )
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "Locate3",
                    "Locate3",
                    importanceDefault
                ).apply { enableVibration(false) }
            )

            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "doitsound",
                    "doitsound",
                    importance
                ).apply {
                    // The android.resource scheme with the package name and a numeric raw resource
                    // id points to the sound file bundled in the app. The SONIFICATION and
                    // NOTIFICATION attributes make it play through the notification audio stream.
                    setSound(
                        Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.doitsound),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    // Vibration is enabled on every channel that has a custom sound.
                    enableVibration(true)
                }
            )
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "pleasesound",
                    "pleasesound",
                    importance
                ).apply {
                    setSound(
                        Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.pleasesound),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                }
            )
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "sorry_reject",
                    "sorry_reject",
                    importance
                ).apply {
                    setSound(
                        Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.sorry_reject),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                }
            )
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "beginssound",
                    "beginssound",
                    importance
                ).apply {
                    setSound(
                        Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.beginssound),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                }
            )
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "completesound",
                    "completesound",
                    importance
                ).apply {
                    setSound(
                        Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.completesound),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                }
            )
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "sorry",
                    "sorry",
                    importance
                ).apply {
                    setSound(
                        Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.sorry),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                }
            )
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "estimate_give",
                    "estimate_give",
                    importance
                ).apply {
                    setSound(
                        Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.estimate_give),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                }
            )
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "estimate_please",
                    "estimate_please",
                    importance
                ).apply {
                    setSound(
                        Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.estimate_please),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                }
            )
            // 기존 갱신
            notificationManager.getNotificationChannel("doitsound")?.apply {
                setSound(
                    Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.doitsound),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
            }
            notificationManager.getNotificationChannel("pleasesound")?.apply {
                setSound(
                    Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.pleasesound),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
            }
            notificationManager.getNotificationChannel("sorry_reject")?.apply {
                setSound(
                    Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.sorry_reject),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
            }
            notificationManager.getNotificationChannel("beginssound")?.apply {
                setSound(
                    Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.beginssound),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
            }
            notificationManager.getNotificationChannel("completesound")?.apply {
                setSound(
                    Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.completesound),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
            }
            notificationManager.getNotificationChannel("sorry")?.apply {
                setSound(
                    Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.sorry),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
            }
            notificationManager.getNotificationChannel("estimate_give")?.apply {
                setSound(
                    Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.estimate_give),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
            }
            notificationManager.getNotificationChannel("estimate_please")?.apply {
                setSound(
                    Uri.parse("android.resource://" + this@TanosApplication.packageName + "/" + R.raw.estimate_please),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
            }
        }

    }

    /**
     * A null changedKey skips the write. Any non-null key, including the default empty string, is
     * stored with changedValue, and apply writes it to disk asynchronously. showCurMode runs in
     * every case.
     */
    fun initAppConfig(changedKey: String? = "", changedValue: String? = "") {
        // Throws if Koin has not been started or no SharedPreferences definition has been
        // registered, which is why onCreate calls initKoin first.
        val pref = getKoin().rootScope.get<SharedPreferences>()
        changedKey?.let {
            pref.edit().putString(changedKey, changedValue).apply()
        }
        showCurMode()
    }

    // simple names of the activities created so far
    val activityStack by lazy { hashMapOf<String, Boolean>() }

    /**
     * Only the created and destroyed callbacks do any work, keeping activityStack in step with the
     * activities that are alive. The other callbacks are empty.
     */
    private fun listenActivity() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(activity: Activity) {
                // Entries are keyed by simple class name, so two live instances of the same
                // activity share one key. Destroying either instance removes the key.
                activityStack.remove(activity.javaClass.simpleName)

            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                log("onActivityCreated")
                // Each new activity marks its class name true. A second instance of the same class
                // overwrites the entry instead of adding one.
                activityStack.put(activity.javaClass.simpleName, true)
                showCurMode()
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }
        })
    }

    private fun initKoin() {
        // Starts the global Koin container for this process. preferenceModule is the only module
        // loaded here, and androidFileProperties reads the default properties file from the app's
        // assets.
        startKoin {
            // use the Android logger
            androidLogger()
            // use this application as the Android context
            androidContext(this@TanosApplication)
            // load properties from the properties file
            androidFileProperties()
            modules(preferenceModule)
        }

    }

    private fun showCurMode() {}

    companion object {
        /**
         * Set in onCreate, before any other initialisation. Reading it earlier throws
         * IllegalStateException because of the notNull delegate, and only this class can assign
         * it.
         */
        var context: TanosApplication by Delegates.notNull()
            private set
    }
}
