/*
 * Lists the picture-in-picture actions. Each action carries a drawable id, a title and a
 * description. UNKNOWN is the default handed to Common.getEnum by the indexed lookup.
 */
package com.zalvono.dscam.pip

import com.zalvono.dscam.R
import com.zalvono.svslib.core.util.Common

enum class PIPAction(val drawableId: Int, val title: String, val description: String) {
    UNKNOWN(R.drawable.bt_action_disable, "Unknown", "unknown"),
    PLAY(R.drawable.icon_pip_play, "PLAY", "play"),
    /**
     * The disabled play and pause entries reuse the enabled title and description, so only the
     * drawable tells them apart. The previous and next entries have their own text.
     */
    PLAY_DISABLED(R.drawable.icon_pip_play_disable, "PLAY", "play"),
    PAUSE(R.drawable.icon_pip_pause, "PAUSE", "pause"),
    PAUSE_DISABLED(R.drawable.icon_pip_pause_disable, "PAUSE", "pause"),

    MUTE(R.drawable.bt_osd_mute, "MUTE", "mute"),
    UNMUTE(R.drawable.bt_osd_unmute, "UNMUTE", "unmute"),
    PREV_CAM(R.drawable.icon_pip_previous,"PREVCAM","prevcam"),
    NEXT_CAM(R.drawable.icon_pip_next,"NEXTCAM", "nextcam"),
    PREV_CAM_DISABLED(R.drawable.icon_pip_previous_disable,"PREVCAMDISABLED", "prevcamdisabled"),
    NEXT_CAM_DISABLED(R.drawable.icon_pip_next_disable,"NEXTCAMDISABLED", "nextcamdisabled"),
    LIVE(R.drawable.icon_pip_live,"LIVE", "live");

    companion object {
        /**
         * The value from Common.getEnum, given UNKNOWN as the enum reference.
         */
        operator fun get(type:Int) = Common.getEnum(type, UNKNOWN)
    }
}
