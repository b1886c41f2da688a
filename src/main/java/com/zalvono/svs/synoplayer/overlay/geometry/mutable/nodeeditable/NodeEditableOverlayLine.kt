/*
 * Draws a polyline of 2 to 18 nodes that the user edits by touch. In Add mode, onPress uses
 * getHitLine to find the tapped segment and inserts a node there through addNode. In Remove mode,
 * point clicks wired in applyPointParam go through removeNode. Both paths pass the group's bound
 * checks before onAddNode or onRemoveNode change children and then call notifyChanged and refresh.
 * Setting mode updates every child and also selects the line paint.
 */
package com.zalvono.svs.synoplayer.overlay.geometry.mutable.nodeeditable

import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import com.zalvono.svs.synoplayer.R
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.setOnClickListener
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayPoint
import com.zalvono.svs.synoplayer.overlay.geometry.TouchableLine
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.MutableOverlayLine
import com.zalvono.svslib.core.util.Common

class NodeEditableOverlayLine(points: List<PointF>) : MutableOverlayLine(points),
    TouchableLine, NodeEditableOverlayGroup {

    override val nodeUpperBound = 18
    override val nodeLowerBound = 2

    override var onAddNodeListener: (() -> Unit)? = null
    override var onRemoveNodeListener: (() -> Unit)? = null
    override var onLimitReachListener: ((GroupEditMode) -> Unit)? = null

    /**
     * The cast does not copy, so this is the parent's own list with the subclass element type, and
     * edits here change the parent's points.
     */
    override val children: ArrayList<NodeEditOverlayPoint> =
        super.children as ArrayList<NodeEditOverlayPoint>

    override var mode = GroupEditMode.Add
        set(value) {
            field = value
            // Each child gets the new mode, then refresh redraws the line with the paint chosen by
            // getLinePaint.
            children.forEach { it.setMode(mode) }
            refresh()
        }

    /**
     * The copy is built fresh from points, so it starts in Add mode with no listeners.
     */
    override fun clone(): NodeEditableOverlayLine = NodeEditableOverlayLine(points)

    override fun getLinePaint(): Paint =
        if (mode == GroupEditMode.Add) addNodePaint else removeNodePaint

    override fun constructPoint(point: PointF): NodeEditOverlayPoint = NodeEditOverlayPoint(point)

    override fun applyPointParam(point: OverlayPoint) {
        super.applyPointParam(point)
        (point as NodeEditOverlayPoint).apply {
            setOnClickListener {
                onPointClick(it)
            }
        }
    }

    override fun isSelfHit(event: MotionEvent): Boolean = isHitOnLine(event)

    /**
     * A tap is on a segment when its distances to the two ends add up to less than the segment
     * length plus touchBuffer. For example, with length 100 and distances 52 and 51, the sum is
     * 103, which hits only if touchBuffer is above 3. With no points or one point, the result is
     * null.
     */
    override fun getHitLine(event: MotionEvent): Pair<Int, Int>? {
        var lastPoint = children.firstOrNull() ?: return null
        children.forEachIndexed { index, nowPoint ->
            if (index == 0) return@forEachIndexed

            val lineMinLength = (lastPoint to nowPoint)
            val totalLength = (lastPoint to event) + (nowPoint to event)

            // This return leaves getHitLine itself, so the first matching pair (index - 1, index)
            // wins.
            return if (totalLength < lineMinLength + touchBuffer) {
                index - 1 to index
            } else {
                lastPoint = nowPoint
                return@forEachIndexed
            }
        }

        return null
    }

    /**
     * Clicks change nothing unless the line has focus and is in Remove mode.
     */
    private fun onPointClick(target: OverlayPoint) {
        if (!isFocus) return
        if (mode == GroupEditMode.Remove) {
            removeNode(target)
        }
    }

    /**
     * The press is consumed only when a segment is hit in Add mode; otherwise it returns false so
     * other handlers can act.
     */
    override fun onPress(e: MotionEvent): Boolean {
        if (isFocus && mode == GroupEditMode.Add) {
            val hitTargets = getHitLine(e)
            if (hitTargets != null) {
                onHitLine(e, hitTargets.first, hitTargets.second)
                return true
            }
        }

        return false
    }

    private val addNodePaint by lazy {
        Paint().apply {
            color = context.getColor(R.color.player_overlay_editable)
            strokeWidth = Common.dpToPixel(3f).toFloat()
        }
    }

    private val removeNodePaint by lazy {
        Paint().apply {
            color = context.getColor(R.color.player_overlay_default_fill)
            strokeWidth = Common.dpToPixel(1f).toFloat()
        }
    }

    /**
     * called when line is hit. Default behavior is add node in line. line is hit means the line is actually tapped on
     */
    override fun onHitLine(event: MotionEvent, start: Int, end: Int) {
        // Using end as the index places the new node between start and end.
        addNode(event, end)
    }

    override fun onAddNode(event: MotionEvent, targetIndex: Int) {
        val newPoint = createPoint(PointF()) as NodeEditOverlayPoint
        newPoint.x = event.x
        newPoint.y = event.y
        newPoint.onTouch(event)
        // Later nodes shift up: a hit between 1 and 2 inserts at index 2, and the old node 2
        // becomes 3.
        children.add(targetIndex, newPoint)
        notifyChanged()
        refresh()
    }

    override fun onRemoveNode(target: OverlayPoint) {
        children.remove(target)
        notifyChanged()
        refresh()
    }
}
