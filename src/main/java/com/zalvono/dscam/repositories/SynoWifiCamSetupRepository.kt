package com.zalvono.dscam.repositories

import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.camera.add.wireless.NetworkConfiguration
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import javax.crypto.Cipher
import kotlinx.coroutines.flow.Flow

/**
 * Declares the steps of a wireless camera setup: scanning and choosing Wi-Fi, following connection
 * and punch state, reading the device key and firmware version, and sending network settings.
 * Several calls take a Cipher that the caller supplies. Flow results report state over time rather
 * than one value.
 */
interface SynoWifiCamSetupRepository<DataProvider> : BaseRepository {
    /**
     * The result is a Flow of lists, so scan results can arrive as several lists, one after
     * another, rather than one list.
     */
    suspend fun getAvailableWifi(encryptCipher: Cipher): Flow<ArrayList<ApInfo>>

    suspend fun setWifiInfo(apInfo: ApInfo, encryptCipher: Cipher)

    suspend fun getWifiConnectionStatus(): Flow<SynoWifiCamServicesDefine.APConnectionState>

    /**
     * Callers must be ready for an InvalidKeySpecException as well as a null result.
     */
    @Throws(InvalidKeySpecException::class)
    suspend fun getDevicePubKey(): PublicKey?

    suspend fun clearConnection(forcedDisconnect: Boolean)

    suspend fun getSynocamFirmwareVersion(): String

    /**
     * DataProvider is the interface's type parameter, chosen by each implementation, and the
     * result may be null.
     */
    suspend fun getDataProvider(): DataProvider?

    suspend fun isSupportPunch(serialNumber: String): Boolean

    suspend fun isSupportDebugApMode(serialNumber: String): Boolean

    suspend fun enterWifiDebugMode(encryptCipher: Cipher): Boolean

    suspend fun getPunchState(): Flow<SynoWifiCamServicesDefine.SynocamPunchState>

    suspend fun doPunch(encryptCipher: Cipher)

    /**
     * Nullable, so callers must handle a missing result.
     */
    suspend fun getPunchResult(): String?

    suspend fun closePunch(encryptCipher: Cipher)

    suspend fun setNetworkInfo(networkInfo: NetworkConfiguration, cipher: Cipher)
}
