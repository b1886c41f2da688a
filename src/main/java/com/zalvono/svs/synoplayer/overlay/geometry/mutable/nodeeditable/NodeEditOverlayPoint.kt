/*
 * A node of an editable area that changes how it looks with the group's Add or Remove mode and
 * reports taps to a listener. In Remove mode it uses the editable fill color and an 8dp radius. It
 * still draws only while focused or moving, as its parent class does.
 */
package com.zalvono.svs.synoplayer.overlay.geometry.mutable.nodeeditable

import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import com.zalvono.svs.synoplayer.R
import com.zalvono.svs.synoplayer.overlay.ClickableOverlayElement
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayPoint
import com.zalvono.svs.synoplayer.overlay.geometry.clone
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.MutableOverlayPoint
import com.zalvono.svslib.core.util.Common

class NodeEditOverlayPoint(ratioPosition: PointF) : MutableOverlayPoint(ratioPosition),
    ClickableOverlayElement<OverlayPoint> {
    override var onClickListener: ((OverlayPoint) -> Unit)? = null
    override fun clone(): NodeEditOverlayPoint {
        return NodeEditOverlayPoint(ratioPosition.clone())
    }

    /**
     * Starts in Add. The owning group changes it through setMode.
     */
    private var mode: GroupEditMode = GroupEditMode.Add

    private val removeModePaint by lazy {
        Paint().apply { color = context.getColor(R.color.player_overlay_editable) }
    }

    /**
     * In Remove mode it always has an 8dp radius, so a node that is focused but not moving shows
     * at its largest size.
     */
    override val pointRadius: Float
        get() {
            return if (isRemoveMode) Common.dpToPixel(8f).toFloat()
            else super.pointRadius
        }

    override val fillPaint: Paint
        get() {
            return if (isRemoveMode) removeModePaint
            else super.fillPaint
        }

    private val isRemoveMode get() = mode == GroupEditMode.Remove

    /**
     * Always reports the click as consumed, and passes this point to the listener if one is set.
     */
    override fun onClick(e: MotionEvent): Boolean =
        true.also {
            onClickListener?.invoke(this)
        }

    fun setMode(mode: GroupEditMode) {
        this.mode = mode
    }
}
