/*
 * Shows a brief on-screen indicator for a fixed ten-second skip in one of two directions, using a
 * bound layout of three arrow images and a text label for each direction. The two public methods
 * pick the views for their direction and hand them to showHideOSD. That method makes each view
 * visible at zero alpha, fades it in, and from the end action fades it out and hides it again. The
 * arrows start ANIMATION_DELAY apart so they light up as a wave, while the text fades over a
 * longer span.
 */
package com.zalvono.dscam.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.WidgetFloatingPlayerFastForwardOsdBinding
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.AnimatorParams
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.ui.utils.getInflater

class FloatingPlayerFastForwardOSD @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr), TagName {
    companion object {
        /**
         * Stagger between arrow starts, in milliseconds: the second arrow waits 50 ms and the
         * third waits 100 ms before fading in.
         */
        private const val ANIMATION_DELAY = 50L
        /**
         * Length in milliseconds of each arrow's fade-in and of its fade-out. With the stagger,
         * the last arrow finishes fading in at 100 + 400 = 500 ms.
         */
        const val ANIMATION_DURATION = 400L
    }

    /**
     * Inflated and attached to this layout at construction, so the child views exist before
     * onFinishInflate or any show call touches them.
     */
    private val binding = WidgetFloatingPlayerFastForwardOsdBinding.inflate(getInflater(this), this, true)

    /**
     * Gives both direction labels the same text, the number 10 followed by the localized seconds
     * string. This runs once the view has been inflated from a layout file.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val text = "10 ${R.string.time_seconds.str(context)}"
        binding.osdFastBackwardText.text = text
        binding.osdFastForwardText.text = text
    }

    /**
     * Passes the ...ImgR arrow first, so its wave starts from the opposite image to
     * showFastForwardOSD, which passes ...ImgL first.
     */
    fun showFastBackwardOSD() {
        binding.apply {
            showHideOSD(osdFastBackwardImgR, osdFastBackwardImgC, osdFastBackwardImgL, osdFastBackwardText)
        }
    }

    fun showFastForwardOSD() {
        binding.apply {
            showHideOSD(osdFastForwardImgL, osdFastForwardImgC, osdFastForwardImgR, osdFastForwardText)
        }
    }

    // Fades the three arrows in one after another together with the text, then fades each out again
    private fun showHideOSD(osdFirst: ImageView, osdSecond: ImageView, osdThird: ImageView, layoutText: TextView) {
        // Resetting visibility and alpha before animating makes every call start from a fully
        // transparent arrow, whatever state an earlier run left it in.
        osdFirst.visibility = VISIBLE
        osdFirst.alpha = 0f
        AnimatorParams(ANIMATION_DURATION).setAlpha(1f).let {
            osdFirst.animate().alpha(it.alpha).setDuration(it.duration).withStartAction {
                LogUtility.printAnimationStartLog("$tagName#osdFirst", osdFirst, it)
            }.withEndAction {
                LogUtility.printAnimationEndLog("$tagName#osdFirst", osdFirst, it)
                // The fade-out is chained from the fade-in's end action, so it starts at 400 ms
                // and the first arrow is hidden again at about 800 ms.
                AnimatorParams(ANIMATION_DURATION).setAlpha(0f).let {
                    osdFirst.animate().alpha(it.alpha).setDuration(it.duration).withStartAction {
                        LogUtility.printAnimationStartLog("$tagName#osdFirst", osdFirst, it)
                    }.withEndAction {
                        LogUtility.printAnimationEndLog("$tagName#osdFirst", osdFirst, it)
                        osdFirst.visibility = INVISIBLE
                    }
                }
            }
        }

        osdSecond.visibility = VISIBLE
        osdSecond.alpha = 0f
        AnimatorParams(ANIMATION_DURATION).setAlpha(1f).setStartDelay(ANIMATION_DELAY).let {
            osdSecond.animate().alpha(it.alpha).setDuration(it.duration).setStartDelay(it.startDelay).withStartAction {
                LogUtility.printAnimationStartLog("$tagName#osdSecond", osdSecond, it)
            }.withEndAction {
                LogUtility.printAnimationEndLog("$tagName#osdSecond", osdSecond, it)
                AnimatorParams(ANIMATION_DURATION).setAlpha(0f).let {
                    osdSecond.animate().alpha(it.alpha).setDuration(it.duration).setStartDelay(it.startDelay).withStartAction {
                        LogUtility.printAnimationStartLog("$tagName#osdSecond", osdSecond, it)
                    }.withEndAction {
                        LogUtility.printAnimationEndLog("$tagName#osdSecond", osdSecond, it)
                        osdSecond.visibility = INVISIBLE
                    }
                }
            }
        }

        osdThird.visibility = VISIBLE
        osdThird.alpha = 0f
        // Twice the stagger, 100 ms, keeps the third arrow last in the wave.
        AnimatorParams(ANIMATION_DURATION).setAlpha(1f).setStartDelay(ANIMATION_DELAY * 2).let {
            osdThird.animate().alpha(it.alpha).setDuration(it.duration).setStartDelay(it.startDelay).withStartAction {
                LogUtility.printAnimationStartLog("$tagName#osdThird", osdThird, it)
            }.withEndAction {
                LogUtility.printAnimationEndLog("$tagName#osdThird", osdThird, it)
                AnimatorParams(ANIMATION_DURATION).setAlpha(0f).let {
                    osdThird.animate().alpha(it.alpha).setDuration(it.duration).setStartDelay(it.startDelay).withStartAction {
                        LogUtility.printAnimationStartLog("$tagName#osdThird", osdThird, it)
                    }.withEndAction {
                        LogUtility.printAnimationEndLog("$tagName#osdThird", osdThird, it)
                        osdThird.visibility = INVISIBLE
                    }
                }
            }
        }

        layoutText.visibility = VISIBLE
        layoutText.alpha = 0f
        // The text fades over 450 ms, the stagger plus one arrow duration, so it becomes fully
        // opaque when the second arrow does at 50 + 400 = 450 ms. Its fade-out, chained the same
        // way, ends at about 900 ms.
        AnimatorParams(ANIMATION_DURATION + ANIMATION_DELAY).setAlpha(1f).let {
            layoutText.animate().alpha(it.alpha).setDuration(it.duration).withStartAction {
                LogUtility.printAnimationStartLog("$tagName#layoutText", layoutText, it)
            }.withEndAction {
                LogUtility.printAnimationEndLog("$tagName#layoutText", layoutText, it)
                AnimatorParams(ANIMATION_DURATION + ANIMATION_DELAY).setAlpha(0f).let {
                    layoutText.animate().alpha(it.alpha).setDuration(it.duration).withStartAction {
                        LogUtility.printAnimationStartLog("$tagName#layoutText", layoutText, it)
                    }.withEndAction {
                        LogUtility.printAnimationEndLog("$tagName#layoutText", layoutText, it)
                        // INVISIBLE rather than GONE keeps the label's space in the layout, so
                        // neighbouring views do not shift when it hides.
                        layoutText.visibility = INVISIBLE
                    }
                }
            }
        }
    }
}
