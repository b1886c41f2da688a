package com.zalvono.dscam.tasks.timelapse

import com.zalvono.dscam.recording.SrvRecDownloadTask
import com.zalvono.dscam.timeLapse.TimeLapseModel

/**
 * A task to download the SVS time lapse recording
 */
class SVSTimeLapseDownloadTask(model: TimeLapseModel) : SrvRecDownloadTask(model) {

    /**
     * Sets the recording event type from the time lapse model.
     */
    init {
        mRecEvtType = model.eventType
    }
}
