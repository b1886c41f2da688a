/*
 * Turns the raw MotionEvents of one OverlayElement into press, release, click, double-click and
 * drag callbacks. Events first pass through a GestureDetectorCompat whose listener forwards down,
 * confirmed single tap, double tap and scroll to private handlers. onTouchEvent then treats UP and
 * CANCEL itself as a release. The first scroll asks the drag-start listener, and only a true
 * answer routes later scrolls to the drag listener until release ends the drag. Exceptions from
 * detection or from any callback are logged and swallowed.
 */
package com.zalvono.svs.synoplayer.overlay

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

class OverlayGestureDetector(
    context: Context,
    val element: OverlayElement
) : TagName {

    private val gestureDetector: GestureDetectorCompat =
        GestureDetectorCompat(context, createGestureListener()).apply {
            // With long press off, a finger held still before moving still yields scroll events,
            // so drags are not lost to a long press.
            setIsLongpressEnabled(false)
        }

    var onPressListener: ((MotionEvent) -> Boolean)? = null
    var onReleaseListener: ((MotionEvent) -> Boolean)? = null

    var onClickListener: ((MotionEvent) -> Boolean)? = null
    var onDoubleClickListener: ((MotionEvent) -> Boolean)? = null
    var onDragStartListener: ((MotionEvent) -> Boolean)? = null
    var onDragListener: ((Float, Float) -> Boolean)? = null
    var onDragEndListener: (() -> Boolean)? = null

    private var isDragging = false
    private var scrollAccumulateDistance = 0f

    fun onTouchEvent(event: MotionEvent) {
        try {
            gestureDetector.onTouchEvent(event)
            // unify the up and cancel event
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // This runs after the detector, so taps and scrolls for this event are
                    // dispatched first. CANCEL counts too, so an interrupted gesture still ends
                    // the drag.
                    onRelease(event)
                }
            }
        } catch (e: Exception) {
            LogUtility.e(tagName, "Get exception when touch")
        }
    }

    private fun onPress(e: MotionEvent): Boolean {
        onPressListener?.invoke(e)
        // The listener's result is discarded, and false is always returned to the detector.
        return false
    }

    private fun onClick(e: MotionEvent): Boolean {
        // With no listener set, the click is reported as not handled.
        return onClickListener?.invoke(e) ?: false
    }

    private fun onDoubleClick(e: MotionEvent): Boolean {
        return onDoubleClickListener?.invoke(e) ?: false
    }

    /**
     * dx and dy are the detector's distance since the last scroll, previous minus current. For
     * example, a move from x=100 to x=90 gives dx=10.
     */
    private fun onScroll(start: MotionEvent?, dx: Float, dy: Float) {
        if (isDragging) {
            onDrag(dx, dy)
        }
        else if (start != null) {
            // The scroll that starts a drag delivers no delta. If the listener answers false or is
            // missing, the next scroll asks again with the same down event.
            isDragging = onDragStart(start)
        }
    }

    private fun onRelease(e: MotionEvent): Boolean {
        scrollAccumulateDistance = 0f
        if (isDragging) {
            isDragging = false
            // The drag end fires before onReleaseListener, so listeners see dragEnd and then
            // release.
            onDragEnd()
        }
        return onReleaseListener?.invoke(e) ?: false
    }

    private fun onDragStart(e: MotionEvent): Boolean {
        return onDragStartListener?.invoke(e) ?: false
    }

    private fun onDrag(dx: Float, dy: Float): Boolean {
        return onDragListener?.invoke(dx, dy) ?: false
    }

    private fun onDragEnd(): Boolean {
        return onDragEndListener?.invoke() ?: false
    }

    private fun createGestureListener(): GestureDetector.SimpleOnGestureListener {
        return object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return this@OverlayGestureDetector.onPress(e)
            }
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                return this@OverlayGestureDetector.onClick(e)
            }
            override fun onDoubleTap(e: MotionEvent): Boolean {
                return this@OverlayGestureDetector.onDoubleClick(e)
            }
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
                this@OverlayGestureDetector.onScroll(e1, dx, dy)
                // Scrolls are always reported as consumed, whatever the drag listeners return.
                return true
            }
        }
    }
}
