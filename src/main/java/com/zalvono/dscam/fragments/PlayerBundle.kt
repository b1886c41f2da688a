/*
 * Groups a SynoPlayer with an optional status listener and a boolean flag.
 */
package com.zalvono.dscam.fragments

import com.zalvono.svs.synoplayer.SynoPlayer

data class PlayerBundle(
    val synoPlayer: SynoPlayer,
    val listener: ((SynoPlayer, SynoPlayer.PlayerStatus) -> Unit)?,
    val blClearStatus: Boolean
)
