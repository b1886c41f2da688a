package com.zalvono.dscam.synoplayer.overlay

import com.zalvono.svs.synoplayer.overlay.grid.SelectableGridArea
import com.zalvono.svslib.core.util.LogUtility

class MotionDetectionArea(selectedArea: Array<BooleanArray>) : SelectableGridArea(selectedArea) {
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
                // Each row is columnCount / 4 hex digits, 4 columns per digit. A piece of another
                // length, such as a short trailing chunk, is dropped, and the row-count check
                // below then fails.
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
                                // Bit i counted from the lowest bit fills column columnCount-1-i,
                                // so the first hex digit covers the leftmost columns. Example with
                                // 8 columns: "F0" becomes 11110000.
                                this[(columnCount - 1 - i)] = (value and curValue) > 0
                                // Move to next bit.
                                curValue = curValue shl 1
                            }
                        }
                    }
                }.toTypedArray().also { bkArray ->
                    if (bkArray.size != rowCount) {
                        throw IllegalArgumentException("Parse failed.")
                    }
                }
            } catch (e: Exception) {
                LogUtility.e(MotionDetectionArea::class.simpleName, "Failed to parse detect region: [$detRegion]", e)
                // Any failure falls back to a grid with every cell selected. This covers non-hex
                // text, a wrong row count, a value too large for a Long, or columnCount below 4,
                // where chunked(0) throws.
                getDefaultDetectRegion(columnCount, rowCount)
            }
        }

        private fun getDefaultDetectRegion(columnCount: Int, rowCount: Int): Array<BooleanArray> {
            return Array(size = rowCount) { BooleanArray(columnCount) { true } }
        }
    }

    /**
     * Inverse of parseDetectRegion: each row becomes 4 bits per lowercase hex digit, for example
     * 11110000 becomes "f0".
     */
    val areaParam: String
        get() = selectedArea.joinToString(separator = "") { booleans ->
            booleans.joinToString(separator = "") { selected ->
                if (selected) "1" else "0"
            }.chunked(4)
                .joinToString(separator = "") { detect -> detect.toInt(2).toString(16) }
        }

    override fun clone(): MotionDetectionArea {
        return MotionDetectionArea(selectedArea.clone())
    }
}
