/*
 * Singleton function returning a new, empty list of range-select-end listeners on each call.
 */
package com.zalvono.dscam.timeline

private object RangeTimeSelectEndListenersFactory : () -> ArrayList<TimelineRangeTimeSelectEndListener> {
    override fun invoke(): ArrayList<TimelineRangeTimeSelectEndListener> {
        return ArrayList()
    }
}
