/*
 * Geometry helpers for privacy-mask polygons whose points lie in a normalized 0–1 space. They
 * mirror, flip or rotate points in quarter turns, and snap four-point masks to an axis-aligned
 * rectangle, always returning a new list.
 */
package com.zalvono.dscam.camera.edit.privacymask

import android.graphics.PointF
import com.zalvono.dscam.models.CamModel
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost

interface EditPrivacyMaskInterface {

    /**
     * Each axis is inverted only when its CamModel flag is set, so (0.2, 0.3) with only isMirror
     * becomes (0.8, 0.3).
     */
    fun List<PointF>.transformWithMirrorFlip(camModel: CamModel): List<PointF> {
        return this.map {
            PointF(
                if (camModel.isMirror) 1 - it.x else it.x,
                if (camModel.isFlip) 1 - it.y else it.y
            )
        }
    }

    fun List<PointF>.transformMirror(): List<PointF> {
        return this.map { PointF(1f - it.x, it.y) }
    }

    fun List<PointF>.transformFlip(): List<PointF> {
        return this.map { PointF(it.x, 1f - it.y) }
    }

    fun List<PointF>.transformWithRotation(camModel: CamModel): List<PointF> {
        return this.transformWithRotation(camModel.rotation)
    }

    fun List<PointF>.transformWithRotation(rotation: Int): List<PointF> {
        return this.mapNotNull {
            // Adding 4 before the modulo sends -1 to case 3; case 1 turns (0.2, 0.3) into (0.7,
            // 0.2).
            when ((4 + rotation) % 4) {
                0 -> it
                1 -> PointF(1 - it.y, it.x)
                2 -> PointF(1 - it.x, 1 - it.y)
                3 -> PointF(it.y, 1 - it.x)
                else -> null
            }
        }
    }

    fun List<PointF>.reorderToSVSFormat(): List<PointF> {
        // Lists of any size other than four come back unchanged.
        if (this.size != 4) {
            return this
        }
        // Rounding to 1/10000 steps capped at 9999 turns an x of 1.0 into 0.9999.
        val xs = this.map { positionToInt(it.x) }
        val ys = this.map { positionToInt(it.y) }
        val minX = positionToFloat(xs.min())
        val maxX = positionToFloat(xs.max())
        val minY = positionToFloat(ys.min())
        val maxY = positionToFloat(ys.max())

        // Corners come from each axis's min and max, so a skewed quadrilateral becomes its
        // bounding box.
        return listOf(
            PointF(minX, minY), //first index : Top left
            PointF(maxX, minY), //second index : Top right
            PointF(maxX, maxY), //third index : Bottom right
            PointF(minX, maxY), //fourth index : Bottom left
        )
    }

    private fun positionToInt(position: Float) = (position * 10000).roundToInt().coerceAtMost(9999)

    private fun positionToFloat(position: Int) = position.toFloat() / 10000
}
