package com.zalvono.svslib.core.util

import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

fun <T> Flow<List<T>>.flatten(): Flow<T> = flow {
    collect { value ->
        when {
            value.isEmpty() -> Unit
            else -> value.forEach { emit(it) }
        }
    }
}

/**
 * Samples the flow at a given time [duration] and emits the last value obtained from the source flow.
 * If no values are available is waits for [duration] time until the next trial of sample.
 *
 * @param duration positive sample time window
 */
fun <T> Flow<T>.sampleAndKeepLast(duration: Duration): Flow<T> = sampleAndKeepLast(duration.inWholeMilliseconds)

/**
 * Samples the flow at a given time period [duration] and emits the last value obtained from the source flow.
 * If no values are available is waits for [duration] time until the next trial of sample.
 *
 * @param duration positive sample time window in milliseconds
 */
fun <T> Flow<T>.sampleAndKeepLast(duration: Long): Flow<T> {
    // The Duration overload truncates to whole milliseconds, so anything under 1 ms fails here.
    require(duration > 0) { "Sample period should be positive" }
    return channelFlow {
        val latestValue = AtomicReference<T?>(null)
        var completed = false
        onEach { value ->
            latestValue.set(value)
        }.onCompletion {
            completed = true
        }.launchIn(this)

        if (!completed)
            delay(duration) // offset for the 1st sample

        while (!completed) {
            // Taking and clearing the value before each send means a value goes out at most once,
            // and a period with no new value sends nothing. Null source values are never sent,
            // since null marks no new value.
            latestValue.getAndSet(null)?.let { send(it) }
            delay(duration)
        }
        // After the source completes, a value that arrived since the last sample is still sent, so
        // the final value is not dropped.
        latestValue.getAndSet(null)?.let { send(it) }
    }
}

/**
 * Collects the [first][kotlinx.coroutines.flow.first] value from the original flow that satisfies the given [predicate]
 * until [periodMs] has passed.
 *
 * @return the first matching value, or null if none arrived in time
 */
suspend fun <T> Flow<T>.firstWithTimeout(
    periodMs: Duration,
    predicate: (T) -> Boolean = { true }
): T? = withTimeoutOrNull(periodMs) {
    // Null is also returned when the source completes without a match before the timeout.
    firstOrNull(predicate)
}

fun <T> Flow<T>.chunkWith(periodMs: Duration): Flow<List<T>> = TimedChunkFlow(this, periodMs).resultFlow
