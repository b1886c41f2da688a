package com.zalvono.svslib.bleconnector

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.java.KoinJavaComponent

/** A 16-bit Bluetooth short UUID ("2902") as the full base UUID string. */
val String.toFullUUIDString: String
	get() = "0000$this-0000-1000-8000-00805F9B34FB"

private val gattService: GattService by KoinJavaComponent.inject(GattService::class.java)

/**
 * Reads the characteristic once and adds the value to the wrapper's read buffer, which is
 * returned; its data is what has arrived so far.
 */
suspend fun readBufferForFlow(gatt: BluetoothGatt, context: Context, tag: TagName, wrapper: BleCharacteristicWrapper): ReadBuffer =
	readOnce(gatt, tag, wrapper)

/** Reads the characteristic once into the wrapper's read buffer, which is returned. */
suspend fun readBufferForBytes(gatt: BluetoothGatt, context: Context, tag: TagName, wrapper: BleCharacteristicWrapper): ReadBuffer =
	readOnce(gatt, tag, wrapper)

private suspend fun readOnce(gatt: BluetoothGatt, tag: TagName, wrapper: BleCharacteristicWrapper): ReadBuffer =
	suspendCancellableCoroutine { continuation ->
		gattService.addReadWriteOnceCallback(gatt, wrapper.characteristic, object : BluetoothGattCallback() {
			@Deprecated("Deprecated in Java")
			override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
				if (status != BluetoothGatt.GATT_SUCCESS) {
					LogUtility.e(tag.tagName, "read failed, status: $status")
				} else {
					@Suppress("DEPRECATION")
					wrapper.readBuffer.read(characteristic.value)
				}
				if (continuation.isActive) continuation.resume(wrapper.readBuffer)
			}
		})
		if (!gattService.read(gatt, wrapper.characteristic)) {
			LogUtility.e(tag.tagName, "read could not be started")
			continuation.resume(wrapper.readBuffer)
		}
	}

/** Sends the next fragment of the wrapper's write buffer; true once the peripheral confirmed it. */
suspend fun internalWriteAttempt(gatt: BluetoothGatt, context: Context, tag: TagName, wrapper: BleCharacteristicWrapper): Boolean =
	suspendCancellableCoroutine { continuation ->
		gattService.addReadWriteOnceCallback(gatt, wrapper.characteristic, object : BluetoothGattCallback() {
			override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
				if (status != BluetoothGatt.GATT_SUCCESS) LogUtility.e(tag.tagName, "write failed, status: $status")
				if (continuation.isActive) continuation.resume(status == BluetoothGatt.GATT_SUCCESS)
			}
		})
		if (!gattService.write(gatt, wrapper, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)) {
			LogUtility.e(tag.tagName, "write could not be started")
			if (continuation.isActive) continuation.resume(false)
		}
	}
