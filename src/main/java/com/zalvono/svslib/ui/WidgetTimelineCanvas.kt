/*
 * Tests whether a nullable float lies in a window centred on position, e.g. position 5 with range
 * 2 accepts 4 to 6.
 */
package com.zalvono.svslib.ui

internal fun Float?.isNearBy(position: Float, range: Float): Boolean = if (range < 0) false else {
    this != null && this>= position - range / 2 && this <= position + range / 2
}
