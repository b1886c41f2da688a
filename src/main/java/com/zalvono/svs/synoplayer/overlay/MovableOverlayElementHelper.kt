/*
 * Backs the MovableOverlayElement members that an element forwards to it: the isMoving flag, a
 * list of move-status listeners, and one optional veto on drag steps.
 */
package com.zalvono.svs.synoplayer.overlay

import com.zalvono.svs.synoplayer.overlay.MovableOverlayElement.MoveStatus

/**
 * Keeps the moving state and listeners of a [MovableOverlayElement].
 */
class MovableOverlayElementHelper {
    var isMoving = false
    private val moveStatusListeners = ArrayList<(MoveStatus) -> Unit>()
    private var canMoveListener: ((dx: Float, dy: Float) -> Boolean)? = null

    fun addOnMoveStatusChangedListener(l: (MoveStatus) -> Unit) {
        moveStatusListeners.add(l)
    }

    fun removeOnMoveStatusChangedListener(l: (MoveStatus) -> Unit) {
        moveStatusListeners.remove(l)
    }

    fun clearOnMoveStatusChangedListener() {
        moveStatusListeners.clear()
    }

    fun notifyMove(status: MoveStatus) {
        // Iterates over a copy, so a listener may add or remove listeners during notification.
        ArrayList(moveStatusListeners).forEach { it(status) }
    }

    fun setCanMoveListener(l: ((dx: Float, dy: Float) -> Boolean)?) {
        canMoveListener = l
    }

    /**
     * With no veto set, every move is allowed.
     */
    fun canMove(dx: Float, dy: Float): Boolean = canMoveListener?.invoke(dx, dy) ?: true
}
