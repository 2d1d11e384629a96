/*
 * Sends URLs from a payment web page to outside apps. onOverrideUrlLoading first checks the URL
 * against a list of app-launch, market and antivirus patterns, then against any scheme other than
 * http, https or javascript. It parses each match as an intent URI and starts an activity for it.
 * When no activity can handle an ISP or card-app scheme, it blanks the WebView and shows an
 * install dialog, through alertIsp or showCardInstallAlertDialog. In that dialog, install opens a
 * market page and cancel shows a toast and finishes the Activity. Subclasses supply the Activity
 * and the optional WebView.
 */
package kr.co.brareza.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import java.net.URISyntaxException
import java.util.Hashtable

abstract class KGBillingTool {
    /**
     * Built on the first missing-ISP case and reused on every later call, so it stays bound to the
     * Activity it was first built with.
     */
    var alertIspDialog: AlertDialog? = null

    /**
     * Used to resolve and start activities, build dialogs and toasts, and finish the screen when
     * payment is cancelled.
     */
    abstract val context: Activity
    /**
     * May be null; every load through it is a null-safe call, so with no WebView the blanking and
     * the download page are skipped.
     */
    abstract val webView: WebView?

    private fun alertIsp() {
        // Only the first call builds the dialog; later calls show the same instance.
        if (alertIspDialog == null) {
            alertIspDialog =
                AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("알림").setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다.\n설치를 눌러 진행 해 주십시오.\n취소를 누르면 결제가 취소 됩니다.")
                    .setPositiveButton("설치") { dialog, which ->
                        webView?.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")
                        context.finish()
                    }.setNegativeButton("취소") { dialog, which ->
                        Toast.makeText(
                            context,
                            "(-1)결제를 취소 하셨습니다.",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Cancel ends the host Activity, so the payment screen closes along with
                        // the dialog.
                        context.finish()
                    }.create()
        }
        alertIspDialog!!.show()
    }

    /**
     * Returns false once a URL has been handed to another app or to an install dialog. Returns
     * true for http, https and javascript URLs, and true for other schemes after a successful
     * launch or an unmatched failure. The first block handles the pattern list, and the second
     * handles every remaining non-web scheme.
     */
    fun onOverrideUrlLoading(url: String): Boolean {
        try {
            // These are substring checks, so a pattern that appears anywhere, even in a query
            // parameter of an https page, sends the URL down this branch.
            if (url.startsWith("intent:") || url.contains("market://") || url.contains("vguard") || url.contains(
                    "droidxantivirus"
                ) || url.contains("v3mobile") || url.contains(".apk") || url.contains("mvaccine") || url.contains(
                    "smartwall://"
                ) || url.contains("nidlogin://") || url.contains("http://m.ahnlab.com/kr/site/download")
            ) {
                var intent: Intent? = null
                try {
                    // A non-intent URL such as a market or .apk link parses into a VIEW intent
                    // whose data is the URL itself; on a syntax error intent stays null.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    println("error : $Unit")
                }
                // Below Android 11 the intent is resolved first. From Android 11 on, package
                // visibility rules can hide installed apps from resolveActivity, so the intent is
                // started directly and ActivityNotFoundException triggers the fallback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    val resolveInfo =
                        if (context != null && context.packageManager != null) {
                            context.packageManager.resolveActivity(
                                intent!!,
                                0
                            )
                        } else null
                    // When nothing resolves, a market search is opened for the package named in
                    // the intent URI; with no package named, nothing is launched.
                    if (resolveInfo == null) {
                        val packagename = intent?.getPackage()
                        if (packagename != null) {
                            // For example, a package named x gives the query pname:x.
                            val uri = Uri.parse("market://search?q=pname:$packagename")
                            val i = Intent(Intent.ACTION_VIEW, uri)
                            if (context != null) {
                                context.startActivity(i)
                            }
                        }
                    } else {
                        // Even when an activity resolves, a new VIEW intent is built from the data
                        // string alone, so the parsed intent's component, package and extras are
                        // not passed on.
                        val uri =
                            Uri.parse(intent?.getDataString())
                        val i = Intent(Intent.ACTION_VIEW, uri)
                        if (context != null) {
                            context.startActivity(i)
                        }
                    }
                } else {
                    try {
                        if (context != null) {
                            // From Android 11 on, the parsed intent is started as is, with its
                            // package and extras.
                            context.startActivity(intent)
                        }
                    } catch (e: ActivityNotFoundException) {
                        val packagename = intent?.getPackage()
                        if (packagename != null) {
                            val uri =
                                Uri.parse("market://search?q=pname:$packagename")
                            val i = Intent(Intent.ACTION_VIEW, uri)
                            if (context != null) {
                                context.startActivity(i)
                            }
                        }
                    }
                }
                // Returned whether or not anything started, once the URL has matched the pattern
                // list.
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            println("error : $Unit")
        }
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
            val requestUri: String?
            requestUri =
                try { // 여기서 intent url 을 parsing 합니다.
                    Log.d("<INIPAYMOBILE>", "intent url : $url")
                    // For an intent: URL the data string is the wrapped data URI; for any other
                    // scheme it is the URL itself.
                    val excepIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    Log.d("<INIPAYMOBILE>", "intent getDataString : " + excepIntent.dataString)
                    Log.d("<INIPAYMOBILE>", "intent getPackage : " + excepIntent.getPackage())
                    excepIntent.dataString
                } catch (e: URISyntaxException) {
                    Log.e("<INIPAYMOBILE>", "URI syntax error : $url:" + e.message)
                    return false
                }
            // An intent: URL that carries no data gives null and is not launched.
            if (requestUri == null) {
                return false
            }
            val uri: Uri
            try { // requestUri 를 통하여 다시 인텐트를 생성 합니다.
                uri = Uri.parse(requestUri)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            val excepIntent = Intent(Intent.ACTION_VIEW, uri)
            try {
                context.startActivity(excepIntent)
            } catch (e: ActivityNotFoundException) {
                Log.e("INIPAYMOBILE", "INIPAYMOBILE, ActivityNotFoundException INPUT >> $url")
                Log.e("INIPAYMOBILE", "INIPAYMOBILE, uri.getScheme()" + excepIntent.dataString)
                // ispmobile is matched against the raw URL, while the card schemes below are
                // matched against the data string, so an intent: URL that wraps a card scheme
                // still reaches them.
                if (url.startsWith("ispmobile://")) {
                    // Replaces the page with an empty document before the dialog appears.
                    webView?.loadData("<html><body></body></html>", "text/html", "euc-kr")
                    alertIsp()
                    return false
                }
                if (excepIntent.dataString!!.startsWith("hdcardappcardansimclick://")) {
                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, 현대앱카드설치 ")
                    webView?.loadData("<html><body></body></html>", "text/html", "euc-kr")
                    // Each card-app branch passes a code that must match a key in
                    // showCardInstallAlertDialog's tables, where that key picks the app name and
                    // the market URI.
                    showCardInstallAlertDialog("HYUNDAE")
                    return false
                } else if (excepIntent.dataString!!.startsWith("shinhan-sr-ansimclick://")) {
                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, 신한카드앱설치 ")
                    webView?.loadData("<html><body></body></html>", "text/html", "euc-kr")
                    showCardInstallAlertDialog("SHINHAN")
                    return false
                } else if (excepIntent.dataString!!.startsWith("mpocket.online.ansimclick://")) {
                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, 삼성카드앱설치 ")
                    webView?.loadData("<html><body></body></html>", "text/html", "euc-kr")
                    showCardInstallAlertDialog("SAMSUNG")
                    return false
                } else if (excepIntent.dataString!!.startsWith("lottesmartpay://")) {
                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데모바일결제 설치 ")
                    webView?.loadData("<html><body></body></html>", "text/html", "euc-kr")
                    showCardInstallAlertDialog("LOTTE")
                    return false
                } else if (excepIntent.dataString!!.startsWith("lotteappcard://")) {
                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데앱카드 설치 ")
                    webView?.loadData("<html><body></body></html>", "text/html", "euc-kr")
                    showCardInstallAlertDialog("LOTTEAPPCARD")
                    return false
                } else if (excepIntent.dataString!!.startsWith("kb-acp://")) {
                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, KB카드앱설치 ")
                    webView?.loadData("<html><body></body></html>", "text/html", "euc-kr")
                    showCardInstallAlertDialog("KB")
                    return false
                } else if (excepIntent.dataString!!.startsWith("hanaansim://")) {
                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, 하나카드앱설치 ")
                    webView?.loadData("<html><body></body></html>", "text/html", "euc-kr")
                    showCardInstallAlertDialog("HANASK")
                    return false
                } else if (excepIntent.dataString!!.startsWith("droidxantivirusweb")) {
                    Log.d("<INIPAYMOBILE>", "ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: ")
                    val v3Setup = Intent(Intent.ACTION_VIEW)
                    v3Setup.data =
                        Uri.parse("market://search?q=net.nshc.droidxantivirus")
                    context.startActivity(v3Setup)
                } else if (excepIntent.dataString!!.startsWith("kakaoplus://")) {
                    val marketIntent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=com.kakao.talk"
                        )
                    )
                    context.startActivity(marketIntent)
                    return false
                } else if (url.startsWith("intent://")) {
                    Log.d("<INIPAYMOBILE>", "Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ")
                    try { // 여기서 intent url 을 parsing 합니다.
                        val excepIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        val packageName = excepIntent.getPackage()
                        Log.d("<INIPAYMOBILE>", "excepIntent getPackage : $packageName")
                        val marketIntent = Intent(
                            Intent.ACTION_VIEW
                        )
                        marketIntent.data =
                            Uri.parse("market://search?q=$packageName")
                        context.startActivity(marketIntent)
                    } catch (e1: URISyntaxException) {
                        Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : $e1")
                        // A parse error here returns true and launches nothing.
                        return true
                    }
                    return false
                }
            }
            // Reached after a successful launch, or when a failure matched none of the branches
            // above.
            return true
        }
        // Web and javascript URLs get no handling here.
        return true
    }

    /**
     * Builds two tables keyed by card code, one for the app name shown in the message and one for
     * its market URI. Each call creates and shows a new dialog, with nothing cached.
     */
    private fun showCardInstallAlertDialog(cardCode: String) {
        val dialogCardName: Hashtable<String?, String?>
        dialogCardName = Hashtable<String?, String?>()
        dialogCardName.put("HYUNDAE", "현대 앱카드")
        dialogCardName.put("SAMSUNG", "삼성 앱카드")
        dialogCardName.put("LOTTE", "롯데 앱카드")
        dialogCardName.put("SHINHAN", "신한 앱카드")
        dialogCardName.put("KB", "국민 앱카드")
        dialogCardName.put("HANASK", "하나SK 통합안심클릭")
        val installCardUri: Hashtable<String?, String?>
        installCardUri = Hashtable<String?, String?>()
        installCardUri.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard")
        installCardUri.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket")
        installCardUri.put("LOTTE", "market://details?id=com.lotte.lottesmartpay")
        installCardUri.put("LOTTEAPPCARD", "market://details?id=com.lcacApp")
        installCardUri.put("SHINHAN", "market://details?id=com.shcard.smartpay")
        installCardUri.put("KB", "market://details?id=com.kbcard.cxh.appcard")
        installCardUri.put("HANASK", "market://details?id=com.ilk.visa3d")
        // Uses the platform AlertDialog, while alertIsp uses the AppCompat one.
        android.app.AlertDialog.Builder(context)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("알림").setMessage(
                dialogCardName.get(cardCode).toString() + " 어플리케이션이 설치되어 있지 않습니다. \n" +
                    "설치를 눌러 진행 해 주십시요.\n" +
                    "취소를 누르면 결제가 취소 됩니다."
            )
            .setPositiveButton("설치") { dialog, which ->
                val uri = Uri.parse(installCardUri[cardCode] ?: "")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                Log.d("<INIPAYMOBILE>", "Call : $uri")
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        context,
                        dialogCardName.get(cardCode)
                            .toString() + "설치 url이 올바르지 않습니다",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }.setNegativeButton("취소") { dialog, which ->
                Toast.makeText(context, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show()
                context.finish()
            }.create().show()
    }
}
