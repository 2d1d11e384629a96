/*
 * Home screen built on WebViewActivity. It defaults the url extra to the home page and opens the
 * permission intro while the stored check flag is false. Web links to other hosts open in a
 * separate WebViewActivity for a result.
 */
package kr.co.brareza.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import kr.co.brareza.R
import kr.co.brareza.TanosApplication

class MainActivity : WebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the extra is already present when the superclass's
        // onCreate runs.
        if (intent.getStringExtra("url").isNullOrEmpty()) {
            intent.putExtra("url", getString(R.string.home_url))
        }
        super.onCreate(savedInstanceState)
        // This class only reads wasCheckPermission, so while the flag stays false every creation
        // starts PermissionIntroActivity again.
        if (!TanosApplication.context.getSharedPreferences("tanos2", Context.MODE_PRIVATE).getBoolean("wasCheckPermission", false)) {
            startActivity(Intent(this, PermissionIntroActivity::class.java))
        }
    }

    // A link to another site opens in WebViewActivity, which may hand a url back (REQ_PARENT_RELOAD).
    override fun interceptUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        // Non-web schemes and links on the home URL's host return false and load in this web view
        // as usual.
        if (uri.scheme != "http" && uri.scheme != "https") return false
        if (uri.host == Uri.parse(getString(R.string.home_url)).host) return false
        @Suppress("DEPRECATION")
        startActivityForResult(Intent(this, WebViewActivity::class.java).putExtra("url", url), REQ_PARENT_RELOAD)
        return true
    }
}
