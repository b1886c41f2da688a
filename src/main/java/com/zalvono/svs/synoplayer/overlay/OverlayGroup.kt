/*
 * Extends OverlayElement to an element that owns children and passes layer, focus, touch, hit
 * testing and drawing down to them. Focusing the group focuses every child before reporting
 * upward. A focus change is forwarded to each child first. Touches reach children only while the
 * group is focused, and the group's own hit test comes last.
 */
package com.zalvono.svs.synoplayer.overlay

import android.graphics.Canvas
import android.view.MotionEvent

abstract class OverlayGroup : OverlayElement() {
    override var layer: OverlayLayer?
        get() = super.layer
        set(value) {
            super.layer = value
            for (element in children) {
                element.layer = value
            }
        }

    override fun onFocus(focusElement: OverlayElement) {
        for (element in children) {
            element.isFocus = true
        }
        super.onFocus(focusElement)
    }

    override fun onFocusChange(focusElement: OverlayElement?) {
        for (element in children) {
            element.onFocusChange(focusElement)
        }
        // The group stays focused only when the focused element is a direct child, so passing the
        // group itself or a grandchild clears its focus.
        isFocus = children.contains(focusElement)
    }

    override fun dispatchTouch(event: MotionEvent): Boolean {
        // A moving group takes every event itself before any child sees it.
        if (this is MovableOverlayElement && isMoving) {
            return onTouch(event)
        }
        if (isFocus) {
            // Children being moved get the event before the others
            for (element in children.filter { it is MovableOverlayElement && it.isMoving }) {
                if (element.dispatchTouch(event)) {
                    return true
                }
            }
            for (element in children.filterNot { it is MovableOverlayElement && it.isMoving }) {
                if (element.dispatchTouch(event)) {
                    return true
                }
            }
        }
        if (isFocusable && isSelfHit(event)) {
            return onTouch(event)
        }
        return false
    }

    override fun isHit(event: MotionEvent): Boolean {
        for (element in children) {
            if (element.isHit(event)) {
                return true
            }
        }
        // The group is hit when any child is hit or its own area is.
        return isSelfHit(event)
    }

    override fun onDraw(canvas: Canvas) {
        for (element in children) {
            element.dispatchDraw(canvas)
        }
    }

    abstract val children: ArrayList<out OverlayElement>

    protected open fun isSelfHit(event: MotionEvent): Boolean = false
}
