/*
 * Acts as the single BluetoothGattCallback for GATT connections and routes each event to listeners
 * registered per device address or per address and characteristic. A connection error or a
 * successful disconnect runs that device's disconnect action once. The connecting-state listener
 * is completed through its onServicesDiscovered, both after discovery and on a connection error,
 * carrying the status. Read and write results go to one-shot listeners that are removed as they
 * fire. Notifications go to per-device, per-characteristic flows made by getDataSourceFlow.
 * Listeners must be registered before the GATT operation they wait for. Concurrent maps are used
 * because registration and callbacks may run on different threads.
 */
package com.zalvono.svslib.bleconnector

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile

import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow

class GattCallbackInterceptor: TagName {

    /**
     * Keyed by device address, and removed on the first discovery or error, so each registration
     * fires at most once.
     */
    private val connectingStateOnceListener = ConcurrentHashMap<String, BluetoothGattCallback>()
    private val disconnectedListener = ConcurrentHashMap<String, () -> Unit>()
    /**
     * add and remove compute the same key from the address and characteristic hash codes, so a
     * listener is found only for the pair it was added with.
     */
    private val interceptOnceListener = ConcurrentHashMap<Int, BluetoothGattCallback>()
    /**
     * The outer map is concurrent; the inner per-device map is a plain mutableMapOf.
     */
    private val observerFlows = ConcurrentHashMap<String, MutableMap<BluetoothGattCharacteristic, MutableSharedFlow<ByteArray>>>()

    val callback: BluetoothGattCallback = object: BluetoothGattCallback() {
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Removed before the status check, so the listener also receives failed discoveries
            // and must inspect the status itself.
            connectingStateOnceListener.remove(gatt.device.address)?.onServicesDiscovered(gatt, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtility.d(tagName, "${gatt.device.address} services discovered.")
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Any non-success status takes the else branch, whatever newState reports.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                when (newState) {
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        LogUtility.d(tagName, "${gatt.device.address} disconnected, clearing local gatt resources.")
                        disconnectedListener.remove(gatt.device.address)?.invoke()
                    }
                    BluetoothProfile.STATE_CONNECTING -> {
                        LogUtility.d(tagName, "${gatt.device.address} connecting.")
                    }
                    BluetoothProfile.STATE_CONNECTED -> {
                        LogUtility.d(tagName, "${gatt.device.address} connected, discovering services.")
                        // The resulting onServicesDiscovered completes the pending connecting
                        // listener.
                        gatt.discoverServices()
                    }
                    BluetoothProfile.STATE_DISCONNECTING -> {
                        LogUtility.d(tagName, "${gatt.device.address} disconnecting.")
                    }
                }
            } else {
                LogUtility.e(tagName, "error occur when connecting to ${gatt.device.address}, status: $status")
                // The disconnect action runs first, then a caller waiting on the connection is
                // given the error status through onServicesDiscovered.
                disconnectedListener.remove(gatt.device.address)?.invoke()
                connectingStateOnceListener.remove(gatt.device.address)?.onServicesDiscovered(gatt, status)
            }
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            // With no registered listener, the read result is dropped.
            removeOnceInterceptorListener(gatt, characteristic)?.onCharacteristicRead(gatt, characteristic, status)
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            // Only flows created through getDataSourceFlow receive values. Those flows do not
            // replay, so a value is lost unless a collector is subscribed.
            observerFlows[gatt.device.address]?.get(characteristic)?.tryEmit(value)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            // Used before API 33, where the value is read from the characteristic itself instead
            // of being passed in.
            observerFlows[gatt.device.address]?.get(characteristic)
                ?.tryEmit(characteristic.value)
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            // Handled like reads: the listener is removed and called once.
            removeOnceInterceptorListener(gatt, characteristic)?.onCharacteristicWrite(gatt, characteristic, status)
        }
    }

    fun addDisconnectedListener(
        address: String,
        listener: () -> Unit
    ): (() -> Unit)? {
        // Replaces any action for this address and returns the previous one, or null.
        return this.disconnectedListener.put(address, listener)
    }

    /**
     * Removes without invoking, so a later disconnect runs nothing.
     */
    fun removeDisconnectedAction(address: String): (() -> Unit)? = this.disconnectedListener.remove(address)

    fun addConnectingStateOnceListener(address: String, listener: BluetoothGattCallback): BluetoothGattCallback?
            = this.connectingStateOnceListener.put(address, listener)

    /**
     * Returns the listener previously stored under the same key, if any; registering after issuing
     * the read or write may miss a fast callback.
     */
    fun addOnceInterceptorListener(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, listener: BluetoothGattCallback): BluetoothGattCallback? {
        return interceptOnceListener.put(gatt.device.address.hashCode() + characteristic.hashCode(), listener)
    }

    fun removeOnceInterceptorListener(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic): BluetoothGattCallback? {
        return interceptOnceListener.remove(gatt.device.address.hashCode() + characteristic.hashCode())
    }

    fun getDataSourceFlow(deviceMac: String, characteristic: BluetoothGattCharacteristic): MutableSharedFlow<ByteArray> {
        // Repeated calls with the same address and characteristic return the same flow. The
        // unlimited buffer means tryEmit never fails and values queue for slow collectors.
        return observerFlows.getOrPut(deviceMac) { mutableMapOf() }.getOrPut(characteristic) { MutableSharedFlow(extraBufferCapacity = Channel.UNLIMITED) }
    }
}
