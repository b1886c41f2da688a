package com.zalvono.dscam.adapters

/**
 * Settle delay bounded by a maximum wait: each request is delayed by at most [settleMs], and the
 * fire deadline never falls more than [maxWaitMs] after the first request still pending since the
 * last [fired].
 *
 * delayUntilFire records the first pending request time and returns the delay until its fire
 * deadline, capped to [0, settleMs]; the caller posts that delay.
 */
class SettleWithMaxWait(
    private val settleMs: Long,
    private val maxWaitMs: Long
) {
    private var firstRequestedAt: Long? = null

    fun delayUntilFire(now: Long): Long {
        // Only the first request since fired() sets the anchor. With settle 300 and max wait 1000,
        // a request at 900 waits 100, and one at 1200 waits 0.
        val first = firstRequestedAt ?: now.also { firstRequestedAt = it }
        return (first + maxWaitMs - now).coerceIn(0, settleMs)
    }

    /**
     * Must be called when the fire runs, or every later request gets a delay of 0.
     */
    fun fired() {
        firstRequestedAt = null
    }
}
