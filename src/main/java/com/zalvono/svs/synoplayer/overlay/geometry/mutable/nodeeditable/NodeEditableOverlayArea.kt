/*
 * A closed polygon whose nodes can be added by tapping an edge in Add mode, or removed by tapping
 * a node in Remove mode. createPoint builds every node and wires its clicks, changes and move
 * checks back into the area. getHitLine finds the tapped edge, and onHitLine inserts the new node
 * between that edge's ends. Changing mode pushes the mode to every child and redraws, and node
 * additions or removals call notifyChanged.
 */
package com.zalvono.svs.synoplayer.overlay.geometry.mutable.nodeeditable

import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import com.zalvono.svs.synoplayer.R
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayPoint
import com.zalvono.svs.synoplayer.overlay.geometry.TouchableLine
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.MutableOverlayArea
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.MutableOverlayPoint
import com.zalvono.svslib.core.util.Common

/**
 * A [NodeEditableOverlayArea] represents an area which can is composed with [NodeEditOverlayPoint]
 * that can be edited between Add & Remove status
 */
internal class NodeEditableOverlayArea(points: List<PointF>) : MutableOverlayArea(points),
    NodeEditableOverlayGroup, TouchableLine {
    override val nodeUpperBound = 18
    override val nodeLowerBound = 3
    override var onAddNodeListener: (() -> Unit)? = null
    override var onRemoveNodeListener: (() -> Unit)? = null
    override var onLimitReachListener: ((GroupEditMode) -> Unit)? = null
    private val addNodeStroke by lazy {
        Paint().apply {
            color = context.getColor(R.color.player_overlay_editable)
            style = Paint.Style.STROKE
            strokeWidth = Common.dpToPixel(3f).toFloat()
        }
    }

    /**
     * Every child is cast to NodeEditOverlayPoint, so children must come from createPoint.
     */
    override var mode: GroupEditMode = GroupEditMode.Add
        set(value) {
            field = value
            children.forEach { (it as NodeEditOverlayPoint).setMode(mode) }
            refresh()
        }

    /**
     * A tap near any edge also counts as a hit on the area, not only a tap inside it.
     */
    override fun isSelfHit(event: MotionEvent): Boolean {
        return super.isSelfHit(event) || isHitOnLine(event)
    }

    /**
     * The thicker 3dp editable border appears only while the area is focused in Add mode, which
     * marks the edges as tappable.
     */
    override val strokePaint: Paint
        get() {
            return if (isFocus && mode == GroupEditMode.Add) addNodeStroke
            else super.strokePaint
        }

    /**
     * Returns true only when an edge was hit in Add mode while focused. Otherwise the press is not
     * consumed.
     */
    override fun onPress(e: MotionEvent): Boolean {
        if (isFocus && mode == GroupEditMode.Add) {
            getHitLine(e)?.let {
                return onHitLine(e, it.first, it.second).let { true }
            }
        }
        return false
    }

    /**
     * The new node is placed at the touch position and inserted at targetIndex, so it sits between
     * the two ends of the edge that was hit.
     */
    override fun onAddNode(event: MotionEvent, targetIndex: Int) {
        createPoint(PointF()).apply {
            x = event.x
            y = event.y
            onTouch(event)
        }.let {
            children.add(targetIndex, it)
        }
        refresh()
        notifyChanged()
    }

    override fun onRemoveNode(target: OverlayPoint) {
        children.remove(target)
        refresh()
        notifyChanged()
    }

    /**
     * Each node copies the area's focus and layer. Its move is allowed when canAcrossEdge is true
     * or the move would not cross an edge.
     */
    override fun createPoint(point: PointF): NodeEditOverlayPoint {
        return NodeEditOverlayPoint(point).apply {
            parent = this@NodeEditableOverlayArea
            isFocus = this@NodeEditableOverlayArea.isFocus
            layer = this@NodeEditableOverlayArea.layer
            onClickListener = { clicked -> onPointClick(clicked) }
            addOnChangedListener { this@NodeEditableOverlayArea.notifyChanged() }
            setCanMoveListener { dx, dy ->
                canAcrossEdge || !isMoveAcrossEdge(this, dx, dy)
            }
        }
    }

    override fun onHitLine(event: MotionEvent, start: Int, end: Int) {
        // Inserting at the end index places the node between start and end. For the closing edge
        // (last, 0), inserting at 0 still places it between the last and first nodes of the ring.
        addNode(event, end)
    }

    /**
     * Checks each edge in order, including the closing edge from the last node back to the first,
     * and returns the first match. It returns null when there are no children.
     */
    override fun getHitLine(event: MotionEvent): Pair<Int, Int>? {
        children.lastIndex.takeIf { it >= 0 }?.let { lastIndex ->
            for (i in 0..lastIndex) {
                val j: Int = (i + 1) % children.size
                val startPoint = children[i]
                val endPoint = children[j]
                val d: Float = startPoint.to(endPoint)
                val d1: Float = startPoint.to(event)
                val d2: Float = endPoint.to(event)
                // An elliptical test: a touch is on the edge when its two distances to the ends
                // add up to less than the edge length plus touchBuffer. For example, with d=100,
                // d1=55 and d2=60 the sum is 115, so it hits when touchBuffer is greater than 15.
                if (d1 + d2 < d + touchBuffer) {
                    return Pair(i, j)
                }
            }
        }

        return null
    }

    private fun onPointClick(target: OverlayPoint) {
        // Tapping a node removes it only while the area is focused in Remove mode. In Add mode the
        // tap does nothing.
        if (isFocus && mode == GroupEditMode.Remove) {
            removeNode(target)
        }
    }

    /**
     * The copy is built from points, so its nodes are new ones created through createPoint.
     */
    override fun clone(): NodeEditableOverlayArea = NodeEditableOverlayArea(points)
}
