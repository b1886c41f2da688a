/*
 * Holds a grid with one selectable area and reports clicks and each selection change to optional
 * listeners. needShowGrid is set at creation and again at each drag start. While the grid shows,
 * the selected cells use the base paint; otherwise they use a lighter colour.
 */
package com.zalvono.dscam.synoplayer.overlay

import android.graphics.Paint
import android.graphics.Point
import android.view.MotionEvent
import com.zalvono.dscam.R
import com.zalvono.svs.synoplayer.overlay.ClickableOverlayElement
import com.zalvono.svs.synoplayer.overlay.grid.SingleSelectableGridArea

class InstantSearchArea(selectArea: Array<BooleanArray>)
    : SingleSelectableGridArea(selectArea), ClickableOverlayElement<InstantSearchArea> {
    /**
     * Listeners
     */
    override var onClickListener: ((InstantSearchArea) -> Unit)? = null
    var onSelectAreaChangeListener: ((Pair<Point, Point>) -> Unit)? = null

    init {
        needShowGrid = true
    }

    override fun clone(): InstantSearchArea {
        // Each row is cloned so that the copy's selection does not share arrays with this one.
        return InstantSearchArea(Array(rowCount) { selectedArea[it].clone() })
    }

    private val selectedAreaLightPaint by lazy {
        Paint().apply {
            color = context.getColor(R.color.instant_search_selected_area_light)
        }
    }

    override fun getSelectedAreaPaint(): Paint {
        return if (needShowGrid) {
            super.getSelectedAreaPaint()
        } else {
            selectedAreaLightPaint
        }
    }

    override fun onMoveStart(e: MotionEvent): Boolean {
        needShowGrid = true
        return super.onMoveStart(e)
    }

    override fun onClick(e: MotionEvent): Boolean {
        onClickListener?.invoke(this)
        // Every click counts as handled, even when no listener is set.
        return true
    }

    override fun onSelectArea(start: Point, end: Point) {
        super.onSelectArea(start, end)
        onSelectAreaChangeListener?.invoke(Pair(start, end))
    }
}
