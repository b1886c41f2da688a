/*
 * Rebuilds a message from fragments whose first byte holds a sequence number and a more-fragments
 * flag. Each payload is copied into the buffer at the offset for its sequence. Sequences already
 * received are dropped, and the rest are recorded so isAggregated can check that none are missing.
 */
package com.zalvono.svslib.bleconnector

import android.util.SparseIntArray
import kotlin.math.max

class ReadBuffer : BleBuffer() {
	private var packetSize = 0
	private val sparseSequence = SparseIntArray()

	fun isAggregated(): Boolean {
		if (hasNext) {
			return false
		}
		val maxKey = sparseSequence.size().let {
			var maxKey = 0
			for (i in 0 until it) {
				maxKey = max(maxKey, sparseSequence.keyAt(i))
			}
			maxKey
		}
		val maxSize = sparseSequence.size()
		// For example, fragments 1, 2 and 3 give 3 == 3, so the message is complete; fragments 1
		// and 3 give 2 != 3.
		return maxSize == maxKey
	}

	fun getData(): ByteArray {
		val tempBuffer = ByteArray(packetSize)
		buffer?.copyInto(tempBuffer, 0, 0, packetSize)
		return tempBuffer
	}

	fun read(data: ByteArray?) {
		if (data?.size?.let {
				// Empty or null data is ignored.
				if (it <= 0) return
				it
			} == null)
			return
		val sequence = getGetSequence(data[0])
		// Fragments are numbered from 1 and carry the sequence in 7 bits
		if (sequence < 1 || sequence > 127) {
			return
		}
		// Ignore fragments that were already received
		if (sparseSequence.get(sequence) != 0) {
			return
		}
		val startOffset = getSegmentOffset(sequence)
		if (startOffset < 0) {
			return
		}
		// The header byte is not payload, hence the minus one. Fragments may arrive out of order,
		// so the largest end seen is kept.
		packetSize = if (buffer == null) startOffset + data.size - 1 else max(packetSize, startOffset + data.size - 1)
		compareAndSetHasMoreData(!getHasMoreMessage(data[0]), getHasMoreMessage(data[0]))
		buffer?.let {
			if (it.size < packetSize) {
				wrapBuffer(it.size, packetSize, 256)
			}
		} ?: run {
			// The first fragment creates the buffer and clears the sequences left from any earlier
			// message.
			buffer = createBuffer(packetSize)
			sparseSequence.clear()
		}

		buffer?.let {
			data.copyInto(
				destination = it,
				destinationOffset = startOffset,
				startIndex = 1,
				endIndex = data.size
			)
			sparseSequence.put(sequence, sequence)
		}
	}
}
