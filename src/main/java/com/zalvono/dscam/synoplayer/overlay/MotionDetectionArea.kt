/*
 * Holds a motion-detection grid of selected cells and converts it to and from a hex string, with
 * one fixed-width chunk per row. A tap sets one cell. A drag first snapshots the grid in
 * onMoveStart, and applySelection then rebuilds the rectangle from that snapshot on each move.
 * Both paths end in onSelectArea, which notifies the optional change listener. A string that fails
 * to parse yields a grid with every cell selected.
 */
package com.zalvono.dscam.synoplayer.overlay

import android.graphics.Point
import android.view.MotionEvent
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.grid.SelectableGridArea
import com.zalvono.svslib.core.util.LogUtility

class MotionDetectionArea(selectedArea: Array<BooleanArray>) : SelectableGridArea(selectedArea) {
    /**
     * Add selects the touched cells, Remove clears them.
     */
    var groupEditMode: GroupEditMode = GroupEditMode.Add

    private var onSelectChangeListener: (() -> Unit)? = null

    fun setOnSelectChangeListener(l: (() -> Unit)?) {
        onSelectChangeListener = l
    }

    override fun onClick(e: MotionEvent): Boolean {
        // A touch outside the grid gives no cell, so the event is left unhandled.
        val cell = getCell(e.x, e.y) ?: return false
        selectedArea[cell.y][cell.x] = groupEditMode == GroupEditMode.Add
        onSelectArea(cell, cell)
        return true
    }

    private var areaAtMoveStart: Array<BooleanArray> = emptyArray()

    override fun onMoveStart(e: MotionEvent): Boolean {
        // Each row is copied, so later edits to selectedArea leave the snapshot intact.
        areaAtMoveStart = Array(rowCount) { selectedArea[it].clone() }
        return super.onMoveStart(e)
    }

    /**
     * The cells from start to end (inclusive) take the value of the edit mode; the others keep
     * what they held when the drag began.
     */
    override fun applySelection(start: Point, end: Point) {
        val value = groupEditMode == GroupEditMode.Add
        for (row in 0 until rowCount) {
            for (column in 0 until columnCount) {
                // Cells outside the rectangle are restored from the snapshot, so shrinking a drag
                // undoes cells it covered earlier. Example: in Add mode with an empty snapshot, a
                // drag from (1,1) to (3,2) sets rows 1 to 2, columns 1 to 3 to true.
                selectedArea[row][column] = if (row in minOf(start.y, end.y)..maxOf(start.y, end.y) &&
                    column in minOf(start.x, end.x)..maxOf(start.x, end.x)) value else areaAtMoveStart[row][column]
            }
        }
    }

    override fun onSelectArea(start: Point, end: Point) {
        super.onSelectArea(start, end)
        onSelectChangeListener?.invoke()
    }

    companion object {
        fun parseArea(detRegion: String, columnCount: Int, rowCount: Int): MotionDetectionArea {
            return MotionDetectionArea(parseDetectRegion(detRegion, columnCount, rowCount))
        }

        fun parseDetectRegion(
            detRegion: String,
            columnCount: Int,
            rowCount: Int
        ): Array<BooleanArray> {
            return try {
                // Each row is columnCount/4 hex digits. A chunk of any other length is dropped,
                // and the row count check below then fails.
                detRegion.chunked(columnCount / 4).mapNotNull { region ->
                    if (region.length * 4 == columnCount) {
                        region.toLong(16)
                    } else {
                        null
                    }?.let { value ->
                        var curValue: Long = 1
                        return@mapNotNull BooleanArray(columnCount) { false }.apply {
                            // Gravity: [ total column size ] --> [ column pos ]
                            // Ex: 000011110000... --> 0...000011110000...
                            for (i in 0 until columnCount) {
                                // Bit i from the low end goes to column columnCount-1-i, so the
                                // first hex digit covers the leftmost columns. Example with 8
                                // columns: "F0" selects columns 0 to 3 and clears columns 4 to 7.
                                this[(columnCount - 1 - i)] = (value and curValue) > 0
                                // Move to next bit.
                                curValue = curValue shl 1
                            }
                        }
                    }
                }.toTypedArray().also { bkArray ->
                    if (bkArray.size != rowCount) {
                        // This is thrown so that the catch below falls back to the all-selected
                        // default. A non-hex digit does the same, and so does a column count under
                        // 4, which makes the chunk size zero.
                        throw IllegalArgumentException("Parse failed.")
                    }
                }
            } catch (e: Exception) {
                LogUtility.e(MotionDetectionArea::class.simpleName, "Failed to parse detect region: [$detRegion]", e)
                getDefaultDetectRegion(columnCount, rowCount)
            }
        }

        private fun getDefaultDetectRegion(columnCount: Int, rowCount: Int): Array<BooleanArray> {
            return Array(size = rowCount) { BooleanArray(columnCount) { true } }
        }
    }

    /**
     * This is the inverse of parseDetectRegion. Each row becomes a binary string split into groups
     * of 4, each group is written as one lowercase hex digit, and the rows are joined. Example:
     * four true cells then four false cells give "f0".
     */
    val areaParam: String
        get() = selectedArea.joinToString(separator = "") { booleans ->
            booleans.joinToString(separator = "") { selected ->
                if (selected) "1" else "0"
            }.chunked(4)
                .joinToString(separator = "") { detect -> detect.toInt(2).toString(16) }
        }

    override fun clone(): MotionDetectionArea {
        return MotionDetectionArea(Array(selectedArea.size) { selectedArea[it].clone() })
    }
}
