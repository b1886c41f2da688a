package com.zalvono.DScam.views

import com.zalvono.DScam.SynoPlayerLib.SynoPlayer

/**
 * Wraps adjustSize as a function value for callers expecting () -> Unit.
 */
internal class AdjustSizeAction(private val player: SynoPlayer) : () -> Unit {
    override fun invoke() {
        player.adjustSize()
    }
}
