package com.zalvono.dscam.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.motion.widget.MotionLayout

/**
 * This class provide interface to handle the touch event which only occur on the region.
 * You should override [isTouchOnRegion] and [setTouchOnRegion] to get and set whether is touch on the region.
 */
abstract class RegionMotionLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : MotionLayout(context, attrs, defStyle) {

    abstract fun isTouchOnRegion():Boolean
    abstract fun setTouchOnRegion(touchOnRegion: Boolean)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.action) {
            // Up/cancel clears the region flag before forwarding, so the next gesture starts
            // unflagged.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setTouchOnRegion(false)
                super.onTouchEvent(event)
            }
            else -> {
                // MotionLayout transitions run only for touches on the region. Interaction is
                // re-enabled afterwards, and an off-region event returns false so it is not
                // consumed.
                setInteractionEnabled(isTouchOnRegion())
                super.onTouchEvent(event)
                setInteractionEnabled(true)
                isTouchOnRegion()
            }
        }
    }
}
