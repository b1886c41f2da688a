/*
 * Maps touches on the layer to cells of `selectedArea` by scaling each position against the
 * layer's width and height. A click toggles one cell and reports it. A drag works in three steps:
 * onMoveStart records the start cell and a copy of the grid, each onMove rebuilds the grid from
 * that copy, and onMoveEnd reports the start and end cells through onSelectArea. Move-status
 * listeners and the can-move check are handled by `movableHelper`.
 */
package com.zalvono.svs.synoplayer.overlay.grid

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.view.MotionEvent
import com.zalvono.svs.synoplayer.R
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElement
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElement.MoveStatus
import com.zalvono.svs.synoplayer.overlay.MovableOverlayElementHelper
import com.zalvono.svs.synoplayer.overlay.MoveStatusDelegate
import com.zalvono.svs.synoplayer.overlay.OverlayElement
import kotlin.math.max
import kotlin.math.min

/**
 * A grid over the whole picture whose cells ([row][column]) are selected by dragging: the cells in
 * the rectangle from the first touched cell to the current one take the opposite of the first
 * cell's state. A click toggles one cell.
 */
open class SelectableGridArea(var selectedArea: Array<BooleanArray>) : OverlayElement(), MovableOverlayElement {
    private val movableHelper = MovableOverlayElementHelper()
    override var isMoving by MoveStatusDelegate(movableHelper)
    override var isFocusable: Boolean = true

    var needShowGrid = false
        set(value) {
            field = value
            refresh()
        }

    val rowCount: Int get() = selectedArea.size
    val columnCount: Int get() = selectedArea.firstOrNull()?.size ?: 0

    // State of the grid when the drag began, and the drag's cells
    private var areaAtStart: Array<BooleanArray> = emptyArray()
    private var startCell: Point? = null
    private var currentX = 0f
    private var currentY = 0f

    private val gridPaint by lazy {
        Paint().apply {
            color = context.getColor(R.color.player_overlay_grid_line)
            style = Paint.Style.STROKE
        }
    }

    private val selectedPaint by lazy {
        Paint().apply { color = context.getColor(R.color.player_overlay_grid_selected) }
    }

    open fun getSelectedAreaPaint(): Paint = selectedPaint

    /**
     * Any touch counts as a hit once the element has a layer, because the grid spans the whole
     * layer.
     */
    override fun isHit(event: MotionEvent): Boolean = layer != null

    /**
     * Returns null when there is no layer, no rows or columns, or the layer has no size. Otherwise
     * it returns Point(column, row). For example, with width 400 and 4 columns, x = 250 gives 2.5,
     * which becomes column 2. Positions past either edge are clamped to the first or last cell.
     */
    protected fun getCell(x: Float, y: Float): Point? {
        val layer = layer ?: return null
        if (rowCount == 0 || columnCount == 0 || layer.width <= 0f || layer.height <= 0f) return null
        val column = (x / layer.width * columnCount).toInt().coerceIn(0, columnCount - 1)
        val row = (y / layer.height * rowCount).toInt().coerceIn(0, rowCount - 1)
        return Point(column, row)
    }

    override fun onClick(e: MotionEvent): Boolean {
        val cell = getCell(e.x, e.y) ?: return false
        // The array is indexed [row][column], so the cell's y comes first.
        selectedArea[cell.y][cell.x] = !selectedArea[cell.y][cell.x]
        onSelectArea(cell, cell)
        return true
    }

    override fun onMoveStart(e: MotionEvent): Boolean {
        val cell = getCell(e.x, e.y) ?: return false
        startCell = cell
        currentX = e.x
        currentY = e.y
        // Each row is copied so the snapshot does not share arrays with `selectedArea`. Every
        // onMove rebuilds from this copy, so cells that leave the shrinking rectangle get their
        // starting state back.
        areaAtStart = Array(rowCount) { selectedArea[it].clone() }
        return super.onMoveStart(e)
    }

    override fun onMove(dx: Float, dy: Float): Boolean {
        val start = startCell ?: return false
        // The tracked position moves opposite to dx and dy, so the deltas are taken as the old
        // position minus the new one.
        currentX -= dx
        currentY -= dy
        val end = getCell(currentX, currentY) ?: return false
        applySelection(start, end)
        refresh()
        return super.onMove(dx, dy)
    }

    override fun onMoveEnd(): Boolean {
        val start = startCell
        val end = getCell(currentX, currentY)
        // Clearing the start cell here makes later onMove calls return false until the next
        // onMoveStart.
        startCell = null
        val result = super.onMoveEnd()
        // The end cell comes from the last tracked position. The helper's result is returned even
        // when nothing is reported.
        if (start != null && end != null) {
            onSelectArea(start, end)
        }
        return result
    }

    /**
     * Sets the cells between start and end (inclusive) to the opposite of the start cell's state.
     */
    protected open fun applySelection(start: Point, end: Point) {
        // The new value is the opposite of the start cell's state before the drag. For start (1,0)
        // and end (3,2), columns 1..3 of rows 0..2 take that value, and every other cell gets its
        // snapshot state back.
        val value = !areaAtStart[start.y][start.x]
        for (row in 0 until rowCount) {
            for (column in 0 until columnCount) {
                selectedArea[row][column] = if (row in min(start.y, end.y)..max(start.y, end.y) &&
                    column in min(start.x, end.x)..max(start.x, end.x)) value else areaAtStart[row][column]
            }
        }
    }

    /**
     * Called once a selection is finished, with its first and last cells (x = column, y = row).
     */
    open fun onSelectArea(start: Point, end: Point) {
        // The base version only redraws.
        refresh()
    }

    override fun onDraw(canvas: Canvas) {
        val layer = layer ?: return
        if (rowCount == 0 || columnCount == 0) return
        val cellWidth = layer.width / columnCount
        val cellHeight = layer.height / rowCount
        val paint = getSelectedAreaPaint()
        for (row in 0 until rowCount) {
            for (column in 0 until columnCount) {
                if (selectedArea[row][column]) {
                    canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight, paint)
                }
            }
        }
        if (needShowGrid) {
            // The loops start at 1, so only inner lines are drawn and the outer border is left
            // out.
            for (column in 1 until columnCount) {
                canvas.drawLine(column * cellWidth, 0f, column * cellWidth, layer.height, gridPaint)
            }
            for (row in 1 until rowCount) {
                canvas.drawLine(0f, row * cellHeight, layer.width, row * cellHeight, gridPaint)
            }
        }
    }

    /**
     * isMoving also reads its state from this same helper through MoveStatusDelegate.
     */
    override fun addOnMoveStatusChangedListener(l: (MoveStatus) -> Unit) = movableHelper.addOnMoveStatusChangedListener(l)
    override fun removeOnMoveStatusChangedListener(l: (MoveStatus) -> Unit) = movableHelper.removeOnMoveStatusChangedListener(l)
    override fun clearOnMoveStatusChangedListener() = movableHelper.clearOnMoveStatusChangedListener()
    override fun notifyMove(status: MoveStatus) = movableHelper.notifyMove(status)
    override fun setCanMoveListener(l: ((dx: Float, dy: Float) -> Boolean)?) = movableHelper.setCanMoveListener(l)
    override fun canMove(dx: Float, dy: Float): Boolean = movableHelper.canMove(dx, dy)

    /**
     * The rows are copied one by one. needShowGrid and any drag state are not carried over.
     */
    override fun clone(): SelectableGridArea = SelectableGridArea(Array(rowCount) { selectedArea[it].clone() })
}
