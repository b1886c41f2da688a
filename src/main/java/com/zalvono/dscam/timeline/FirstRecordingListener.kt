/*
 * Reacts to a recording lookup result by clearing the shortcut panel's reverse state, then either
 * jumping to that recording or falling back to live view. A null result, or a start time not
 * before the current time, leads to live view.
 */
package com.zalvono.dscam.timeline

import com.zalvono.dscam.tasks.AbstractNetworkTask
import com.zalvono.svslib.core.vos.rec.SVSRecListVo
import java.util.Date

private class FirstRecordingListener<Result> internal constructor(private val controller: TimelineController) : AbstractNetworkTask.OnCompleteListener<SVSRecListVo.SVSRecsVo.SVSRecVo?> {

    override fun onComplete(vo: SVSRecListVo.SVSRecsVo.SVSRecVo?) {
        val panel = controller.playerControlPanel
        panel.mShortcutPanel.setReverse(false)
        if (vo != null) {
            // startTime is treated as seconds, so 90 becomes 90000 ms.
            val focusMillis = vo.startTime * 1000L
            if ((focusMillis >= System.currentTimeMillis())) {
                controller.scrollToNowAndPlayLiveView()
            } else {
                val focusDate = Date(focusMillis)
                // Focus is set and playback started inside the callback passed to
                // preFetchTimelineData, not here directly.
                controller.preFetchTimelineData(focusDate, {
                    controller.focusDate = focusDate
                    controller.playRecUnderFocus()
                })
            }
        } else {
            controller.scrollToNowAndPlayLiveView()
        }
    }
}
