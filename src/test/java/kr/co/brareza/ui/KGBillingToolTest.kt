/*
 * Feeds payment-page links to WebViewActivity's viewClient.shouldOverrideUrlLoading and checks
 * where each one goes. Intent links open their app, or the market search for the app's package
 * when it is absent. Market links open as ACTION_VIEW. Card and ISP schemes with no app installed
 * raise a dialog offering the install, while http and https stay in the web view. Activity
 * checking is on, so starting something no installed app matches fails as on a device. install
 * gives the package-manager shadow the apps each case needs.
 */
package kr.co.brareza.ui

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.TextView
import kr.co.brareza.TanosApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The payment pages' links, as the web view hands them to the activity's client. */
@RunWith(RobolectricTestRunner::class)
class KGBillingToolTest {

    private lateinit var activity: WebViewActivity

    /** An app on this device that opens links of the given scheme. */
    private fun install(packageName: String, scheme: String) {
        // The activity name is derived from the package, for example com.example.store.Main.
        val component = ComponentName(packageName, "$packageName.Main")
        shadowOf(TanosApplication.context.packageManager).apply {
            addActivityIfNotPresent(component)
            // VIEW with the DEFAULT and BROWSABLE categories plus the scheme is what a link intent
            // of that scheme resolves against.
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme(scheme)
            })
        }
    }

    @Before
    fun open() {
        shadowOf(TanosApplication.context).checkActivities(true) // starting an app that is not installed fails
        install("com.example.store", "market") // an app store
        activity = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("url", "https://pay.example.com/order"))
            .setup().get()
    }

    @After
    fun stopApp() = stopKoin()

    /**
     * true from the client means the app handled the link itself, and false lets the web view load
     * it.
     */
    private fun follow(url: String) = activity.viewClient.shouldOverrideUrlLoading(activity.mIdWebView, linkTo(url))

    /**
     * Each call removes one started intent, so an intent from an earlier link is not seen again.
     */
    private fun nextStarted() = shadowOf(activity).nextStartedActivity

    @Test
    fun intentAndMarketLinksStartTheirApps() {
        val bankPay = "intent://pay?tid=7#Intent;scheme=kftc-bankpay;package=com.kftc.bankpay.android;end"
        assertTrue(follow(bankPay))
        // With the app absent, the link's package becomes a market search query by pname.
        assertEquals("market://search?q=pname:com.kftc.bankpay.android", nextStarted().dataString)

        install("com.kftc.bankpay.android", "kftc-bankpay")
        assertTrue(follow(bankPay))
        nextStarted().let {
            assertEquals("kftc-bankpay://pay?tid=7", it.dataString)
            assertEquals("com.kftc.bankpay.android", it.`package`)
        }

        assertTrue(follow("market://details?id=com.kbcard.cxh.appcard"))
        nextStarted().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("market://details?id=com.kbcard.cxh.appcard", it.dataString)
        }
    }

    @Test
    fun aMissingCardAppOffersItsInstall() {
        // The link is still reported as handled although nothing starts, because the dialog waits
        // for the user.
        assertTrue(follow("hdcardappcardansimclick://appcard?acctid=7"))
        assertNull(nextStarted())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.contains("현대 앱카드"))
        // Accepting starts the card app's market details page. Idling runs the posted click
        // handling first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.hyundaicard.appcard", nextStarted().dataString)
    }

    @Test
    fun aMissingIspAppOffersItsInstallAndCancelEndsThePayment() {
        assertTrue(follow("ispmobile://TID=7"))
        // This dialog is an androidx AlertDialog, unlike the framework one in the card case, so it
        // is fetched through ShadowDialog.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("ISP"))
        // Declining the install finishes the activity, which ends the payment.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webPagesStayInTheWebView() {
        // Both plain web schemes are left to the web view, with nothing started and the activity
        // still open.
        assertFalse(follow("https://pay.example.com/step2"))
        assertFalse(follow("http://pay.example.com/step3"))
        assertNull(nextStarted())
        assertFalse(activity.isFinishing)
    }
}
