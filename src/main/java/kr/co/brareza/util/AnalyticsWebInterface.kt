/*
 * Exposes two methods to page JavaScript: the phone state string and a vibration, both delegated
 * to context extension functions.
 */
package kr.co.brareza.util

import android.content.Context
import android.webkit.JavascriptInterface

import kr.co.brareza.getPhoneState
import kr.co.brareza.vibrate

open class AnalyticsWebInterface(private val context: Context) {

    @JavascriptInterface
    fun getPhontState(): String = context.getPhoneState()

    @JavascriptInterface
    fun vibrate() = context.vibrate()
}
