/*
 * Callback for a moved range start or stop; both methods receive the full pair.
 */
package com.zalvono.dscam.timeline

interface TimelineRangeTimeChangedListener {
    fun onStartTimeChanged(startTime: Long, stopTime: Long)
    fun onStopTimeChanged(startTime: Long, stopTime: Long)
}
