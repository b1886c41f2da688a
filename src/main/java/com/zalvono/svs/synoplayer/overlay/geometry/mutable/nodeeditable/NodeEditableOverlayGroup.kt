/*
 * Defines a group of editable points whose node count is kept between nodeLowerBound and
 * nodeUpperBound. addNode and removeNode check the current count first, then either report the
 * blocked mode to onLimitReachListener or call the implementer's onAddNode/onRemoveNode hook and
 * fire the matching listener.
 */
package com.zalvono.svs.synoplayer.overlay.geometry.mutable.nodeeditable

import android.view.MotionEvent
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayPoint
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.MutableOverlayPoint

interface NodeEditableOverlayGroup {
    val children: ArrayList<out MutableOverlayPoint>

    var mode: GroupEditMode
    val nodeUpperBound: Int
    val nodeLowerBound: Int

    fun addNode(event: MotionEvent, targetIndex: Int) {
        // Only an exact match with the bound blocks the add; onAddNode is then skipped and the
        // listener receives Add.
        if (children.size == nodeUpperBound) {
            onLimitReachListener?.invoke(GroupEditMode.Add)
        } else {
            onAddNode(event, targetIndex)
            onAddNodeListener?.invoke()
        }
    }

    fun onAddNode(event: MotionEvent, targetIndex: Int)

    fun removeNode(target: OverlayPoint) {
        // Same check for removal: at the lower bound, onRemoveNode is skipped and the listener
        // receives Remove.
        if (children.size == nodeLowerBound) {
            onLimitReachListener?.invoke(GroupEditMode.Remove)
        } else {
            onRemoveNode(target)
            onRemoveNodeListener?.invoke()
        }
    }

    fun onRemoveNode(target: OverlayPoint)

    var onLimitReachListener: ((GroupEditMode) -> Unit)?
    var onAddNodeListener: (() -> Unit)?
    var onRemoveNodeListener: (() -> Unit)?
}
