/*
 * The same loading overlay as the util version, built on AppCompatDialog. The layout is inflated
 * in init, so view is set before onCreate runs. show and hide also drive the indicator.
 */
package kr.co.brareza.widget

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatDialog

import com.wang.avi.AVLoadingIndicatorView

import kr.co.brareza.R

class LoadingDialog(context: Context) : AppCompatDialog(context) {

    var view: View? = null

    init {
        view = layoutInflater.inflate(R.layout.dialog_loading, null)
        setContentView(view!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.attributes?.dimAmount = 0.3f
        // Outside taps do not dismiss the dialog. The window is transparent with a light 0.3 dim.
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        super.show()
        // The indicator is looked up inside the inflated view on every call, so it follows
        // whatever the dialog_loading layout holds.
        view?.findViewById<AVLoadingIndicatorView>(R.id.loadingView)?.show()
    }

    override fun hide() {
        super.hide()
        view?.findViewById<AVLoadingIndicatorView>(R.id.loadingView)?.hide()
    }
}
