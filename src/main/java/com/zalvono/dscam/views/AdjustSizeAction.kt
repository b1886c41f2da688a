/*
 * Wraps the player's adjustSize call as a no-argument function value.
 */
package com.zalvono.dscam.views

import com.zalvono.dscam.SynoPlayerLib.SynoPlayer

internal class AdjustSizeAction(private val player: SynoPlayer) : () -> Unit {
    override fun invoke() {
        player.adjustSize()
    }
}
