/*
 * Keeps a pool of at most three connected BluetoothGatt objects keyed by MAC, each paired with a
 * flag that is true while a caller is using it. acquire reuses a live entry or falls through to
 * createConnection, which connects, waits for service discovery and registers a disconnect
 * listener. release clears the flag and queues the MAC, so that a creator blocked at the capacity
 * limit can take queued MACs until it finds an idle connection to close. accessMutex covers lookup
 * and immediate release, and connectionMutex serializes creation and eviction.
 */
package com.zalvono.svslib.bleconnector

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.java.KoinJavaComponent.inject

/**
 * 用於管理 BluetoothGatt 的資源
 * 1. 可以根據 phoneMac 取得一個已經建立的 BluetoothGatt
 */
object GattResourceManager : TagName {
    override val tagName: String = "BluetoothGattManager"
    val bleTimeout: Duration = 10.seconds
    /**
     * Bounds each connect attempt and each immediate release; on expiry the step is abandoned
     * rather than failed.
     */
    private val connectTimeout: Duration = 10.seconds

    private val context by inject<Context>(Context::class.java)
    /**
     * Lazy, so the system service is looked up only on first use, after the injected context is
     * available.
     */
    private val bluetoothManager: BluetoothManager by lazy { context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager }

    private val interceptor by inject<GattCallbackInterceptor>(GattCallbackInterceptor::class.java)

    /**
     * Once the map holds this many entries, creating another suspends until one is closed.
     */
    private const val Capacity = 3
    private val accessMutex = Mutex() // Mutex to ensure thread-safety for accessing and releasing connection
    private val connectionMutex = Mutex() // Mutex to ensure thread-safety for creating connection
    /**
     * The flag is true while in use and false once released; only false entries are closed by
     * eviction.
     */
    private val connectionMap =  ConcurrentHashMap<String, Pair<BluetoothGatt, AtomicBoolean>>() // phoneMac to gatt map
    /**
     * Unlimited, so send never suspends; a MAC may be queued several times, and eviction skips
     * stale or duplicate entries.
     */
    private val suggestRemoveQueue = Channel<String>(Channel.UNLIMITED) // phoneMacs suggested for release

    suspend fun acquire(mac: String) : BluetoothGatt? {
        var gatt: BluetoothGatt? = null

        accessMutex.withLock {
            val gattInfo = connectionMap[mac]

            if (gattInfo != null) {
                gatt = gattInfo.first
                val isConnectionActive = gattInfo.second

                // Asks BluetoothManager for the real state, because a map entry can outlive its
                // link.
                if (isConnected(gatt)) {
                    LogUtility.v(tagName, "find old connection: $mac")
                    isConnectionActive.set(true)
                }
                else {
                    LogUtility.v(tagName, "find old connection: $mac, but disconnected")

                    // Removed before closing, so no later lookup can return the closed gatt.
                    connectionMap.remove(mac)

                    release(gatt)
                    gatt = null
                }
            }
        }

        // createConnection runs outside accessMutex, so releases can proceed during connect
        // attempts of up to ten seconds each.
        return gatt ?: createConnection(mac)
    }

    /**
     * Closes and forgets the connection at once; the half-second pause is held under the lock, so
     * the next access waits for it.
     */
    suspend fun releaseImmediately(mac: String) {
        accessMutex.withLock {
            withTimeoutOrNull(connectTimeout) {
                releaseImmediatelyBody(mac)
            }
            delay(0.5.seconds)
        }
    }
    private suspend fun releaseImmediatelyBody(mac: String) {
        val gattInfo = connectionMap.remove(mac)

        if (gattInfo != null) {
            val gatt = gattInfo.first
            val isConnectionActive = gattInfo.second

            LogUtility.i(tagName, "release connection immediately: $mac")

            if (isConnected(gatt)) {
                release(gatt)
                LogUtility.i(tagName, "disconnect successfully")
            }
            else {
                LogUtility.i(tagName, "connection is not connected")
                release(gatt)
            }

            // The MAC is queued though already unmapped; eviction will see null for it and keep
            // waiting only if the map is still full.
            isConnectionActive.set(false) // ready to release

            suggestRemoveQueue.send(mac)
            // Drops the disconnect listener so a later disconnect event does not run cleanup for
            // this MAC again.
            interceptor.removeDisconnectedAction(mac)
        }
        else {
            LogUtility.i(tagName, "cannot suggest a connection: $mac")
        }
    }
    /**
     * Soft release: the link stays open and reusable by acquire, but becomes a candidate for
     * eviction; unknown MACs are ignored.
     */
    suspend fun release(mac: String) {
        connectionMap[mac]?.let {
            val isConnectionActive = it.second
            isConnectionActive.set(false)

            suggestRemoveQueue.send(mac)
        }
    }

    private fun isConnected(gatt: BluetoothGatt): Boolean {
        return bluetoothManager.getConnectionState(gatt.device,
            BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED
    }
    private fun release(gatt: BluetoothGatt) {
        gatt.disconnect()
        gatt.close()
    }


    /**
     * With Capacity 3, a fourth distinct mac suspends here until some caller releases a
     * connection or one disconnects.
     */
    private suspend fun checkToReleaseConnection() {
        if (connectionMap.size >= Capacity) {
            LogUtility.i(tagName, "reach limit, wait for disconnect")
            releaseOldestIdleConnection()
        }
    }

    private suspend fun releaseOldestIdleConnection() {
        // Suspends until some MAC is queued, by release, immediate release or a disconnect.
        val mostOldPhoneMac = suggestRemoveQueue.receive()
        LogUtility.d(tagName, "try to free connection of: $mostOldPhoneMac")

        // true means the MAC was reacquired, so it waits for the next one; false closes it and
        // frees a slot; null means the entry is gone, and the recheck returns if that already
        // dropped the size below Capacity.
        when (connectionMap[mostOldPhoneMac]?.second?.get()) {
            true -> {
                LogUtility.d(tagName, "connection of $mostOldPhoneMac is still active")
                checkToReleaseConnection() // next activity
            }
            false -> {
                LogUtility.i(tagName, "ready to free connection of $mostOldPhoneMac")
                releaseImmediately(mostOldPhoneMac)
            }
            null -> {
                LogUtility.d(tagName, "connection of $mostOldPhoneMac not existed")
                checkToReleaseConnection() // next activity
            }
        }
    }


    /**
     * failedRetry 10 gives at most ten attempts, one second apart.
     */
    private suspend fun createConnection(mac: String, failedRetry: Int = 10) : BluetoothGatt? {
        var gatt: BluetoothGatt? = null

        connectionMutex.withLock {
            // Checked again under connectionMutex, since another caller may have connected this
            // MAC while this one waited.
            val gattInfo = connectionMap[mac]

            if (gattInfo != null) {
                gatt = gattInfo.first
                gattInfo.second.set(true) // activated
            }
            else {
                // Eviction runs while holding connectionMutex, so other creators wait behind it.
                checkToReleaseConnection()

                LogUtility.d(tagName, "create connection for: $mac")

                try {
                    // a timed-out connect gives up without retrying
                    val tempGatt: BluetoothGatt = internalConnect(mac) ?: return null

                    if (!isConnected(tempGatt)) {
                        LogUtility.d(tagName, "connection lost: $mac")

                        release(tempGatt)
                    }
                    else {

                        // Runs on a disconnect event. It drops the entry, clears the flag, closes
                        // the gatt and queues the mac so a waiting eviction can proceed.
                        fun release() {
                            connectionMap.remove(mac)?.let {
                                val isConnectionActive = it.second
                                isConnectionActive.set(false)
                                GattResourceManager.release(it.first)
                                suggestRemoveQueue.trySend(mac)
                            }
                        }

                        // Ties map cleanup to the interceptor's disconnect event for this MAC.
                        interceptor.addDisconnectedListener(mac) { release() }

                        // Stored as active, since the caller receiving it is now its user.
                        connectionMap[mac] = Pair(tempGatt, AtomicBoolean(true))

                        LogUtility.i(tagName, "connected: $mac")
                        gatt = tempGatt
                    }
                }
                catch (e: Exception) {
                    LogUtility.e(tagName, "Failed to create connection for: $mac", e)
                    return null
                }
            }
        }

        if (gatt != null) {
            return gatt
        }

        // Example: 10, 9, … down to 1, where it stops. Exceptions and timeouts return null above,
        // without retrying.
        return if (failedRetry <= 1) {
            LogUtility.i(tagName, "$mac -> connection failed, stop retry")
            null
        } else {
            LogUtility.i(tagName, "$mac -> connection failed, retrying")

            delay(1.seconds)
            createConnection(mac, failedRetry - 1)
        }

    }
    private suspend fun internalConnect(deviceMac: String): BluetoothGatt? {
        // A connect or discovery that takes longer than connectTimeout yields null.
        return withTimeoutOrNull(connectTimeout) {
            internalConnectBody(deviceMac)
        }
    }

    /**
     * Connects and waits until services are discovered: the gatt on success, null on a failed
     * connection or discovery (the gatt is then closed).
     */
    private suspend fun internalConnectBody(deviceMac: String): BluetoothGatt? =
        suspendCancellableCoroutine { continuation ->
            interceptor.addConnectingStateOnceListener(deviceMac, object : BluetoothGattCallback() {
                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                    // A failed discovery closes the gatt before resuming with null.
                    if (status != BluetoothGatt.GATT_SUCCESS) release(gatt)
                    // Guarded because the callback can arrive after the wait was cancelled by the
                    // timeout.
                    if (continuation.isActive) continuation.resume(if (status == BluetoothGatt.GATT_SUCCESS) gatt else null)
                }
            })
            val gatt = bluetoothManager.adapter.getRemoteDevice(deviceMac)
                .connectGatt(context, false, interceptor.callback, BluetoothDevice.TRANSPORT_LE)
            // On cancellation the pending gatt is disconnected and closed, so no half-open link is
            // left behind.
            continuation.invokeOnCancellation { gatt?.let { release(it) } }
        }
}
