/*
 * Singleton function returning a new, empty list of range-time-changed listeners on each call.
 */
package com.zalvono.dscam.timeline

private object RangeTimeChangedListenersFactory : () -> ArrayList<TimelineRangeTimeChangedListener> {
    override fun invoke(): ArrayList<TimelineRangeTimeChangedListener> {
        return ArrayList()
    }
}
