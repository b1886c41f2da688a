/*
 * Callback receiving the range's start and stop times when range selection ends.
 */
package com.zalvono.dscam.timeline

interface TimelineRangeTimeSelectEndListener {
    fun onRangeTimeSelectEnd(rangeStartTime: Long, rangeStopTime: Long)
}
