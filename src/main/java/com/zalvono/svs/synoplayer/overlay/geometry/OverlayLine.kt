/*
 * Draws an open polyline through child point elements and, when asked, an arrow beside each
 * segment. Each child is made by createPoint, whose steps subclasses change through constructPoint
 * and applyPointParam to swap the point type and add wiring. onDraw draws the segments between
 * consecutive children and then calls the group's onDraw. The points property hands out copies, so
 * editing them does not move the line.
 */
package com.zalvono.svs.synoplayer.overlay.geometry

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.zalvono.svs.synoplayer.R
import com.zalvono.svs.synoplayer.overlay.OverlayGroup
import com.zalvono.svslib.core.util.Common
import kotlin.math.hypot

/**
 * A polyline through its points, with optional arrows showing which side-crossing is detected.
 */
open class OverlayLine(points: List<PointF>) : OverlayGroup() {
    enum class DirectionIndicatorVisibility {
        None,
        Clockwise,
        AntiClockwise,
    }

    var directionIndicatorVisibility = DirectionIndicatorVisibility.None
        set(value) {
            field = value
            refresh()
        }

    /**
     * Initialized during construction by calling open functions, so a subclass's constructPoint
     * and applyPointParam run before that subclass's own properties are set.
     */
    override val children: ArrayList<out OverlayPoint> = ArrayList(points.map { createPoint(it) })

    // Copies of the points' ratio positions
    val points: ArrayList<PointF>
        get() = ArrayList(children.map { it.ratioPosition.clone() })

    /**
     * Lazy, so the color is read from context at first use rather than at construction.
     */
    private val defaultLinePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getColor(R.color.player_overlay_default_border)
            strokeWidth = Common.dpToPixel(2f).toFloat()
        }
    }

    private val indicatorPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getColor(R.color.player_overlay_editable)
            style = Paint.Style.FILL
        }
    }

    open fun getLinePaint(): Paint = defaultLinePaint

    protected open fun constructPoint(point: PointF): OverlayPoint = OverlayPoint(point)

    protected open fun applyPointParam(point: OverlayPoint) {
        point.parent = this
        point.layer = layer
    }

    fun createPoint(point: PointF): OverlayPoint = constructPoint(point).also { applyPointParam(it) }

    override fun onDraw(canvas: Canvas) {
        val paint = getLinePaint()
        // With fewer than two points the range is empty and no segment is drawn.
        for (i in 1..children.lastIndex) {
            val from = children[i - 1]
            val to = children[i]
            canvas.drawLine(from.x, from.y, to.x, to.y, paint)
            drawIndicator(canvas, from, to)
        }
        // Drawn after the segments, so whatever the group draws lies on top of them.
        super.onDraw(canvas)
    }

    /**
     * An arrow at the middle of the segment, on its right side for Clockwise and its left side for
     * AntiClockwise (seen from the first node towards the second).
     */
    private fun drawIndicator(canvas: Canvas, from: OverlayPoint, to: OverlayPoint) {
        val sign = when (directionIndicatorVisibility) {
            DirectionIndicatorVisibility.None -> return
            DirectionIndicatorVisibility.Clockwise -> 1f
            DirectionIndicatorVisibility.AntiClockwise -> -1f
        }
        // A segment of zero length has no direction, so it gets no arrow.
        val length = hypot(to.x - from.x, to.y - from.y).takeIf { it > 0f } ?: return
        val size = Common.dpToPixel(10f).toFloat()
        // Unit normal pointing to the chosen side
        val nx = -(to.y - from.y) / length * sign
        // Screen y grows downward, so (-dy, dx) points to the right of the direction of travel.
        // For example, from (0,0) to (10,0) the normal is (0,1), which is below the segment.
        val ny = (to.x - from.x) / length * sign
        val midX = (from.x + to.x) / 2
        val midY = (from.y + to.y) / 2
        val ux = (to.x - from.x) / length
        val uy = (to.y - from.y) / length
        canvas.drawPath(Path().apply {
            // The triangle's tip is two sizes out from the midpoint and its base is one size out,
            // spanning half a size along the segment each way, so the arrow points away from the
            // line.
            moveTo(midX + nx * size * 2, midY + ny * size * 2)
            lineTo(midX + nx * size + ux * size / 2, midY + ny * size + uy * size / 2)
            lineTo(midX + nx * size - ux * size / 2, midY + ny * size - uy * size / 2)
            close()
        }, indicatorPaint)
    }

    override fun clone(): OverlayLine = OverlayLine(points).also {
        it.directionIndicatorVisibility = directionIndicatorVisibility
    }
}
