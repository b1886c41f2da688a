/*
 * Draws a closed polygon through OverlayPoint children that are built from the given points, each
 * parented to this area. On each draw the path is rebuilt from the points' x and y values. It is
 * filled with the primary or the secondary area paint, depending on useSecondaryAreaColor, and
 * stroked when a stroke paint exists. The points are then drawn on top. clone builds a new area
 * from copies of the ratio positions only.
 */
package com.zalvono.svs.synoplayer.overlay.geometry

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.zalvono.svs.synoplayer.R
import com.zalvono.svs.synoplayer.overlay.OverlayGroup

open class OverlayArea(points: List<PointF>) : OverlayGroup() {
    protected open val strokePaint: Paint? = null
    var useSecondaryAreaColor = false
        set(value) {
            field = value
            refresh()
        }
    open val areaColorResId: Int = R.color.player_overlay_area
    open val secondaryAreaColorResId: Int = R.color.player_overlay_area_secondary
    override val children: ArrayList<out OverlayPoint> = ArrayList(points.map { point ->
        OverlayPoint(point).apply { parent = this@OverlayArea }
    })
    protected val path = Path()
    /**
     * Built on first use because the color lookup needs context, which needs an attached layer.
     */
    protected open val areaPaint: Paint? by lazy {
        Paint().apply { color = context.getColor(areaColorResId) }
    }
    protected open val secondaryAreaPaint: Paint? by lazy {
        Paint().apply { color = context.getColor(secondaryAreaColorResId) }
    }

    // Copies of the points' ratio positions
    val points: ArrayList<PointF>
        get() = ArrayList(children.map { it.ratioPosition.clone() })

    override fun onDraw(canvas: Canvas) {
        updatePath()
        if (useSecondaryAreaColor) {
            secondaryAreaPaint?.let { canvas.drawPath(path, it) }
        } else {
            areaPaint?.let { canvas.drawPath(path, it) }
        }
        // The stroke goes over the fill, and the points are drawn over both.
        strokePaint?.let { canvas.drawPath(path, it) }
        super.onDraw(canvas)
    }

    override fun onCancelFocus() {
        super.onCancelFocus()
        // Clearing each point runs that point's own onCancelFocus.
        for (point in children) {
            point.isFocus = false
        }
    }

    // Rebuilds the closed polygon through all points
    private fun updatePath() {
        children.forEachIndexed { index, point ->
            if (index == 0) {
                // The reset happens only at index 0, so with no children the previously built path
                // is closed and drawn again.
                path.reset()
                path.moveTo(point.x, point.y)
            } else {
                path.lineTo(point.x, point.y)
            }
        }
        path.close()
    }

    override fun clone(): OverlayArea = OverlayArea(points)
}
