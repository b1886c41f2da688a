package com.zalvono.DScam.fragments

import com.zalvono.DScam.SynoPlayerLib.SynoPlayer

/**
 * One player slot: the player, its optional listener and the clear-status flag.
 */
data class PlayerBundle(
    val synoPlayer: SynoPlayer,
    val listener: SynoPlayer.EventListener?,
    val blClearStatus: Boolean
)
