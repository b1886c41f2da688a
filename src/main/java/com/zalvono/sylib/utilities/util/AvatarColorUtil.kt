package com.zalvono.sylib.utilities.util

import android.content.Context

object AvatarColorUtil {
    private val COLORS = intArrayOf(
        0xFF1E88E5.toInt(), 0xFF43A047.toInt(), 0xFFE53935.toInt(), 0xFF8E24AA.toInt(),
        0xFFFB8C00.toInt(), 0xFF00897B.toInt(), 0xFF3949AB.toInt(), 0xFF6D4C41.toInt()
    )

    /** One colour an account keeps: picked from a fixed set by the account name. */
    @JvmStatic
    fun getAvatarColor(account: String, context: Context): Int =
        COLORS[Math.floorMod(account.lowercase().hashCode(), COLORS.size)]
}
