package com.zalvono.dscam.fragments

import com.zalvono.dscam.SynoPlayerLib.SynoPlayer

/**
 * One player slot: the player, its optional listener and the clear-status flag.
 */
data class PlayerBundle(
    val synoPlayer: SynoPlayer,
    val listener: SynoPlayer.EventListener?,
    val blClearStatus: Boolean
)
