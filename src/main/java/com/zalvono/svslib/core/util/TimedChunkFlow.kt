package com.zalvono.svslib.core.util

import kotlin.time.Duration
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select

/**
 * Groups the values of [source] into lists: a chunk starts with the first value after the last
 * chunk and is emitted [period] later with every value that arrived meanwhile. No empty chunk is
 * emitted; what is left when the source completes is emitted at once.
 */
class TimedChunkFlow<T>(private val source: Flow<T>, private val period: Duration) {

    val resultFlow: Flow<List<T>> = channelFlow {
        val values = Channel<T>(Channel.UNLIMITED)
        launch {
            try {
                source.collect { values.send(it) }
            } finally {
                values.close()
            }
        }
        while (true) {
            // Wait without limit for the value that opens a chunk.
            val first = values.receiveCatching().getOrNull() ?: break
            val chunk = mutableListOf(first)
            val deadline = System.nanoTime() + period.inWholeNanoseconds
            var open = true
            while (open) {
                val leftMs = (deadline - System.nanoTime()) / 1_000_000
                if (leftMs <= 0) break
                select {
                    values.onReceiveCatching { result ->
                        result.getOrNull()?.let { chunk.add(it) } ?: run { open = false }
                    }
                    onTimeout(leftMs) { open = false }
                }
            }
            send(chunk.toList())
        }
    }
}
