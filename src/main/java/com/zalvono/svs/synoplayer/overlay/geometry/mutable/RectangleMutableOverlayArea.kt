package com.zalvono.svs.synoplayer.overlay.geometry.mutable

import android.graphics.PointF
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElement.MoveStatus
import kotlin.math.abs

/**
 * A four-corner area that stays an axis-aligned rectangle: dragging a corner moves its two
 * neighbours with it. Corners go round in order (e.g. top-left, top-right, bottom-right,
 * bottom-left).
 */
open class RectangleMutableOverlayArea(points: List<PointF>) : MutableOverlayArea(points) {
    init {
        canAcrossEdge = true
    }

    override fun createPoint(point: PointF): MutableOverlayPoint {
        return super.createPoint(point).apply {
            addOnMoveStatusChangedListener { status ->
                if (status == MoveStatus.MOVE) {
                    alignNeighbours(this)
                }
            }
        }
    }

    /**
     * The neighbour on the horizontal edge takes the corner's y, the one on the vertical edge its x.
     */
    private fun alignNeighbours(corner: MutableOverlayPoint) {
        val index = children.indexOf(corner)
        if (index < 0 || children.size != 4) return
        val next = children[(index + 1) % 4]
        val prev = children[(index + 3) % 4]
        val opposite = children[(index + 2) % 4]
        // The next corner shares x with the opposite one when it lies on the corner's horizontal edge
        if (abs(next.x - opposite.x) < abs(next.y - opposite.y)) {
            next.y = corner.y
            prev.x = corner.x
        } else {
            next.x = corner.x
            prev.y = corner.y
        }
        refresh()
    }

    override fun clone(): RectangleMutableOverlayArea = RectangleMutableOverlayArea(points)
}
