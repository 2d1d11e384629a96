/*
 * Writes a debug log under tag brareza, adding the URL only when one is given.
 */
package kr.co.brareza.ext

import android.util.Log

fun log(msg: String = "", url: String = "") {
    Log.d("brareza", if (url.isEmpty()) msg else "$msg url: $url")
}
