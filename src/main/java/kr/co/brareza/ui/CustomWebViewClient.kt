/*
 * Abstract WebViewClient whose hooks are filled in by subclasses. Its only built-in behaviour is
 * URL loading, which it routes through a KGBillingTool tied to the subclass's activity and web
 * view.
 */
package kr.co.brareza.ui

import android.app.Activity
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

abstract class CustomWebViewClient : WebViewClient() {

    abstract fun getContext(): Activity

    abstract fun getWebView(): WebView?

    abstract fun loadUrl(url: String)

    abstract fun reloadPage()

    abstract fun controlNavi(value: String)

    abstract fun updateTabInfo()

    abstract fun saveTabNotiUpdateSec(sec: Long)

    abstract fun uploadToken()

    abstract fun updateTitle(msg: String)

    abstract fun saveLocationUpdateSec(sec: Long)

    abstract fun requestLocate(fromRequest: Boolean?)

    /**
     * The getters call back on every access, so the tool always sees the current activity and web
     * view, and the web view may be null.
     */
    private val billingTool = object : KGBillingTool() {
        override val context: Activity get() = this@CustomWebViewClient.getContext()
        override val webView: WebView? get() = this@CustomWebViewClient.getWebView()
    }

    // The web view loads the URL when KGBillingTool answers true: a web page, or another scheme after it started that app.
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        !billingTool.onOverrideUrlLoading(request?.url?.toString() ?: "")
}
