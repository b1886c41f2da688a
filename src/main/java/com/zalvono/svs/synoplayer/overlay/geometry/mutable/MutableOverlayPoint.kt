/*
 * A draggable dot on the overlay: it hands listener bookkeeping for moves and changes to two
 * helper objects, and draws itself only while focused or being dragged. A drag calls canMove and
 * then onMove, which shifts the position and clamps it to the layer. When the move status reaches
 * END, the point notifies its change listeners once and redraws. Paints are created lazily, so the
 * context is read only on the first draw.
 */
package com.zalvono.svs.synoplayer.overlay.geometry.mutable

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.zalvono.svs.synoplayer.R
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElement
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElement.MoveStatus
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElementHelper
import com.zalvono.svs.synoplayer.overlay.MoveStatusDelegate
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayPoint
import com.zalvono.svs.synoplayer.overlay.geometry.clone
import com.zalvono.svslib.core.util.Common

/**
 * A [MutableOverlayPoint] represents dot point which can be moved
 */
open class MutableOverlayPoint(ratioPosition: PointF) :
    OverlayPoint(ratioPosition), MovableOverlayElement, MutableOverlayElement {

    /**
     * Keeps the move-status listeners and the optional can-move callback that isMoving and canMove
     * consult.
     */
    private val movableHelper = MovableOverlayElementHelper()
    private val mutableHelper = MutableOverlayElementHelper()

    override var isMoving by MoveStatusDelegate(movableHelper)
    override var isFocusable: Boolean = true
    /**
     * Hit slop of 20dp on each side of the point, used by isHit.
     */
    override val touchBuffer: Int = Common.dpToPixel(20f)
    override fun clone(): MutableOverlayPoint {
        return MutableOverlayPoint(ratioPosition.clone())
    }

    private val movingPaint by lazy {
        Paint().apply { color = context.getColor(R.color.player_overlay_editable) }
    }

    private val focusPaint by lazy {
        Paint().apply { color = context.getColor(R.color.player_overlay_default_fill) }
    }

    private val strokePaint by lazy {
        Paint().apply {
            strokeWidth = Common.dpToPixel(1f).toFloat()
            style = Paint.Style.STROKE
            color = context.getColor(R.color.player_overlay_default_border)
        }
    }

    /**
     * Uses the editable color while dragging and the default fill while it is only focused.
     */
    protected open val fillPaint: Paint
        get() {
            return if (isMoving) movingPaint else focusPaint
        }

    /**
     * The radius is 8dp while moving, 6dp while focused and 0 otherwise, and moving takes
     * precedence over focus.
     */
    protected open val pointRadius: Float
        get() {
            return when {
                isMoving -> Common.dpToPixel(8f)
                isFocus -> Common.dpToPixel(6f)
                else -> 0
            }.toFloat()
        }

    /**
     * Reports a change only when a drag ends, not on every step, so listeners see one update per
     * drag.
     */
    init {
        addOnMoveStatusChangedListener { status ->
            if (status == MoveStatus.END) {
                notifyChanged()
                refresh()
            }
        }
    }

    /**
     * This is final because the init block calls it during construction, so a subclass cannot
     * change its behaviour before its own state exists.
     */
    final override fun addOnMoveStatusChangedListener(l: (MoveStatus) -> Unit) =
        movableHelper.addOnMoveStatusChangedListener(l)

    override fun removeOnMoveStatusChangedListener(l: (MoveStatus) -> Unit) =
        movableHelper.removeOnMoveStatusChangedListener(l)

    override fun clearOnMoveStatusChangedListener() =
        movableHelper.clearOnMoveStatusChangedListener()

    override fun notifyMove(status: MoveStatus) = movableHelper.notifyMove(status)

    override fun setCanMoveListener(l: ((dx: Float, dy: Float) -> Boolean)?) =
        movableHelper.setCanMoveListener(l)

    override fun addOnChangedListener(l: () -> Unit) = mutableHelper.addOnChangedListener(l)
    override fun removeOnChangedListener(l: () -> Unit) = mutableHelper.removeOnChangedListener(l)
    override fun clearOnChangedListener() = mutableHelper.clearOnChangedListener()
    override fun notifyChanged() = mutableHelper.notifyChanged()

    /**
     * Tests the touch against a square of side 2 × touchBuffer centered on the point, not a
     * circle.
     */
    override fun isHit(event: MotionEvent): Boolean {
        return RectF(
            x - touchBuffer, y - touchBuffer,
            x + touchBuffer, y + touchBuffer
        ).contains(event.x, event.y)
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn while the point is neither focused nor moving. A border ring is added
        // only when it is not being dragged.
        if (isFocus || isMoving) {
            canvas.drawCircle(x, y, pointRadius, fillPaint)
            if (!isMoving) {
                canvas.drawCircle(x, y, pointRadius, strokePaint)
            }
        }
    }

    override fun canMove(dx: Float, dy: Float): Boolean = movableHelper.canMove(dx, dy)

    override fun onMove(dx: Float, dy: Float): Boolean {
        // Deltas are subtracted, so a positive dx moves the point left. The result is clamped to
        // the layer bounds, for example x=5 and dx=10 gives -5, which becomes 0. The layer must be
        // set before any move.
        x = (x - dx).coerceIn(0f, layer!!.width)
        y = (y - dy).coerceIn(0f, layer!!.height)
        refresh()
        return super.onMove(dx, dy)
    }
}
