package com.zalvono.svslib.core.util

import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Groups the values of [source] into lists, one list per [period]. A window with no value emits
 * nothing; what is left when the source completes is emitted last.
 */
class TimedChunkFlow<T>(private val source: Flow<T>, private val period: Duration) {
    val resultFlow: Flow<List<T>> = channelFlow {
        val buffer = mutableListOf<T>()
        val lock = Mutex()
        suspend fun drain(): List<T> = lock.withLock { buffer.toList().also { buffer.clear() } }
        val ticker = launch {
            while (true) {
                delay(period)
                drain().takeIf { it.isNotEmpty() }?.let { send(it) }
            }
        }
        source.collect { value -> lock.withLock { buffer.add(value) } }
        ticker.cancel()
        drain().takeIf { it.isNotEmpty() }?.let { send(it) }
    }
}
