/*
 * Shows one web page in a full-screen activity. onCreate loads the url from the intent,
 * pull-to-refresh reloads it, and the back key first closes a popup window, then walks back
 * through the page history, then leaves. A page whose url contains the app's close url ends the
 * screen and returns that url to the caller. The location and tab hooks that BaseWebActivity
 * requires do nothing on this screen.
 */
package kr.co.brareza.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kr.co.brareza.R
import kr.co.brareza.TanosApplication
import kr.co.brareza.base.BaseWebActivity

open class WebViewActivity : BaseWebActivity() {

    override fun getWebView(): WebView? {
        return mIdWebView
    }

    override fun getRootView(): ViewGroup {
        return findViewById<ViewGroup>(R.id.mRootLayout)
    }

    override fun updateLocateSec() {
    }

    override fun updateTabInfo() {
    }

    override fun updateTabNotiSec() {
    }

    override fun requestLocate(fromRequest: Boolean?) {
    }

    // The page that closes this screen hands its url back to the parent (REQ_PARENT_RELOAD).
    override fun interceptUrl(url: String): Boolean {
        // Any url that contains closeUrl counts, so one with extra query parameters also closes
        // the screen. Other urls return false and nothing else happens.
        if (!url.contains(TanosApplication.context.closeUrl)) return false
        setResult(Activity.RESULT_OK, Intent().putExtra("url", url))
        finish()
        return true
    }

    override fun onBackPressed() {
        // Popups come first, so back never navigates the page behind an open popup window.
        if (chromeClient.mWebViewPop != null) {
            chromeClient.mWebViewPop?.loadUrl("javascript:window.close();")
            chromeClient.mWebViewPop = null
        } else {
            if (mIdWebView?.canGoBack() == true) {
                mIdWebView?.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the view lookups below.
        setContentView(R.layout.activity_webview)
        findViewById<SwipeRefreshLayout>(R.id.mSwiperefresh)?.apply {
            setOnRefreshListener {
                mIdWebView?.reload()
                // The spinner is cleared right away and does not wait for the reload to finish.
                this@WebViewActivity.findViewById<SwipeRefreshLayout>(R.id.mSwiperefresh)?.isRefreshing = false
            }
        }
        mIdWebView?.apply {
            webChromeClient = chromeClient
            webViewClient = viewClient
            // A missing "url" extra loads an empty string.
            loadUrl(intent?.getStringExtra("url") ?: "")
        }
    }

}
