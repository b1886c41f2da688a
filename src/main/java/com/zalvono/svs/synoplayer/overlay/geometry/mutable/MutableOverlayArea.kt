/*
 * Makes a polygon area editable: each node is a MutableOverlayPoint that can be dragged, and a
 * drag inside the polygon shifts all nodes together. createPoint wires each node to pass its
 * changes to the area and to veto steps that would make edges cross, unless canAcrossEdge is set.
 * Moving state and listeners live in two helpers that the interface members forward to. The end of
 * a whole-area move fires the change listeners once, not on each step.
 */
package com.zalvono.svs.synoplayer.overlay.geometry.mutable

import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Region
import android.view.MotionEvent
import com.zalvono.svs.synoplayer.R
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElement
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElement.MoveStatus
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElementHelper
import com.zalvono.svs.synoplayer.overlay.MoveStatusDelegate
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayArea
import com.zalvono.svslib.core.util.Common

/**
 * An area whose nodes can be dragged, and which moves as a whole when dragged from inside.
 */
open class MutableOverlayArea(points: List<PointF>) : OverlayArea(points), MovableOverlayElement,
    MutableOverlayElement {
    private val movableHelper = MovableOverlayElementHelper()
    private val mutableHelper = MutableOverlayElementHelper()

    override var isMoving by MoveStatusDelegate(movableHelper)
    override var isFocusable: Boolean = true

    /**
     * Whether a node may be dragged so that two edges of the area cross.
     */
    var canAcrossEdge = false

    override val children: ArrayList<MutableOverlayPoint> = ArrayList(points.map { createPoint(it) })

    override val strokePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getColor(R.color.player_overlay_default_border)
            style = Paint.Style.STROKE
            strokeWidth = Common.dpToPixel(1f).toFloat()
        }
    }

    init {
        // This works because movableHelper is declared above, and the final listener method lets
        // no subclass override run before that state exists.
        addOnMoveStatusChangedListener { status ->
            if (status == MoveStatus.END) {
                notifyChanged()
            }
        }
    }

    open fun createPoint(point: PointF): MutableOverlayPoint {
        return MutableOverlayPoint(point).apply {
            parent = this@MutableOverlayArea
            isFocus = this@MutableOverlayArea.isFocus
            layer = this@MutableOverlayArea.layer
            addOnChangedListener { this@MutableOverlayArea.notifyChanged() }
            // canAcrossEdge is read on each step, so changing it also affects nodes that already
            // exist.
            setCanMoveListener { dx, dy -> canAcrossEdge || !isMoveAcrossEdge(this, dx, dy) }
        }
    }

    /**
     * Inside the polygon counts as a hit.
     */
    override fun isSelfHit(event: MotionEvent): Boolean {
        val layer = layer ?: return false
        // Fewer than three nodes enclose nothing, so no touch counts as inside.
        if (children.size < 3) return false
        val region = Region()
        // The clip is the layer's bounds, so a touch outside the layer never hits.
        region.setPath(path, Region(0, 0, layer.width.toInt(), layer.height.toInt()))
        return region.contains(event.x.toInt(), event.y.toInt())
    }

    /**
     * Whether moving [point] by the drag (dx, dy) makes one of its two edges cross another edge.
     */
    fun isMoveAcrossEdge(point: MutableOverlayPoint, dx: Float, dy: Float): Boolean {
        val index = children.indexOf(point)
        val count = children.size
        // With three nodes, every other edge shares a node with the moved ones, so no crossing can
        // occur.
        if (index < 0 || count < 4) return false
        val positions = children.map { PointF(it.x, it.y) }
        // The pixel positions are rebuilt with the dragged node placed where this step would put
        // it; dx and dy are previous minus current, hence the subtraction.
        positions[index].set(point.x - dx, point.y - dy)
        // These are the two edges that meet at the node, wrapping at the ends. For example, index
        // 0 of 5 gives (4,0) and (0,1).
        val moved = listOf((index - 1 + count) % count to index, index to (index + 1) % count)
        for ((a, b) in moved) {
            for (i in 0 until count) {
                val j = (i + 1) % count
                // Edges that share a node with this one can only touch there
                if (i == a || i == b || j == a || j == b) continue
                if (isCross(positions[a], positions[b], positions[i], positions[j])) return true
            }
        }
        return false
    }

    private fun isCross(p1: PointF, p2: PointF, q1: PointF, q2: PointF): Boolean {
        fun side(a: PointF, b: PointF, c: PointF) = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)
        val d1 = side(q1, q2, p1)
        val d2 = side(q1, q2, p2)
        val d3 = side(p1, p2, q1)
        val d4 = side(p1, p2, q2)
        // Each segment's ends must fall on opposite sides of the other segment's line. A side
        // value of zero is grouped with the negative side.
        return (d1 > 0) != (d2 > 0) && (d3 > 0) != (d4 > 0)
    }

    /**
     * Moves every node; a move that would take a node off the layer is refused.
     */
    override fun onMove(dx: Float, dy: Float): Boolean {
        val layer = layer ?: return false
        // All nodes are checked before any of them moves, so a refused step leaves the shape
        // unchanged. For example, a node at x 5 refuses dx 10, since 5 - 10 = -5.
        if (children.any { it.x - dx !in 0f..layer.width || it.y - dy !in 0f..layer.height }) {
            return false
        }
        children.forEach {
            it.x -= dx
            it.y -= dy
        }
        refresh()
        return super.onMove(dx, dy)
    }

    final override fun addOnMoveStatusChangedListener(l: (MoveStatus) -> Unit) =
        movableHelper.addOnMoveStatusChangedListener(l)

    override fun removeOnMoveStatusChangedListener(l: (MoveStatus) -> Unit) =
        movableHelper.removeOnMoveStatusChangedListener(l)

    override fun clearOnMoveStatusChangedListener() = movableHelper.clearOnMoveStatusChangedListener()
    override fun notifyMove(status: MoveStatus) = movableHelper.notifyMove(status)
    override fun setCanMoveListener(l: ((dx: Float, dy: Float) -> Boolean)?) = movableHelper.setCanMoveListener(l)
    override fun canMove(dx: Float, dy: Float): Boolean = movableHelper.canMove(dx, dy)

    override fun addOnChangedListener(l: () -> Unit) = mutableHelper.addOnChangedListener(l)
    override fun removeOnChangedListener(l: () -> Unit) = mutableHelper.removeOnChangedListener(l)
    override fun clearOnChangedListener() = mutableHelper.clearOnChangedListener()
    override fun notifyChanged() = mutableHelper.notifyChanged()

    override fun clone(): MutableOverlayArea = MutableOverlayArea(points)
}
