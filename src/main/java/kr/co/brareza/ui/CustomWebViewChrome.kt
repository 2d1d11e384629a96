/*
 * Connects a WebView to the host activity for features the page cannot provide alone. File inputs
 * open an image picker, and the chosen images come back to the page as file URIs. Fullscreen video
 * is shown as an overlay on the window. Script alerts and confirms appear as native dialogs, and
 * pop-up windows open as child WebViews. Subclasses supply the activity, the container and page
 * loading. The host activity must forward its results to onActivityResult so that the stored
 * chooser callback is answered and cleared.
 */
package kr.co.brareza.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.lwkandroid.imagepicker.ImagePicker
import com.lwkandroid.imagepicker.data.ImageBean
import com.lwkandroid.imagepicker.data.ImagePickType

import java.io.File

import kr.co.brareza.TanosApplication
import kr.co.brareza.ext.log
import kr.co.brareza.widget.CustomWebView

abstract class CustomWebViewChrome : WebChromeClient() {

    /**
     * Callback from onShowFileChooser, held until onActivityResult answers it once with files or
     * null and then clears it.
     */
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null
    var customView: View? = null
    var customViewCallback: CustomViewCallback? = null
    /**
     * Saved in onShowCustomView and written back in onHideCustomView.
     */
    var originalSystemUiVisibility = 0
    /**
     * Pop-up WebView made in onCreateWindow; set to null when the page closes that window.
     */
    var mWebViewPop: CustomWebView? = null

    /**
     * Implementations convert the picked images into files and pass them to result;
     * onActivityResult forwards these to the page as file URIs.
     */
    abstract fun zipUploadImage(images: ArrayList<ImageBean>, result: (ArrayList<File>) -> Unit)

    abstract fun getContainerView(): ViewGroup?

    abstract fun getContext(): Activity

    abstract fun loadUrl(url: String)

    abstract fun reload()

    /**
     * A parent-reload result loads its "url" extra, or reloads when that extra is missing or
     * empty. An image result delivers files on OK with at least one image, and null otherwise.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_PARENT_RELOAD
            && resultCode == Activity.RESULT_OK
        ) {
            val url = data?.getStringExtra("url") ?: ""
            if( url.isEmpty() ) reload() else loadUrl(url)
        } else if (requestCode == REQ_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                val results =
                    data?.getParcelableArrayListExtra<ImageBean>("ImageBeans")

                // A null list and an empty list both count as zero, so either answers the page
                // with null.
                if ((results?.size ?: 0) == 0) {
                    mUploadMessage?.onReceiveValue(null)
                    mUploadMessage = null
                } else {
                    // results is non-null here because its size was above zero.
                    zipUploadImage(results!!) { files ->
                        mUploadMessage?.onReceiveValue(files.map { file -> Uri.fromFile(file) }
                            .toTypedArray())
                        mUploadMessage = null
                    }
                }
            } else {
                // A cancelled picker still answers the callback with null, so the page's pending
                // file request ends.
                mUploadMessage?.onReceiveValue(null)
                mUploadMessage = null
            }
        }
    }

    /**
     * Multiple mode allows up to 10 images and single mode allows 1. The camera is offered, and
     * the result comes back under REQ_IMAGE.
     */
    fun openFileChooser(
        uploadMsg: ValueCallback<Array<Uri>>?, acceptType: String?,
        capture: String?, isMulti: Boolean
    ) {
        mUploadMessage = uploadMsg
        ImagePicker()
            .pickType(if (isMulti) ImagePickType.MULTI else ImagePickType.SINGLE)
            .maxNum(if (isMulti) 10 else 1)
            .cachePath(cacheFolder.absolutePath)
            .needCamera(true)
            .start(getContext(), REQ_IMAGE, "v3.5.9")
    }

    /**
     * Builds vriping_cache inside the app's external DCIM files folder and creates it on first
     * access.
     */
    val cacheFolder: File
        get() {
            val apkRoot = TanosApplication.context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.absolutePath
            val file = File("$apkRoot/vriping_cache")
            if (!file.exists()) file.mkdir()
            return file
        }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Multiple selection applies only when params exist and their mode is MODE_OPEN_MULTIPLE.
        // Returning true tells the WebView that the callback will be answered.
        openFileChooser(filePathCallback, "", "", fileChooserParams != null && FileChooserParams.MODE_OPEN_MULTIPLE == fileChooserParams.mode)
        return true
    }

    /**
     * Undoes onShowCustomView by removing the overlay, restoring the saved UI flags and forcing
     * portrait orientation.
     */
    override fun onHideCustomView() {

        // hide the custom view
        if (customView != null) {
            (getContext().getWindow().decorView as ViewGroup).removeView(customView)
            customView = null
        }

        // restore the original (non-fullscreen) system UI visibility
        getContext().window.decorView.systemUiVisibility = originalSystemUiVisibility
        // set the requested orientation back to portrait
        getContext().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // call the custom view callback's onCustomViewHidden() to free up resources
        customViewCallback?.onCustomViewHidden()
        // Cleared so that a second hide does not call the callback again.
        customViewCallback = null
    }

    override fun onShowCustomView(
        view: View?,
        viewCallback: CustomViewCallback?
    ) {

        customView = view

        // save info for later
        originalSystemUiVisibility = getContext().window.decorView.systemUiVisibility

        // Sensor orientation lets fullscreen video rotate; hiding the view locks the screen back
        // to portrait.
        getContext().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

        customViewCallback = viewCallback
        // add the custom view to the activity's decor view
        (getContext().window.decorView as ViewGroup).addView(
            customView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        // change the system UI visibility directly
        getContext().window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    // Hides the status and navigation bars in immersive mode, with a stable
                    // full-window layout.
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    /**
     * Returning true means the app shows the dialog. OK confirms, while Cancel, back or an outside
     * tap cancels, so the waiting script always gets an answer.
     */
    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        AlertDialog.Builder(getContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> result?.confirm() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> result?.cancel() }
            .setOnCancelListener { result?.cancel() }
            .create()
            .show()
        return true
    }

    /**
     * Builds a pop-up WebView that fills the container and hands it to the opener through the
     * transport message.
     */
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, userGesture: Boolean, resultMsg: Message): Boolean {
        log("create window")

        mWebViewPop = CustomWebView(view!!.context)
        mWebViewPop?.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
            }
        }
        // This client is the one the pop-up keeps. Closing removes the view from the container,
        // destroys it and drops the reference.
        mWebViewPop?.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView) {
                getContainerView()?.apply {
                    removeView(window)
                }

                window.destroy()
                mWebViewPop = null
            }
        }

        // Sends the pop-up's loads and reloads to the pop-up itself and uses the host activity as
        // its context.
        mWebViewPop?.webViewClient = object : CustomWebViewClient() {
            override fun getContext(): Activity {
                return this@CustomWebViewChrome.getContext()
            }

            override fun getWebView(): WebView? {
                return mWebViewPop
            }

            override fun loadUrl(url: String) {
                mWebViewPop?.loadUrl(url)
            }

            override fun reloadPage() {
                mWebViewPop?.reload()
            }

            override fun controlNavi(value: String) {

            }

            override fun updateTabInfo() {

            }

            override fun saveTabNotiUpdateSec(sec: Long) {
                TODO("Not yet implemented")
            }

            override fun uploadToken() {

            }

            override fun updateTitle(msg: String) {

            }

            override fun saveLocationUpdateSec(sec: Long) {

            }

            override fun requestLocate(fromRequest: Boolean?) {

            }
        }
        mWebViewPop?.let { ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).also { params -> it.layoutParams = params } }
        getContainerView()?.apply {
            addView(mWebViewPop)
        }
        (resultMsg.obj as WebView.WebViewTransport).webView = mWebViewPop
        resultMsg.sendToTarget()
        return true
    }

    /**
     * Like onJsConfirm but with only OK; dismissing the dialog cancels the result.
     */
    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        AlertDialog.Builder(getContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> result?.confirm() }
            .setOnCancelListener { result?.cancel() }
            .create()
            .show()
        return true
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
    }
}
