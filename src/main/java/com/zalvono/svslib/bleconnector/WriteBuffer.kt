package com.zalvono.svslib.bleconnector

class WriteBuffer : BleBuffer() {
	private var dataSize = 0
	private var sequence = 0

	@Throws(IllegalArgumentException::class)
	fun setData(data: ByteArray) {
		// Restart numbering so the first write() sends sequence 1.
		sequence = 0
		dataSize = data.size
		// Each fragment carries 19 payload bytes; 2414 bytes needs 128 and is rejected.
		if ((dataSize + 18) / 19 > 127) {
			throw IllegalStateException("The maximum sequence of assigned data exceeds 127")
		}
		if (256 < dataSize) {
			wrapBuffer(256, dataSize, 0)
		} else {
			buffer = createBuffer(256)
		}
		buffer?.let {
			data.copyInto(
				destination = it,
				endIndex = dataSize,
			)
		}
	}

	fun write(): ByteArray? {
		return buffer?.let {
			val startOffset =
				getSegmentOffset(++sequence)
			// Last fragment once the remainder fits in 19 bytes.
			if (startOffset + 19 >= dataSize) {
				hasMoreData = false
			}
			val dataLimited = (dataSize - startOffset).coerceAtMost(19)
			// Header byte plus up to 19 payload bytes, so at most 20 bytes.
			val byteArray = ByteArray(dataLimited + 1)
			// Header byte: sequence in the low 7 bits, high bit set while more fragments follow
			byteArray[0] = ((sequence and 0b01111111).toByte())
			if (hasNext) {
				byteArray[0] = (byteArray[0] + 0b10000000).toByte()
			}
			it.copyInto(
				destination = byteArray,
				startIndex = startOffset,
				endIndex = startOffset + dataLimited,
				destinationOffset = 1
			)
			byteArray
		}
	}
}
