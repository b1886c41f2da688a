package com.zalvono.svslib.bleconnector

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

/**
 * Common part of the read and write buffers of a fragmented characteristic value. Each fragment
 * is one header byte (sequence 1..127 in the low 7 bits, the high bit set while more fragments
 * follow) and up to [SEGMENT_SIZE] payload bytes.
 */
abstract class BleBuffer {
	protected var buffer: ByteArray? = null
	private val moreData = AtomicBoolean(true)

	protected var hasMoreData: Boolean
		get() = moreData.get()
		set(value) = moreData.set(value)

	/** True while more fragments are to be sent or received. */
	val hasNext: Boolean
		get() = hasMoreData

	protected fun compareAndSetHasMoreData(expect: Boolean, update: Boolean) = moreData.compareAndSet(expect, update)

	protected fun getGetSequence(header: Byte): Int = header.toInt() and 0b01111111

	protected fun getHasMoreMessage(header: Byte): Boolean = header.toInt() and 0b10000000 != 0

	/** Payload offset of a fragment; negative for a sequence below 1. */
	protected fun getSegmentOffset(sequence: Int): Int = if (sequence < 1) -1 else (sequence - 1) * SEGMENT_SIZE

	protected fun createBuffer(size: Int) = ByteArray(size)

	/**
	 * Replaces the buffer by one of at least [requiredSize] bytes, keeping its content: from
	 * [currentSize] in steps of [growStep], or exactly the larger of both sizes when the step is 0.
	 */
	protected fun wrapBuffer(currentSize: Int, requiredSize: Int, growStep: Int) {
		var newSize = max(currentSize, requiredSize)
		if (growStep > 0) {
			newSize = currentSize
			while (newSize < requiredSize) newSize += growStep
		}
		val newBuffer = createBuffer(newSize)
		buffer?.let { it.copyInto(newBuffer, 0, 0, min(it.size, newSize)) }
		buffer = newBuffer
	}

	companion object {
		const val SEGMENT_SIZE = 19
	}
}
