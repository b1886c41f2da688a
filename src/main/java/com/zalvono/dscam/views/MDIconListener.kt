/*
 * On each time change, posts an update to the motion icon's view queue that marks whether the
 * focus date falls in an action.
 */
package com.zalvono.dscam.views

import android.widget.ImageView
import com.zalvono.dscam.R
import com.zalvono.dscam.SynoPlayerLib.SynoPlayer
import com.zalvono.dscam.reclist.PlayerNotificationListFragment
import com.zalvono.dscam.reclist.PlayerRecListFragment

internal class MDIconListener(private val player: NewFloatingPlayer) : SynoPlayer.TimeChangedListener {
    override fun onTimeChanged(newTimeInMs: Long) {
        val mdIcon: ImageView = player.findViewById<ImageView>(R.id.floating_player_osd_motion_detection)
        mdIcon.post {
            // Only a maximized player that was opened from multi view, or that shows a recording
            // or notification list, shows motion state; in every other state the state is cleared.
            if (player.isMaximize && (player.isOpenFromMultiView || player.listFragment is PlayerRecListFragment
                            || player.listFragment is PlayerNotificationListFragment)) {
                player.setMotionDetected(player.timelinePlayerManager.isFocusDateInAction)
            } else {
                player.clearMotionDetected()
            }
        }
    }
}
