/*
 * Applies one seek-bar update: the offset and its whole-number percent of the recording duration.
 */
package com.zalvono.dscam.views

import com.zalvono.svslib.core.model.RecModel

internal class SeekBarUpdateRunnable(
        private val model: RecModel,
        private val playerTimeMs: Long,
        private val listener: SeekBarUpdateListener,
        private val timeMs: Long) : Runnable {

    override fun run() {
        val osd = listener.player.osd
        // For example, 30000 ms into a 120000 ms recording gives 30000*100/120000 = 25.
        osd.updateSeekBar(playerTimeMs, (playerTimeMs * 100 / model.duration).toInt())
    }
}
