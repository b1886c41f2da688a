package com.zalvono.dscam.camera.add.wireless

import android.bluetooth.le.ScanResult
import android.os.Parcel
import android.os.Parcelable
import com.zalvono.dscam.models.SynoCamBluetoothInfoProvider
import com.zalvono.dscam.models.SynoCamCandidate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A camera found over BLE. Its serial number, name and flags come from the advertisement; host and
 * port are unknown (empty, -1) until [updateNetworkInfo] asks the camera over BLE.
 */
class SynoCamBleInfo(override var scanResult: ScanResult?) : SynoCamCandidate(), SynoCamBluetoothInfoProvider,
    Parcelable {

    override var host: String = ""
    override var port: Int = -1
    override var isConnectionOverSSL: Boolean = false
    override val serialNumber: String
        get() = super<SynoCamBluetoothInfoProvider>.serialNumber
    override var wifiSSID: String = ""
    override var deviceModel: String = ""
        get() = field.ifEmpty { modelFromSn?.modelName ?: "" }

    /** Follows the advertisement; a value set here is dropped at the next scan result. */
    override var isActivated: Boolean
        get() = scanResult?.let { super<SynoCamBluetoothInfoProvider>.isActivated } ?: false
        set(_) {}

    override var bleMac: String
        get() = bluetoothDevice?.address ?: ""
        set(_) {}

    /**
     * Reads the camera's host, port and SSL setting over BLE; false when the camera gave none.
     */
    suspend fun updateNetworkInfo(useCase: SynoWifiCamConfigUseCase): Boolean {
        val info = useCase.getNetworkInfo() ?: return false
        host = info.host
        port = info.port
        isConnectionOverSSL = info.isConnectionOverSSL
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(scanResult, flags)
        dest.writeString(host)
        dest.writeInt(port)
        dest.writeInt(if (isConnectionOverSSL) 1 else 0)
        dest.writeString(wifiSSID)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SynoCamBleInfo> {
        override fun createFromParcel(source: Parcel): SynoCamBleInfo =
            SynoCamBleInfo(source.readParcelable(ScanResult::class.java.classLoader)).apply {
                host = source.readString() ?: ""
                port = source.readInt()
                isConnectionOverSSL = source.readInt() == 1
                wifiSSID = source.readString() ?: ""
            }

        override fun newArray(size: Int): Array<SynoCamBleInfo?> = arrayOfNulls(size)
    }
}

fun Flow<ScanResult>.mapScanResultToBleInfo(): Flow<SynoCamBleInfo> = map { SynoCamBleInfo(it) }
