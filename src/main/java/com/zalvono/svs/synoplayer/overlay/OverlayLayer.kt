package com.zalvono.svs.synoplayer.overlay

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View

/**
 * The elements shown on one view, which they draw on and take touches from. Element positions are
 * ratios of the view's size.
 */
class OverlayLayer(private val view: View) {
    private val elements = ArrayList<OverlayElement>()
    private var touchTarget: OverlayElement? = null
    var onFocusListener: ((OverlayElement) -> Unit)? = null

    val context: Context get() = view.context
    val width: Float get() = view.width.toFloat()
    val height: Float get() = view.height.toFloat()

    fun invalidate() = view.invalidate()

    fun setElements(list: List<OverlayElement>) {
        elements.filter { it !in list }.forEach { it.layer = null }
        elements.clear()
        elements.addAll(list)
        list.forEach { it.layer = this }
        touchTarget = null
        invalidate()
    }

    fun removeElement(element: OverlayElement) {
        if (elements.remove(element)) {
            element.layer = null
            if (touchTarget == element) touchTarget = null
            invalidate()
        }
    }

    /**
     * An element took focus: every other element drops it.
     */
    fun onFocus(focusElement: OverlayElement) {
        elements.filter { it != focusElement.root }.forEach { it.onFocusChange(focusElement) }
        onFocusListener?.invoke(focusElement)
    }

    fun draw(canvas: Canvas) {
        elements.forEach { it.dispatchDraw(canvas) }
    }

    /**
     * A gesture goes to the element that took its first event; the last drawn element is asked
     * first.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            touchTarget = elements.asReversed().firstOrNull { it.isVisible && it.dispatchTouch(event) }
            return touchTarget != null
        }
        val target = touchTarget ?: return false
        target.onTouch(event)
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            touchTarget = null
        }
        return true
    }
}
