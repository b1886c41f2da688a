/*
 * Builds a fresh motion-icon time listener bound to the given player on each call.
 */
package com.zalvono.dscam.views

import com.zalvono.dscam.SynoPlayerLib.SynoPlayer

internal class MDIconListenerFactory(private val player: NewFloatingPlayer) : () -> SynoPlayer.TimeChangedListener {
    override fun invoke(): SynoPlayer.TimeChangedListener {
        return MDIconListener(player)
    }
}
