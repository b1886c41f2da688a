/*
 * Starts characteristic reads and writes on a BluetoothGatt, and hands one-time callbacks and
 * data-source flows to the injected callback interceptor. Each write sends the next fragment from
 * the wrapper's write buffer. On Android 13 and later it uses the call that returns a status code;
 * on older versions it sets the characteristic's value and write type first.
 */
package com.zalvono.svslib.bleconnector

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothStatusCodes
import android.os.Build
import kotlinx.coroutines.flow.SharedFlow
import org.koin.java.KoinJavaComponent

class GattService {
	/**
	 * Koin's inject is lazy, so the module must be loaded before the first call that uses the
	 * interceptor.
	 */
	private val callbackInterceptor by KoinJavaComponent.inject<GattCallbackInterceptor>(GattCallbackInterceptor::class.java)

	fun addReadWriteOnceCallback(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, listener: BluetoothGattCallback): BluetoothGattCallback? {
		return callbackInterceptor.addOnceInterceptorListener(gatt, characteristic, listener)
	}

	fun getDataSourceFlow(deviceMac: String, characteristic: BluetoothGattCharacteristic): SharedFlow<ByteArray> = callbackInterceptor.getDataSourceFlow(deviceMac, characteristic)

	/**
	 * False when the write could not be started.
	 */
	fun write(gatt: BluetoothGatt, characteristicWrapper: BleCharacteristicWrapper, type: Int): Boolean {
		// If write() returns null, the GATT is not touched and the method returns false.
		return characteristicWrapper.writeBuffer.write()?.let {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				gatt.writeCharacteristic(
					characteristicWrapper.characteristic,
					it,
					type
				) == BluetoothStatusCodes.SUCCESS
			} else {
				val characteristic = characteristicWrapper.characteristic
				@Suppress("DEPRECATION")
				characteristic.value = it
				characteristic.writeType = type
				@Suppress("DEPRECATION")
				gatt.writeCharacteristic(characteristic)
			}
		} ?: false
	}

	fun read(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic): Boolean {
		return gatt.readCharacteristic(characteristic)
	}
}
