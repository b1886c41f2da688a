/*
 * Pairs a GATT characteristic with lazily created read and write buffers, and loads the write
 * buffer at once when data is given.
 */
package com.zalvono.svslib.bleconnector

import android.bluetooth.BluetoothGattCharacteristic

class BleCharacteristicWrapper(val characteristic: BluetoothGattCharacteristic, data: ByteArray? = null) {
	val readBuffer by lazy {
		ReadBuffer()
	}
	val writeBuffer by lazy {
		WriteBuffer()
	}

	init {
		if (data != null) {
			writeBuffer.setData(data)
		}
	}
}
