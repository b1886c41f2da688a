/*
 * Makes a polyline editable: nodes are built as MutableOverlayPoint, each node's change is passed
 * on as the line's change, and a drag near any segment shifts every node. Move state and both
 * listener lists live in helpers that the interface members forward to. The end of a whole-line
 * move fires the change listeners once.
 */
package com.zalvono.svs.synoplayer.overlay.geometry.mutable

import android.graphics.PointF
import android.view.MotionEvent
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElement
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElement.MoveStatus
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElementHelper
import com.zalvono.svs.synoplayer.overlay.MoveStatusDelegate
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayLine
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayPoint
import kotlin.math.hypot

/**
 * A line whose nodes can be dragged, and which moves as a whole when dragged by a segment.
 */
open class MutableOverlayLine(points: List<PointF>) : OverlayLine(points), MovableOverlayElement,
    MutableOverlayElement {
    private val movableHelper = MovableOverlayElementHelper()
    private val mutableHelper = MutableOverlayElementHelper()

    override var isMoving by MoveStatusDelegate(movableHelper)
    override var isFocusable: Boolean = true

    init {
        // This relies on movableHelper being initialized above; the final override means no
        // subclass code runs here.
        addOnMoveStatusChangedListener { status ->
            if (status == MoveStatus.END) {
                notifyChanged()
            }
        }
    }

    override fun constructPoint(point: PointF): OverlayPoint = MutableOverlayPoint(point)

    /**
     * Called from OverlayLine's constructor while the first points are built, before this class's
     * own fields are set, so it may use only inherited state and the point itself.
     */
    override fun applyPointParam(point: OverlayPoint) {
        super.applyPointParam(point)
        point.isFocus = isFocus
        (point as? MutableOverlayElement)?.addOnChangedListener { this@MutableOverlayLine.notifyChanged() }
    }

    /**
     * A touch within touchBuffer of a segment hits the line.
     */
    override fun isSelfHit(event: MotionEvent): Boolean {
        for (i in 1..children.lastIndex) {
            val from = children[i - 1]
            val to = children[i]
            // This is an ellipse test: the two distances to the ends exceed the segment length by
            // less than touchBuffer only near the segment. For example, on a 100 px segment with
            // buffer 20, a touch 40 px off the middle gives 2 x hypot(50, 40), about 128, which is
            // not under 120, so it misses.
            if ((from to event) + (to to event) < hypot(to.x - from.x, to.y - from.y) + touchBuffer) {
                return true
            }
        }
        return false
    }

    /**
     * Moves every node; a move that would take a node off the layer is refused.
     */
    override fun onMove(dx: Float, dy: Float): Boolean {
        val layer = layer ?: return false
        // All nodes are checked first, so a refused step moves nothing; dx and dy are previous
        // minus current, hence the subtraction.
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

    /**
     * Copies only the points and the arrow setting; listeners are not carried over.
     */
    override fun clone(): MutableOverlayLine = MutableOverlayLine(points).also {
        it.directionIndicatorVisibility = directionIndicatorVisibility
    }
}
