package com.zalvono.svs.synoplayer.overlay.geometry

import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.zalvono.svs.synoplayer.overlay.OverlayElement
import kotlin.math.hypot

/**
 * A point kept as a ratio (0..1) of the layer's size; x and y are its pixel position on the layer.
 */
open class OverlayPoint(val ratioPosition: PointF) : OverlayElement() {
    var x: Float
        get() = ratioPosition.x * (layer?.width ?: 0f)
        set(value) {
            ratioPosition.x = layer?.width?.takeIf { it > 0f }?.let { value / it } ?: 0f
        }

    var y: Float
        get() = ratioPosition.y * (layer?.height ?: 0f)
        set(value) {
            ratioPosition.y = layer?.height?.takeIf { it > 0f }?.let { value / it } ?: 0f
        }

    /**
     * Pixel distance to another point.
     */
    infix fun to(other: OverlayPoint): Float = hypot(x - other.x, y - other.y)

    /**
     * Pixel distance to a touch.
     */
    infix fun to(event: MotionEvent): Float = hypot(x - event.x, y - event.y)

    override fun isHit(event: MotionEvent): Boolean {
        return RectF(x - touchBuffer, y - touchBuffer, x + touchBuffer, y + touchBuffer).contains(event.x, event.y)
    }

    override fun clone(): OverlayPoint = OverlayPoint(ratioPosition.clone())
}
