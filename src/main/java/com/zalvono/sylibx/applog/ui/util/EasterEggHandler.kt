package com.zalvono.sylibx.applog.ui.util

import android.os.SystemClock
import androidx.preference.Preference

/**
 * Counts quick taps on a preference. Each tap calls [handleEasterEgg] with the taps still needed
 * (repeatCount - 1 down to 0); 0 means the hidden action is due, and the count starts over. A pause
 * longer than [delayDuration] ms between taps also starts the count over.
 */
class EasterEggHandler(
    private val repeatCount: Int,
    private val delayDuration: Long,
    private val handleEasterEgg: (count: Int) -> Unit
) {
    private var tapCount = 0
    private var lastTapTime = 0L

    fun bind(preference: Preference) {
        preference.setOnPreferenceClickListener {
            onTap()
            false
        }
    }

    private fun onTap() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastTapTime > delayDuration) {
            tapCount = 0
        }
        lastTapTime = now
        tapCount++
        val remaining = repeatCount - tapCount
        if (remaining <= 0) {
            tapCount = 0
        }
        handleEasterEgg(remaining.coerceAtLeast(0))
    }
}
