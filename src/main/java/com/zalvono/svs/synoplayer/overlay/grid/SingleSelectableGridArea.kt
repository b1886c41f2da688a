package com.zalvono.svs.synoplayer.overlay.grid

import android.graphics.Point
import kotlin.math.max
import kotlin.math.min

/**
 * A grid with one rectangular selection: a drag or click replaces it with the rectangle from the
 * first touched cell to the last.
 */
open class SingleSelectableGridArea(selectedArea: Array<BooleanArray>) : SelectableGridArea(selectedArea) {
    override fun applySelection(start: Point, end: Point) {
        for (row in 0 until rowCount) {
            for (column in 0 until columnCount) {
                selectedArea[row][column] = row in min(start.y, end.y)..max(start.y, end.y) &&
                    column in min(start.x, end.x)..max(start.x, end.x)
            }
        }
    }

    override fun onSelectArea(start: Point, end: Point) {
        applySelection(start, end)
        super.onSelectArea(start, end)
    }

    override fun clone(): SingleSelectableGridArea = SingleSelectableGridArea(Array(rowCount) { selectedArea[it].clone() })
}
