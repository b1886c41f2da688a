/*
 * Reports floating-player usage as one analytics event sent through FirebaseManager. The event
 * name and parameter keys come from the nested enums, and the times are converted from
 * milliseconds to whole seconds.
 */
package com.zalvono.dscam.utils

import android.os.Bundle

class FloatingPlayerFcmSender {

    fun send(
        maxCount: Int,
        maxTimeMillisecond: Long,
        minTimeMillisecond: Long,
    ) {

        // Integer division truncates, so 2500 ms becomes 2 s.
        val maxTimeSec = maxTimeMillisecond.div(1000).toInt()
        val minTimeSec = minTimeMillisecond.div(1000).toInt()

        FirebaseManager.sendAnalyticsLogEvent(
            Event.DATA.key,
            Bundle().apply {
                putInt(EventData.MAX_COUNT.key, maxCount)
                putInt(EventData.MAX_TIME.key, maxTimeSec)
                putInt(EventData.MIN_TIME.key, minTimeSec)
                // The total is the sum of the already truncated values, so 2500 ms and 1700 ms
                // give 2 + 1 = 3, not 4.
                putInt(EventData.TOTAL_TIME.key, maxTimeSec + minTimeSec)
            }
        )
    }

    enum class Event(val key: String) {
        DATA("syno_floating_player_data")
    }

    enum class EventData(val key: String) {
        MAX_COUNT("playerMaximizeCount"),
        MAX_TIME("playerMaximizeTime"),
        MIN_TIME("playerMinimizeTime"),
        TOTAL_TIME("playerTotalTime"),
    }
}
