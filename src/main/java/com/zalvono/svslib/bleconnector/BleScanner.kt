/*
 * Runs one shared, low-latency BLE scan for the whole app and hands its results to lifecycle-bound
 * collectors through a hot shared flow. A collector's lifecycle starts the scan on resume and
 * schedules a stop on pause. The scan callback pushes each result into that flow. The delayed stop
 * ends the scan only after the flow has had no subscribers for the idle delay. A Bluetooth state
 * receiver, registered while scanning, stops the scan at once when the adapter turns off. The
 * isScanning and registered state is shared, and startScan and stopScanImmediately are
 * synchronized on this object so they do not interleave.
 */
package com.zalvono.svslib.bleconnector

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle

import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

object BleScanner : TagName {

    const val BLE_PERMISSION_REQUEST_CODE = 5
    /**
     * Counted from the moment the flow's subscriber count reaches zero, not from the pause event
     * itself.
     */
    internal val bleStopScanningDelay = 30.seconds
    /**
     * While this job is active, further stopScan calls return early, so at most one idle watcher
     * exists at a time.
     */
    private var delayStopWatcher: Job? = null
    /**
     * Set by startScan and cleared only by stopScanImmediately, so a second resume while scanning
     * does not start a second scan.
     */
    private var isScanning = false

    /**
     * The getAndSet in stopScanImmediately means the receiver is unregistered at most once per
     * registration.
     */
    private var registered = AtomicBoolean(false)

    /**
     * With no replay, a collector sees only results emitted after it subscribes. The 20 extra
     * slots and DROP_OLDEST mean tryEmit never suspends the Bluetooth callback thread; a slow
     * collector loses older results instead. With no subscribers, emitted results are simply
     * discarded.
     */
    private val scannedResultFlow = MutableSharedFlow<ScanResult>(
        replay = 0,
        extraBufferCapacity = 20,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            scannedResultFlow.tryEmit(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            super.onBatchScanResults(results)
            // Batched results are forwarded one at a time, so a batch larger than 20 keeps only
            // its newest entries for a collector that has not caught up.
            results.forEach { result ->
                scannedResultFlow.tryEmit(result)
            }
        }
    }

    fun getBluetoothPermissions() = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    private fun getAdapter(context: Context): BluetoothAdapter? {
        val bluetoothManager: BluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Null on devices without a Bluetooth adapter, which the callers treat as disabled or as
        // no scanner.
        return bluetoothManager.adapter
    }

    /**
     * Turning Bluetooth off ends the scan immediately instead of waiting out the idle delay, and
     * resets isScanning so the next resume can scan again.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing extra yields ERROR, which is not STATE_OFF and is therefore
                    // ignored.
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR).also {
                        if (it == BluetoothAdapter.STATE_OFF) {
                            stopScanImmediately(context)
                        }
                    }
                }
            }
        }
    }

    fun isBleOnAndEnabled(context: Context) = getAdapter(context)?.isEnabled == true

    fun isAllBlePermissionGranted(context: Context): Boolean = getBluetoothPermissions().all {
        context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Each call adds a new observer to the lifecycle. The scanFilter applies only if this owner's
     * resume is the one that actually starts the scan; while a scan is running, later filters are
     * ignored.
     */
    fun searchDeviceWithLifecycleFlow(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        scanFilter: ScanFilter? = null
    ): Flow<ScanResult> {
        // flowWithLifecycle cancels the subscription below RESUMED, which drops subscriptionCount
        // and lets the idle watcher in stopScan begin its countdown.
        return scannedResultFlow.asSharedFlow()
            .flowWithLifecycle(lifecycleOwner.lifecycle, Lifecycle.State.RESUMED)
            .also { flow ->
                lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    when (event) {
                        Lifecycle.Event.ON_RESUME -> startScan(context, scanFilter)
                        Lifecycle.Event.ON_PAUSE -> stopScan(context)
                        else -> {}
                    }
                })
            }
    }

    @Synchronized
    private fun startScan(context: Context, scanFilter: ScanFilter?) {
        // The checks run in this order, so a running scan is reported even if permissions were
        // revoked since it started.
        if (isScanning) {
            LogUtility.i(tagName, "already scanning")
            return
        }
        if (isAllBlePermissionGranted(context).not()) {
            LogUtility.i(tagName, "ble permission not granted")
            return
        }
        if (isBleOnAndEnabled(context).not()) {
            LogUtility.i(tagName, "ble disabled")
            return
        }
        // From API 33 the flag is passed to keep the receiver unexported. The application context
        // keeps the registration independent of the caller and matches the unregister in
        // stopScanImmediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.applicationContext.registerReceiver(
            broadcastReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            Context.RECEIVER_NOT_EXPORTED
        ).also {
            registered.set(true)
        } else context.applicationContext.registerReceiver(
            broadcastReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        ).also {
            registered.set(true)
        }
        // A null filter becomes an empty list, so the scan reports every advertising device.
        val scanFilters = scanFilter?.let { arrayListOf(it) } ?: arrayListOf()
        val bleScanner = getAdapter(context)?.bluetoothLeScanner
        bleScanner?.startScan(scanFilters, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback)
        isScanning = true
    }

    private fun stopScan(context: Context) {
        if (delayStopWatcher?.isActive == true) {
            // already watching
            return
        }
        // stops the scan once nobody has collected the results for the idle delay
        val appContext = context.applicationContext
        // collectLatest restarts on each change of the zero-subscriber flag. For example, on a
        // pause at 0s and a resume at 10s, the count becomes non-zero, the pending 30s delay is
        // cancelled, and scanning continues with this watcher still active.
        delayStopWatcher = GlobalScope.async {
            scannedResultFlow.subscriptionCount.map { it == 0 }
                .collectLatest {
                    if (it) {
                        delay(bleStopScanningDelay)
                        LogUtility.i(tagName, "scanning idle timeout")
                        stopScanImmediately(appContext)
                        // Cancelling ends the collection, so the job becomes inactive and a later
                        // pause can start a new watcher.
                        this@async.cancel()
                    }
                }
        }
    }

    /**
     * Called from the state receiver and from the watcher coroutine, so it is synchronized with
     * startScan.
     */
    @Synchronized
    private fun stopScanImmediately(context: Context) {
        if (registered.getAndSet(false)) context.applicationContext.unregisterReceiver(broadcastReceiver)

        LogUtility.i(tagName, "stopping scan")
        val bleScanner = getAdapter(context)?.bluetoothLeScanner
        bleScanner?.stopScan(scanCallback)
        isScanning = false
    }
}
