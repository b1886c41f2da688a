package com.zalvono.dscam.activities

class DoubleBackToExit(
    private val windowMs: Long,
    private val nowMs: () -> Long,
) {
    private var lastBackMs: Long? = null

    /** @return true if should exit; false if we just consumed the first tap. */
    fun onBack(): Boolean {
        val now = nowMs()
        val prev = lastBackMs
        // Strictly less than: with a 2000 ms window, taps at 0 and 1999 exit, but 0 and 2000 do
        // not.
        if (prev != null && now - prev < windowMs) return true
        lastBackMs = now
        return false
    }
}
