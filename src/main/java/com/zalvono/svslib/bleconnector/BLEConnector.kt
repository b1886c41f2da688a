/*
 * Wraps BLE reads, writes and notification subscriptions for a device identified by its MAC
 * address, using a GATT connection acquired from GattResourceManager. Each operation acquires the
 * connection, resolves the characteristic for the given ServiceType and wraps it in a
 * BleCharacteristicWrapper. It then repeats timed attempts until the wrapper's buffer reports that
 * the data is complete. A missing connection, a missing characteristic or a timeout becomes false,
 * null or an empty array rather than an exception. The curried factories bind the context and MAC
 * address so that callers only pass the ServiceType.
 */
package com.zalvono.svslib.bleconnector

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.os.Build
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.ServiceType
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.ServiceType.Companion.getCharacteristic
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.ServiceType.Companion.getConfDescriptor
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.java.KoinJavaComponent

@SuppressLint("MissingPermission")
class BLEConnector: TagName {
    /**
     * Injected lazily through Koin and used only by getDataSourceFlow, so the lookup happens the
     * first time notifications are subscribed.
     */
    private val gattService: GattService by KoinJavaComponent.inject(GattService::class.java)

    /**
     * The returned suspend lambda delegates to partialRespondRead, so each call yields a fresh
     * cold flow of chunks.
     */
    fun partialResponseRead(
        context: Context,
        deviceMac: String
    ): suspend (ServiceType) -> Flow<ByteArray> {
        return { type ->
            partialRespondRead(context, deviceMac, type)
        }
    }

    /**
     * The returned lambda yields null on a missing connection or characteristic, and an empty
     * array on timeout.
     */
    fun readWithTarget(
        context: Context,
        deviceMac: String
    ): suspend (ServiceType) -> ByteArray? {
        return { type ->
            read(context, deviceMac, type)
        }
    }

    fun writeWithTarget(
        context: Context,
        deviceMac: String
    ): suspend (ServiceType, ByteArray) -> Boolean {
        return { type, value ->
            write(context, deviceMac, type, value)
        }
    }

    @SuppressLint("MissingPermission")
    suspend fun getDataSourceFlow(
        context: Context,
        deviceMac: String,
        characteristicType: ServiceType
    ): SharedFlow<ByteArray>? {
        // Returns null when no connection can be acquired or the characteristic is missing. A
        // missing descriptor only skips enabling notifications on the device, and the local
        // subscription below still happens.
        return getGattConnection(deviceMac)?.let { gatt ->
            characteristicType.getCharacteristic(gatt)?.let { characteristic ->
                characteristicType.getConfDescriptor(gatt)?.let { descriptor ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // From API 33, the descriptor value is passed directly to writeDescriptor.
                        // Older APIs need the value set on the descriptor first.
                        gatt.writeDescriptor(
                            descriptor,
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        )
                    } else {
                        // write value to descriptor
                        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        gatt.writeDescriptor(descriptor)
                    }
                }
                // Routes notifications for this characteristic to the local GATT callback, so that
                // gattService can surface them through the shared flow.
                gatt.setCharacteristicNotification(characteristic, true)
                gattService.getDataSourceFlow(deviceMac, characteristic)
            }
        }
    }

    /**
     * forceRelease selects releaseImmediately. Otherwise the regular release path is taken.
     */
    suspend fun disconnect(deviceMac: String, forceRelease: Boolean = false) {
        if(forceRelease){
            GattResourceManager.releaseImmediately(deviceMac)
        }else{
            GattResourceManager.release(deviceMac)
        }
    }

    private suspend fun getGattConnection(deviceMac: String): BluetoothGatt? {
        return GattResourceManager.acquire(deviceMac)
    }

    /**
     * The log line runs whenever internalWrite returns, whether the attempt succeeded or not.
     * Exceptions of either caught type are printed and turned into false.
     */
    suspend fun write(context: Context, deviceMac: String, type: ServiceType, value: ByteArray): Boolean {
        try {
            val gatt = getGattConnection(deviceMac)
                ?: throw IOException("gatt connection is null")
            val characteristic = type.getCharacteristic(gatt)
                ?: throw IOException("characteristic not found")
            // The wrapper owns the value and its writeBuffer, which tracks the chunks still to
            // send across recursive attempts.
            val characteristicHolder = BleCharacteristicWrapper(characteristic, value)
            val isSuccess = internalWrite(context, gatt, characteristicHolder)

            LogUtility.d(tagName, "data written. peripheral: $deviceMac, characteristic: ${type.javaClass.simpleName}, dataSize: ${value.size}")

            return isSuccess
        }catch (error: java.lang.IllegalStateException){
            error.printStackTrace()
        }catch (error: IOException){
            error.printStackTrace()
        }
        return false
    }

    private suspend fun internalWrite(
        context: Context,
        gatt: BluetoothGatt,
        characteristicHolder: BleCharacteristicWrapper
    ): Boolean {
        // The timeout bounds each chunk attempt, not the whole write. A timeout returns false
        // immediately, with no retry.
        val isSuccess: Boolean = withTimeoutOrNull(GattResourceManager.bleTimeout) {
            internalWriteAttempt(
                gatt,
                context,
                this@BLEConnector,
                characteristicHolder
            )
        } ?: return false
        if (!isSuccess) {
            return false
        }

        // keep writing until every chunk of the buffer has been sent
        return if (!characteristicHolder.writeBuffer.hasNext) {
            true
        }else{
            // Recursion sends one chunk per call. For example, a value split into three chunks
            // takes three attempts, each with its own bleTimeout, and the write stops at the first
            // failure.
            internalWrite(context, gatt, characteristicHolder)
        }
    }

    suspend fun partialRespondRead(context: Context, deviceMac: String, type: ServiceType): Flow<ByteArray> {
        // The flow is cold: the connection is acquired only when it is collected, on the IO
        // dispatcher set below.
        return flow {
            try {
                val gatt = getGattConnection(deviceMac)
                    ?: throw IOException("gatt connection is null")
                val characteristic = type.getCharacteristic(gatt)
                    ?: throw IOException("characteristic not found")
                val characteristicWrapper = BleCharacteristicWrapper(characteristic)
                // Passing the flow's collector lets internalRead emit each chunk as soon as it
                // arrives.
                internalRead(context, gatt, characteristicWrapper, this)
            }catch (error: IOException){
                error.printStackTrace()
                // Callers receive a single empty array as the error marker instead of an
                // exception.
                emit(ByteArray(0))
            }
        }.onEach {
            // This also logs the empty error emission, with a dataSize of 0.
            LogUtility.d(tagName, "data partial read. peripheral: $deviceMac, characteristic: ${type.javaClass.simpleName}, dataSize: ${it.size}")
        }.flowOn(Dispatchers.IO)
    }

    suspend fun read(
        context: Context,
        deviceMac: String,
        type: ServiceType
    ): ByteArray? {
        try {
            // Only a missing connection or characteristic gives null. A read timeout gives an
            // empty array instead.
            val gatt = getGattConnection(deviceMac)
                ?: throw IOException("gatt connection is null")
            val characteristic = type.getCharacteristic(gatt)
                ?: throw IOException("characteristic not found")
            val characteristicWrapper = BleCharacteristicWrapper(characteristic)
            val data = internalRead(context, gatt, characteristicWrapper)

            LogUtility.d(tagName, "data read. peripheral: $deviceMac, characteristic: ${type.javaClass.simpleName}, dataSize: ${data.size}")

            return data
        }catch (error: IOException){
            error.printStackTrace()
        }
        return null
    }

    private suspend fun internalRead(
        context: Context,
        gatt: BluetoothGatt,
        wrapper: BleCharacteristicWrapper,
        flow: FlowCollector<ByteArray>
    ) {

        // A timeout ends the flow silently and emits nothing more for this attempt.
        val bufferForFlow: ReadBuffer = withTimeoutOrNull(GattResourceManager.bleTimeout) {
            readBufferForFlow(
                gatt,
                context,
                this@BLEConnector,
                wrapper
            )
        } ?: return

        // emit every partial chunk until the data is complete
        flow.emit(bufferForFlow.getData())
        // Each chunk is emitted before the check, so the chunk that completes the aggregation is
        // also delivered.
        return if (!bufferForFlow.isAggregated()) {
            internalRead(context, gatt, wrapper, flow)
        }else{
            return
        }
    }

    private suspend fun internalRead(
        context: Context,
        gatt: BluetoothGatt,
        wrapper: BleCharacteristicWrapper
    ): ByteArray{
        // A timeout returns an empty array, which read passes back as a non-null result.
        val bufferForBytes: ReadBuffer = withTimeoutOrNull(GattResourceManager.bleTimeout) {
            readBufferForBytes(
                gatt,
                context,
                this@BLEConnector,
                wrapper
            )
        } ?: return ByteArray(0)

        // Partial buffers are not returned. Another timed attempt follows with the same wrapper
        // until the data is aggregated.
        return if (bufferForBytes.isAggregated()) {
            bufferForBytes.getData()
        }else{
            internalRead(context, gatt, wrapper)
        }
    }
}
