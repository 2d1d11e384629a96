/*
 * Base screen for web content. Subclasses supply the web view, the root view, and the tab and
 * location callbacks. This class wires a chrome client and a view client that reach back through
 * those methods. Page loads show the loading dialog on start and hide it on finish. URL loads pass
 * through interceptUrl before the client's own checks, and activity results are forwarded to the
 * chrome client.
 */
package kr.co.brareza.base

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.lwkandroid.imagepicker.data.ImageBean

import java.io.File

import kr.co.brareza.R
import kr.co.brareza.ui.CustomWebViewChrome
import kr.co.brareza.ui.CustomWebViewClient
import kr.co.brareza.widget.CustomWebView
import kr.co.brareza.widget.LoadingDialog

abstract class BaseWebActivity : BaseActivity() {

    /**
     * Looked up with findViewById on every access, so it is null until a layout containing
     * R.id.mIdWebView is set.
     */
    val mIdWebView: CustomWebView?
        get() = findViewById(R.id.mIdWebView)

    abstract fun getWebView(): WebView?

    abstract fun getRootView(): ViewGroup

    abstract fun updateLocateSec()

    abstract fun updateTabInfo()

    abstract fun updateTabNotiSec()

    abstract fun requestLocate(fromRequest: Boolean?)

    /** A URL this screen handles itself instead of loading it; true when handled. */
    open fun interceptUrl(url: String): Boolean = false

    /**
     * Created on first use, at the first page start, after the activity already exists.
     */
    val loadingDialog by lazy { LoadingDialog(this) }

    val chromeClient: CustomWebViewChrome = object : CustomWebViewChrome() {
        override fun zipUploadImage(images: ArrayList<ImageBean>, result: (ArrayList<File>) -> Unit) {
            // Each image is decoded and re-encoded as a JPEG at quality 80 into cacheFolder. The
            // index in the file name keeps files distinct when the millisecond value repeats, and
            // result receives the files in the same order as the images.
            result(images.mapIndexedTo(ArrayList()) { index, image ->
                File(cacheFolder, "upload_${System.currentTimeMillis()}_$index.jpg").also { jpeg ->
                    jpeg.outputStream().use {
                        // use closes the output stream even if decoding or compressing throws.
                        BitmapFactory.decodeFile(image.imagePath).compress(Bitmap.CompressFormat.JPEG, 80, it)
                    }
                }
            })
        }

        override fun getContainerView(): ViewGroup? = getRootView()

        override fun getContext(): Activity = this@BaseWebActivity

        override fun loadUrl(url: String) {
            getWebView()?.loadUrl(url)
        }

        override fun reload() {
            getWebView()?.reload()
        }
    }

    val viewClient: CustomWebViewClient = object : CustomWebViewClient() {
        override fun getContext(): Activity = this@BaseWebActivity

        override fun getWebView(): WebView? = this@BaseWebActivity.getWebView()

        override fun loadUrl(url: String) {
            getWebView()?.loadUrl(url)
        }

        override fun reloadPage() {
            getWebView()?.reload()
        }

        override fun controlNavi(value: String) {
        }

        override fun updateTabInfo() = this@BaseWebActivity.updateTabInfo()

        // The seconds argument is not passed to updateTabNotiSec; saveLocationUpdateSec and
        // updateLocateSec below work the same way.
        override fun saveTabNotiUpdateSec(sec: Long) = updateTabNotiSec()

        override fun uploadToken() {
        }

        override fun updateTitle(msg: String) {
        }

        override fun saveLocationUpdateSec(sec: Long) = updateLocateSec()

        override fun requestLocate(fromRequest: Boolean?) = this@BaseWebActivity.requestLocate(fromRequest)

        // interceptUrl runs first. When it returns true, loading is cancelled and
        // CustomWebViewClient's billing check is skipped. A null request passes an empty string.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            interceptUrl(request?.url?.toString() ?: "") || super.shouldOverrideUrlLoading(view, request)

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            loadingDialog.show()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            loadingDialog.hide()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, reaches the chrome client after the superclass
        // has handled it.
        chromeClient.onActivityResult(requestCode, resultCode, data)
    }
}
