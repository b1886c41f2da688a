/*
 * Reacts to playback time changes by posting a search for the next action, only with a recording
 * list shown, outside live view, in action-only play mode.
 */
package com.zalvono.dscam.views

import com.zalvono.dscam.SynoPlayerLib.SynoPlayer
import com.zalvono.dscam.reclist.PlayerRecListFragment
import com.zalvono.dscam.timeline.TimelineController
import com.zalvono.svslib.core.model.TimelineModel
import java.util.Date

internal class FindNextActionListener(val player: NewFloatingPlayer) : SynoPlayer.TimeChangedListener {
    override fun onTimeChanged(newTimeInMs: Long) {
        if (player.listFragment is PlayerRecListFragment && !player.isLiveView) {
            if (player.playMode == TimelineController.PlayMode.PLAY_ACTION_ONLY) {
                val model = player.listFragment?.selectedModel
                // No search is posted while the selected timeline model still covers the new time.
                if (model is TimelineModel && model.isCover(Date(newTimeInMs))) {
                    return
                }
                player.post(FindNextActionRunnable(this))
            }
        }
    }
}
