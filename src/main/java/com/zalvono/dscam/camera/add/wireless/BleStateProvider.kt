package com.zalvono.dscam.camera.add.wireless

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds whether Bluetooth LE can be used to reach cameras now.
 */
interface BleStateProvider {
    enum class BleState {
        Normal,
        NoPermission,
        NoBLE,
        Off
    }

    val bleState: MutableStateFlow<BleState>

    /**
     * Checks, in this order, the scan and connect permissions (location before Android 12), that
     * the phone has Bluetooth LE, and that Bluetooth is on.
     */
    fun updateBleState(context: Context) {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        bleState.value = when {
            permissions.any {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            } -> BleState.NoPermission
            adapter == null ||
                    !context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) -> BleState.NoBLE
            !adapter.isEnabled -> BleState.Off
            else -> BleState.Normal
        }
    }
}
