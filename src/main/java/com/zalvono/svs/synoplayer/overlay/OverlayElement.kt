/*
 * Base for drawable, touchable elements placed on an OverlayLayer and linked into a tree through
 * parent. Drawing enters through dispatchDraw, which calls onDraw only while the element is
 * visible. Touch enters through dispatchTouch, which hands events to a lazily built
 * OverlayGestureDetector. The detector's callbacks route to the press, release, click and
 * double-click hooks, and for MovableOverlayElement to the drag hooks. Focus changes run onFocus
 * or onCancelFocus and then redraw, and onFocus climbs the parent links until the root reports to
 * the layer. context, and so the first touch, needs layer to be set.
 */
package com.zalvono.svs.synoplayer.overlay

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.Common

abstract class OverlayElement : TagName, Cloneable {
    open val touchBuffer: Int = Common.dpToPixel(12f)
    open var isFocusable = false
    var parent: OverlayElement? = null
    open var isVisible = true
        set(value) {
            field = value
            // Every assignment asks for a redraw, even one that keeps the same value, and refresh
            // does nothing while no layer is attached.
            refresh()
        }
    open var isFocus = false
        set(value) {
            // The guard stops OverlayGroup.onFocus, which focuses its children, and a child's
            // onFocus, which focuses its parent, from calling each other without end.
            if (field == value) {
                return
            }
            field = value
            if (value) {
                onFocus(this)
            } else {
                onCancelFocus()
            }
            refresh()
        }
    open var layer: OverlayLayer? = null
        set(value) {
            field = value
            // Attaching to a layer replays the current focus state, so a focused root reports
            // itself to the new layer.
            if (isFocus) {
                onFocus(this)
            } else {
                onCancelFocus()
            }
        }

    // Topmost element of the parent chain
    val root: OverlayElement
        get() {
            var element = this
            while (true) {
                val parent = element.parent ?: return element
                element = parent
            }
        }

    /**
     * Throws NullPointerException while no layer is attached.
     */
    val context: Context
        get() = layer!!.context

    private val gestureDetector: OverlayGestureDetector by lazy {
        OverlayGestureDetector(context, this).apply {
            onPressListener = this@OverlayElement::onPress
            onReleaseListener = this@OverlayElement::onRelease
            onClickListener = this@OverlayElement::onClick
            onDoubleClickListener = this@OverlayElement::onDoubleClick
            // Drag gestures only apply to movable elements
            onDragStartListener = { e -> (this@OverlayElement as? MovableOverlayElement)?.onDragStart(e) ?: false }
            onDragListener = { dx, dy -> (this@OverlayElement as? MovableOverlayElement)?.onDrag(dx, dy) ?: false }
            onDragEndListener = { (this@OverlayElement as? MovableOverlayElement)?.onDragEnd() ?: false }
        }
    }

    open fun dispatchDraw(canvas: Canvas) {
        if (isVisible) {
            onDraw(canvas)
        }
    }

    // Focus propagates up to the root, which reports it to the layer
    open fun onFocus(focusElement: OverlayElement) {
        val parent = parent
        if (parent != null) {
            parent.isFocus = true
        } else {
            layer?.onFocus(focusElement)
        }
    }

    open fun onFocusChange(focusElement: OverlayElement?) {
        // Receives the newly focused element, or null, and every other element drops focus, which
        // runs onCancelFocus through the setter.
        if (this != focusElement) {
            isFocus = false
        }
    }

    open fun dispatchTouch(event: MotionEvent): Boolean {
        // A moving element keeps taking events after the pointer leaves its hit area, so a drag is
        // not cut off.
        if (isFocusable && ((this is MovableOverlayElement && isMoving) || isHit(event))) {
            return onTouch(event)
        }
        return false
    }

    fun onTouch(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // Always reports the event as consumed, whatever the detector does with it.
        return true
    }

    open fun onClick(e: MotionEvent): Boolean {
        return if (isFocusable) {
            isFocus = true
            true
        } else {
            false
        }
    }

    open fun refresh(): Unit? = layer?.invalidate()

    public abstract override fun clone(): OverlayElement

    /**
     * With this default, a plain element takes touches only while it is moving.
     */
    open fun isHit(event: MotionEvent): Boolean = false

    open fun onCancelFocus() {}

    open fun onDoubleClick(e: MotionEvent): Boolean = false

    protected open fun onDraw(canvas: Canvas) {}

    open fun onPress(e: MotionEvent): Boolean = false

    open fun onRelease(e: MotionEvent): Boolean = false
}
