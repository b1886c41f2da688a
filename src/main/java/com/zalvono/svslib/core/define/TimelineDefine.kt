package com.zalvono.svslib.core.define

object TimelineDefine {
    /** Type codes of the timeline eventMap runs; the ordinals are the codes, so the order stays. */
    enum class TimelineType {
        TIMELINE_TYPE_NONE,
        TIMELINE_TYPE_MOTION,
        TIMELINE_TYPE_IO,
        TIMELINE_TYPE_MOTION_IO,
        TIMELINE_TYPE_ANALYTICS,
        TIMELINE_TYPE_RECORD
    }
}
