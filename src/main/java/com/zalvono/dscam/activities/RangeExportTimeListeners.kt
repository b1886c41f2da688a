package com.zalvono.dscam.activities

import com.zalvono.dscam.timeline.TimelineRangeTimeChangedListener
import com.zalvono.dscam.timeline.TimelineRangeTimeSelectEndListener

/** Times typed in the picker move the timeline's range handles. */
internal class FragmentSelectTimeChangedListener(
    private val activity: RangeExportTimePickerActivity
) : TimelineRangeTimeChangedListener {
    override fun onStartTimeChanged(startTime: Long, stopTime: Long) {
        activity.playerFragment.timelinePlayerManager.setRangeStartTime(startTime)
    }

    override fun onStopTimeChanged(startTime: Long, stopTime: Long) {
        activity.playerFragment.timelinePlayerManager.setRangeStopTime(stopTime)
    }
}

/** Range handles dragged on the timeline update the picker's times. */
internal class TimelineSelectTimeChangedListener(
    private val activity: RangeExportTimePickerActivity
) : TimelineRangeTimeChangedListener {
    override fun onStartTimeChanged(startTime: Long, stopTime: Long) {
        activity.timePickerFragment.setStartTime(startTime)
    }

    override fun onStopTimeChanged(startTime: Long, stopTime: Long) {
        activity.timePickerFragment.setStopTime(stopTime)
    }
}

/** When a handle is let go, the timeline zooms to fit the selected range. */
internal class TimelineHandleRangeTimeSelectEndListener(
    private val activity: RangeExportTimePickerActivity
) : TimelineRangeTimeSelectEndListener {
    override fun onRangeTimeSelectEnd(rangeStartTime: Long, rangeStopTime: Long) {
        activity.setTimelineSpan(rangeStartTime, rangeStopTime)
    }
}
