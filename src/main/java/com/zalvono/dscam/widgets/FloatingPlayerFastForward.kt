/*
 * Shows a ripple plus a fast-forward or fast-backward indicator when forward or backward is
 * called. updateRipplePos sizes and places two square ripple views from the activity's display
 * width: one overhangs the left edge and the other starts near the right. showOSDRipple then shows
 * the chosen ripple, presses its drawable and fades it out.
 */
package com.zalvono.dscam.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.WidgetFloatingPlayerFastForwardBinding
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.AnimatorParams
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.utils.getInflater

class FloatingPlayerFastForward @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle : Int = 0)
                                                    : FrameLayout(context, attrs, defStyle), TagName {

    private val binding = WidgetFloatingPlayerFastForwardBinding.inflate(getInflater(), this)

    fun forward() {
        val osdRipple = binding.fastForwardOsdRippleRight
        showOSDRipple(osdRipple)
        binding.fastForwardOsd.showFastForwardOSD()
    }

    fun backward() {
        val osdRipple = binding.fastForwardOsdRippleLeft
        showOSDRipple(osdRipple)
        binding.fastForwardOsd.showFastBackwardOSD()
    }

    private fun showOSDRipple(osdRipple : FrameLayout) {
        // Cancelling the running fade lets repeated taps restart it. A cancelled
        // ViewPropertyAnimator skips its end action, so a ripple caught mid-fade stays VISIBLE and
        // only its alpha is reset.
        osdRipple.animate().cancel()
        LogUtility.printAnimationCancelLog("$tagName#osdRipple", osdRipple)
        osdRipple.alpha = 1f
        // The pressed state is set only when the ripple was hidden, so a quick second tap does not
        // re-trigger the drawable.
        if (osdRipple.visibility == View.GONE) {
            osdRipple.visibility = View.VISIBLE
            osdRipple.background.state = intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled)
            osdRipple.background.setVisible(true, true)
        }

        // Holds full opacity for 400 ms, then fades to 0 over the next 400 ms.
        val params = AnimatorParams(400).setStartDelay(400).setAlpha(0f)
        osdRipple.animate()
                .alpha(params.alpha)
                .setDuration(params.duration)
                .setStartDelay(params.startDelay)
                .withStartAction { LogUtility.printAnimationStartLog("$tagName#osdRipple", osdRipple, params) }
                .withEndAction {
                    LogUtility.printAnimationEndLog("$tagName#osdRipple", osdRipple, params)
                    // Clearing the state and returning the view to GONE lets the next call start a
                    // fresh ripple.
                    osdRipple.background.state = intArrayOf()
                    osdRipple.background.setVisible(false, false)
                    osdRipple.visibility = View.GONE
                }
    }

    fun updateRipplePos() {
        with (binding) {
            fastForwardOsdRippleLeft.setBackgroundResource(R.drawable.ripple_effect)
            fastForwardOsdRippleRight.setBackgroundResource(R.drawable.ripple_effect)

            // calculate screen width
            val outSize = Point()
            // With a context that is not an Activity, outSize stays 0 by 0, which makes both
            // ripples zero-sized.
            val activity = context as? Activity
            activity?.windowManager?.defaultDisplay?.getSize(outSize)

            // On a 1000-pixel-wide display, rippleSize is 370 * 2 = 740. The left margin is -(740
            // - 270) = -470, so the left ripple spans -470 to 270. The right ripple starts at 730.
            val rippleSize = (outSize.x * 0.37).toInt() * 2
            val lParams = LayoutParams(rippleSize, rippleSize)
            val rParams = LayoutParams(rippleSize, rippleSize)
            lParams?.gravity = Gravity.CENTER_VERTICAL
            rParams?.gravity = Gravity.CENTER_VERTICAL
            lParams?.setMargins(-(rippleSize - outSize.x * 0.27).toInt(), 0, 0, 0)
            rParams?.setMargins((outSize.x * 0.73).toInt(), 0, 0, 0)

            fastForwardOsdRippleLeft.layoutParams = lParams
            fastForwardOsdRippleRight.layoutParams = rParams
        }
    }

}
