/*
 * Turns each playback time change into a seek-bar update posted to the osd, measured from the
 * recording's start; it does nothing when there is no recording model.
 */
package com.zalvono.dscam.views

import com.zalvono.dscam.SynoPlayerLib.SynoPlayer
import com.zalvono.svslib.core.model.RecModel

internal class SeekBarUpdateListener(val player: NewFloatingPlayer) : SynoPlayer.TimeChangedListener {

    override fun onTimeChanged(newTimeInMs: Long) {
        val recModel: RecModel = player.recModel ?: return
        // Position relative to the start of the recording
        val playerTimeMs = newTimeInMs - recModel.startDate.time
        player.osd.post(SeekBarUpdateRunnable(recModel, playerTimeMs, this, newTimeInMs))
    }
}
