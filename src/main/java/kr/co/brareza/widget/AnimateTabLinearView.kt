/*
 * Makes a tab row bob while it is visible. setVisibility resets the offset and then starts an
 * endless chain: each up leg's end action starts a down leg, and each down leg's end action starts
 * an up leg. Every leg passes a 50 ms delay and a 400 ms run through calculatedDuration. Hiding
 * cancels the running leg, which keeps its end action from firing and so ends the chain.
 */
package kr.co.brareza.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout

import kr.co.brareza.calculatedDuration
import kr.co.brareza.durationScale

class AnimateTabLinearView : LinearLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    override fun setVisibility(visibility: Int) {
        // The offset is reset first, so a view that is shown again starts from rest.
        this.translationY = 0.0f
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) startUpAnimate() else animate().cancel()
    }

    private fun startUpAnimate() {
        // When durationScale is not positive, no leg starts and the view stays still.
        if (durationScale > 0) {
            val view = this
            view.animate().run {
                // The rise is a seventh of the current height in integer division: 140 px gives
                // -20 px.
                this.translationY(-this@AnimateTabLinearView.height.div(7).toFloat())
                this.startDelay = calculatedDuration(50)
                this.duration = calculatedDuration(400)
                this.interpolator = AccelerateDecelerateInterpolator()
                withEndAction { view.startDownAnimate() }
                this.start()
            }
        }
    }

    private fun startDownAnimate() {
        if (durationScale > 0) {
            val view = this
            view.animate().run {
                this.translationY(0f)
                this.startDelay = calculatedDuration(50)
                this.duration = calculatedDuration(400)
                this.interpolator = AccelerateDecelerateInterpolator()
                withEndAction { view.startUpAnimate() }
                this.start()
            }
        }
    }
}
