/*
 * A pass-through activity that resolves a Firebase Dynamic Link from the launching intent. Once
 * the activity is resumed, it starts MainActivity with the original extras, plus a "url" extra
 * when a link resolved. It then finishes itself with no transition animations.
 */
package kr.co.brareza.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import kr.co.brareza.TanosApplication

class DataActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reapplies the current requested orientation on every version except Android 8.0.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation)
        }

        var activity = this
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(getIntent())
            .addOnCompleteListener { task ->
                activity.lifecycleScope.launchWhenResumed {
                    val intent = if( (activity.application as TanosApplication).activityStack["MainActivity"] == true ) {
                        Intent(activity, MainActivity::class.java)
                    } else {
                        Intent(activity, MainActivity::class.java)
                    }

                    intent.putExtras(activity.intent)
                    // The "url" extra is added only when the lookup succeeded and returned a link.
                    if (task.isSuccessful && task.result != null) {
                        task.getResult()?.link?.let {
                            intent.putExtra("url", task.result!!.link!!.toString())
                        }
                    }
                    activity.startActivity(intent)
                    // Zero animations before and after finish keep the hand-off free of visible
                    // transitions.
                    activity.overridePendingTransition(0, 0)
                    activity.finish()
                    activity.overridePendingTransition(0, 0)
                }
            }
    }
}
