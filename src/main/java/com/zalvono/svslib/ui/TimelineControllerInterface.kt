package com.zalvono.svslib.ui

import com.zalvono.svslib.core.model.TimelineActionModel
import com.zalvono.svslib.core.model.TimelineRecModel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the timeline view asks of its controller: the data to draw, the selected range, and the
 * scroll and range-selection gestures. The range-selection steps do nothing unless overridden.
 */
interface TimelineControllerInterface {
    var rangeStartTime: Long
    var rangeStopTime: Long

    fun getTimelineRec(): CopyOnWriteArrayList<TimelineRecModel>

    fun getTimelineAction(): CopyOnWriteArrayList<out TimelineActionModel?>?

    fun handleScroll(focusTimeMs: Long)

    fun handleScrollStart()

    fun handleScrollEnd()

    fun handleSelectStartRange() {}

    fun handleSelectStopRange() {}

    fun handleSelectRangeEnd() {}

    /** The focus time moved past the stop of the selected range. */
    fun handleFocusTimeRanOverStopRange() {}
}
