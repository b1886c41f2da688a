package com.zalvono.svs.synoplayer.overlay

import android.view.MotionEvent

/**
 * An element that follows drags. dx/dy are previous minus current position, as the gesture
 * detector reports them. A move step runs only when [canMove] allows it.
 */
interface MovableOverlayElement {
    enum class MoveStatus {
        START,
        MOVE,
        END,
    }

    var isMoving: Boolean

    fun addOnMoveStatusChangedListener(l: (MoveStatus) -> Unit)
    fun removeOnMoveStatusChangedListener(l: (MoveStatus) -> Unit)
    fun clearOnMoveStatusChangedListener()
    fun notifyMove(status: MoveStatus)
    fun setCanMoveListener(l: ((dx: Float, dy: Float) -> Boolean)?)
    fun canMove(dx: Float, dy: Float): Boolean

    fun onMoveStart(e: MotionEvent): Boolean {
        isMoving = true
        notifyMove(MoveStatus.START)
        return true
    }

    fun onMove(dx: Float, dy: Float): Boolean {
        notifyMove(MoveStatus.MOVE)
        return true
    }

    fun onMoveEnd(): Boolean {
        isMoving = false
        notifyMove(MoveStatus.END)
        return true
    }

    fun onDragStart(e: MotionEvent): Boolean = onMoveStart(e)

    fun onDrag(dx: Float, dy: Float): Boolean = canMove(dx, dy) && onMove(dx, dy)

    fun onDragEnd(): Boolean = if (isMoving) onMoveEnd() else false
}
