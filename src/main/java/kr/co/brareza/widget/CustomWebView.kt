/*
 * A WebView that configures itself when it is built. All three constructors repeat the same setup,
 * so any change must be made in each of them. The setup paints a white background, exposes two
 * JavaScript bridges, enables scripts, storage and popup windows, fixes the text zoom, tags the
 * user agent and turns on cookies. loadUrl logs each url before loading it, and the view always
 * reports itself as a text editor.
 */
package kr.co.brareza.widget

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

import com.cyvirio.ace.webview.AceWebViewInterface

import kr.co.brareza.ext.log
import kr.co.brareza.util.AnalyticsWebInterface

class CustomWebView : WebView {

    constructor(context: Context) : super(context) {
        setBackgroundColor(Color.parseColor("#ffffff"))
        // Pages reach these objects under the names AnalyticsWebInterface and ace_and_interface.
        // The first is an anonymous subclass built with the view's context.
        addJavascriptInterface(object : AnalyticsWebInterface(this.context) {}, "AnalyticsWebInterface")
        addJavascriptInterface(AceWebViewInterface(), "ace_and_interface")
        settings?.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            databaseEnabled = true
            // Fixed at 100 so the system font size setting does not rescale page text.
            textZoom = 100
            // With both settings on, window.open does not replace the current page. The new window
            // is requested from the WebChromeClient instead.
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            // The safe browsing setter exists only from API 26, so older devices skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = false
            }
            // A secure page will not load plain http subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            // Removes the "; wv" token that marks an embedded WebView and appends the
            // androidWebView marker.
            userAgentString = userAgentString.replace("; wv", "") + "; androidWebView;ver=3055192"
        }

        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookie acceptance is set for each view, so every instance needs this call.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        if ("playstore".contains("dev") || "playstore".contains("test")) {
            setWebContentsDebuggingEnabled(true)
        }
    }

    /**
     * Same setup as the one-argument constructor. This is the one that layout inflation uses.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundColor(Color.parseColor("#ffffff"))
        addJavascriptInterface(object : AnalyticsWebInterface(this.context) {}, "AnalyticsWebInterface")
        addJavascriptInterface(AceWebViewInterface(), "ace_and_interface")
        settings?.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            databaseEnabled = true
            textZoom = 100
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = false
            }
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            userAgentString = userAgentString.replace("; wv", "") + "; androidWebView;ver=3055192"
        }

        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        if ("playstore".contains("dev") || "playstore".contains("test")) {
            setWebContentsDebuggingEnabled(true)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundColor(Color.parseColor("#ffffff"))
        addJavascriptInterface(object : AnalyticsWebInterface(this.context) {}, "AnalyticsWebInterface")
        addJavascriptInterface(AceWebViewInterface(), "ace_and_interface")
        settings?.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            databaseEnabled = true
            textZoom = 100
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = false
            }
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            userAgentString = userAgentString.replace("; wv", "") + "; androidWebView;ver=3055192"
        }

        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        if ("playstore".contains("dev") || "playstore".contains("test")) {
            setWebContentsDebuggingEnabled(true)
        }
    }

    /**
     * Only this one-argument overload is logged. Loads through other overloads go straight to
     * WebView.
     */
    override fun loadUrl(url: String) {
        log(url = url)
        super.loadUrl(url)
    }

    /**
     * Returning true tells the input method framework that this view edits text, so a soft
     * keyboard can connect to it.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }
}
