/*
 * Opens WebViewActivity on a URL and calls its chromeClient directly, as the web view would. It
 * covers popup windows, JavaScript alert and confirm dialogs, the file chooser that starts the
 * image picker and returns JPEG copies, and fullscreen custom views. Each test then inspects the
 * view tree, the dialogs shown, the activities started and what the page's callbacks received.
 * Native graphics mode makes Bitmap and BitmapFactory handle real pixels, which the picker test
 * needs to compare image sizes.
 */
package kr.co.brareza.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebSettings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lwkandroid.imagepicker.ImagePicker
import com.lwkandroid.imagepicker.ImagePickerActivity
import com.lwkandroid.imagepicker.data.ImageBean
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomWebViewChromeTest {

    private lateinit var activity: WebViewActivity
    private val chrome get() = activity.chromeClient

    @Before
    fun open() {
        activity = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("url", "https://brareza.co.kr/"))
            .setup().get()
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun aPopupWindowIsAddedToTheContainerAndRemovedWhenItCloses() {
        val popup = openWindow(activity).webView
        assertSame(activity.chromeClient.mWebViewPop, popup)
        assertSame(activity.getRootView(), popup.parent)
        // The popup gets the same refusal of mixed content as the main web view.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, popup.settings.mixedContentMode)

        // Closing goes through the popup's own chrome client, which detaches the popup, clears
        // mWebViewPop and destroys it.
        shadowOf(popup).webChromeClient.onCloseWindow(popup)
        assertNull(popup.parent)
        assertNull(chrome.mWebViewPop)
        assertTrue(shadowOf(popup).wasDestroyCalled())
    }

    @Test
    fun alertAndConfirmDialogsConfirmOrCancelTheJsResult() {
        val confirmed = mutableListOf<JsResult>()
        // Each JsResult's receiver appends it to confirmed, so the list shows which results were
        // confirmed and in what order.
        fun jsResult() = JsResult { confirmed += it }
        fun answer(button: Int): String {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
            dialog.getButton(button).performClick()
            // Idling the main looper runs the click handling the button posted before the results
            // are read.
            shadowOf(Looper.getMainLooper()).idle()
            return message
        }
        val alert = jsResult()
        val doubt = jsResult()
        val sure = jsResult()

        // A true return means the app shows its own dialog and answers the JsResult later, from a
        // button.
        assertTrue(chrome.onJsAlert(activity.mIdWebView, "https://brareza.co.kr/", "saved", alert))
        assertEquals("saved", answer(AlertDialog.BUTTON_POSITIVE))
        assertTrue(chrome.onJsConfirm(activity.mIdWebView, "https://brareza.co.kr/", "delete?", doubt))
        assertEquals("delete?", answer(AlertDialog.BUTTON_NEGATIVE))
        assertTrue(chrome.onJsConfirm(activity.mIdWebView, "https://brareza.co.kr/", "send?", sure))
        assertEquals("send?", answer(AlertDialog.BUTTON_POSITIVE))
        // Only the positive answers, the alert and the second confirm, reached the receiver.
        assertEquals(listOf(alert, sure), confirmed)
        // Robolectric's JsResult records a cancel instead of answering the receiver.
        assertEquals(listOf(false, true, false), listOf(alert, doubt, sure).map { shadowOf(it).wasCancelled() })
    }

    /**
     * A minimal FileChooserParams in which only the mode differs between calls.
     */
    private fun chooser(mode: Int) = object : FileChooserParams() {
        override fun getMode() = mode
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /** The page's file input asks for files; returns the picker the app started and what the page receives. */
    private fun chooseFiles(mode: Int): Pair<Intent, MutableList<Array<Uri>?>> {
        val received = mutableListOf<Array<Uri>?>()
        assertTrue(chrome.onShowFileChooser(activity.mIdWebView, ValueCallback { received += it }, chooser(mode)))
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The picker is started for result with request code 1003, and receiveResult later hands
        // the answer back under that same request.
        assertEquals(1003, picker.requestCode)
        assertEquals(ImagePickerActivity::class.java.name, picker.intent.component?.className)
        return picker.intent to received
    }

    @Test
    fun theFileChooserStartsThePickerForOneOrManyImages() {
        // MODE_OPEN asks for one image, and MODE_OPEN_MULTIPLE for up to ten.
        val single = chooseFiles(FileChooserParams.MODE_OPEN).first
        assertEquals("SINGLE", single.getStringExtra(ImagePicker.EXTRA_PICK_TYPE))
        assertEquals(1, single.getIntExtra(ImagePicker.EXTRA_MAX_NUM, 0))
        val multi = chooseFiles(FileChooserParams.MODE_OPEN_MULTIPLE).first
        assertEquals("MULTI", multi.getStringExtra(ImagePicker.EXTRA_PICK_TYPE))
        assertEquals(10, multi.getIntExtra(ImagePicker.EXTRA_MAX_NUM, 0))
    }

    @Test
    fun pickedImagesReachThePageAsJpegFilesAndACancelOrEmptyPickAsNull() {
        // Two red PNGs, 120 by 80 and 64 by 64, written to the cache directory, serve as the
        // picked files.
        val pictures = listOf(120 to 80, 64 to 64).mapIndexed { i, (w, h) ->
            File(activity.cacheDir, "picked$i.png").apply {
                outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        val (picker, received) = chooseFiles(FileChooserParams.MODE_OPEN_MULTIPLE)
        // The picker's answer is a parcelable list of ImageBean under the ImageBeans key, one per
        // file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("ImageBeans", pictures.mapTo(ArrayList()) { ImageBean(it.path) }))

        // The page's callback is called exactly once, with both URIs in pick order.
        val uris = received.single()!!
        assertEquals(2, uris.size)
        // Each picked image is rewritten as a .jpg under vriping_cache in the app's external DCIM
        // directory and handed to the page as a file URI.
        val cache = File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), "vriping_cache")
        uris.zip(pictures).forEach { (uri, picture) ->
            assertEquals("file", uri.scheme)
            val file = File(uri.path!!)
            assertEquals(cache, file.parentFile)
            assertTrue(file.name.endsWith(".jpg"))
            // inJustDecodeBounds reads only the type and size. That is enough to show each copy is
            // a JPEG with its original's dimensions, 120 by 80 for the first.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            assertEquals("image/jpeg", bounds.outMimeType)
            val original = BitmapFactory.decodeFile(picture.path)
            assertEquals(original.width to original.height, bounds.outWidth to bounds.outHeight)
        }

        val (cancelled, cancelReceived) = chooseFiles(FileChooserParams.MODE_OPEN)
        // A cancelled pick, like an OK pick with an empty list below, answers the page with a
        // single null so the file input can be used again.
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        assertArrayEquals(arrayOf<Array<Uri>?>(null), cancelReceived.toTypedArray())

        val (empty, emptyReceived) = chooseFiles(FileChooserParams.MODE_OPEN)
        shadowOf(activity).receiveResult(empty, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("ImageBeans", ArrayList<ImageBean>()))
        assertArrayEquals(arrayOf<Array<Uri>?>(null), emptyReceived.toTypedArray())
    }

    @Test
    fun aFullscreenViewCoversTheWindowUntilHidden() {
        val decor = activity.window.decorView as ViewGroup
        val video = View(activity)
        var hidden = 0
        // The callback counts calls to onCustomViewHidden.
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden++ })
        // The custom view is added straight to the decor view, and the fullscreen flag is set
        // there.
        assertSame(decor, video.parent)
        assertTrue(decor.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)

        // Hiding removes the view, clears the flag and calls the callback exactly once.
        chrome.onHideCustomView()
        assertNull(video.parent)
        assertEquals(0, decor.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
        assertEquals(1, hidden)
    }
}
