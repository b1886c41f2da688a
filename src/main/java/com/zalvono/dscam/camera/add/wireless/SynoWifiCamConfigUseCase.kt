/*
 * Drives setup of a wireless camera over BLE through a lazily built setup repository: reading
 * network info and the current SSID, scanning and joining Wi-Fi, punch setup, network settings and
 * credential checks. Commands that send secrets first get an RSA cipher built from the device's
 * public key and cached for later calls. When no cipher can be made, each method returns a fixed
 * fallback instead of calling the repository. Waits for connection or punch state collect
 * repository flows only while the lifecycle owner is resumed. When the owner is destroyed, the
 * connection is cleared.
 */
package com.zalvono.dscam.camera.add.wireless

import android.bluetooth.le.ScanResult
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.models.NetworkInfoProvider
import com.zalvono.dscam.repositories.CC400SetupRepositoryImpl
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.APConnectionState
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.SynocamPunchState
import com.zalvono.svslib.bleconnector.isSynoCamActivated
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import java.io.IOException
import javax.crypto.Cipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.launch

class SynoWifiCamConfigUseCase(
    private val lifecycleOwner: LifecycleOwner,
    private val context: Context,
    private val isSynoCamActivated: Boolean,
    private val serialNumber: String,
    private val bleAddress: String,
    forceReleaseBleConnectionOnDestroyed: Boolean = true
) :
    TagName {

    /**
     * Takes the activation flag, serial number and BLE address from a scan result, so callers can
     * start directly from a BLE scan.
     */
    constructor(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        scanResult: ScanResult,
        forceReleaseBleConnectionOnDestroyed: Boolean = true
    ) : this(
        lifecycleOwner,
        context,
        scanResult.isSynoCamActivated(),
        scanResult.getSerialNumber(),
        scanResult.device.address,
        forceReleaseBleConnectionOnDestroyed
    )

    /**
     * Lazy, so the repository is only created on first use rather than during construction.
     */
    private val setupRepo by lazy {
        CC400SetupRepositoryImpl(
            context,
            isSynoCamActivated,
            serialNumber,
            bleAddress
        )
    }

    /**
     * Set only after a successful init, so while the device key cannot be read each encrypted call
     * tries to build the cipher again.
     */
    private var rsaCipher: Cipher? = null

    init {
        // The observer is added on the main dispatcher because lifecycle observers must be
        // registered on the main thread.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // GlobalScope rather than lifecycleScope, because lifecycleScope is cancelled
                    // on destroy and the clear would never run there.
                    GlobalScope.launch {
                        clearConnection(forceReleaseBleConnectionOnDestroyed)
                    }
                }
            })
        }
    }

    suspend fun getNetworkInfo(): NetworkInfoProvider? {
        return setupRepo.getDataProvider()?.apply {
            LogUtility.i(
                tagName,
                "got network info -> $host, from $serialNumber"
            )
        }
    }

    suspend fun getCurrentSsid(): String = setupRepo.getCurrentSsid()

    /**
     * Up to 15 retries happen, and only for IOException, with each one logged; any other error or
     * an exhausted retry ends in a single empty list. Without a cipher the flow is just one empty
     * list.
     */
    suspend fun getAvailableWifi(): Flow<ArrayList<ApInfo>> =
        (getEncryptCipher()?.let { cipher ->
            setupRepo.getAvailableWifi(cipher)
                .retry(15) { t -> (t is IOException).also { if (it) LogUtility.e(tagName, t.message.toString()) } }
                .catch {
                    LogUtility.e(tagName, "polling camera wifi timeout")
                    emit(arrayListOf())
                }
        } ?: flowOf(arrayListOf())).onEach { LogUtility.i(tagName, "got wifi list -> $it") }

    suspend fun connectWifi(apInfo: ApInfo): APConnectionState {
        return getEncryptCipher()?.let { cipher ->
            setupRepo.setWifiInfo(apInfo, cipher)
            // Suspends until the repository reports a non-null state; INVALID_COMMAND is returned
            // only when no cipher is available.
            getWifiConnectionStatus()
        } ?: APConnectionState.INVALID_COMMAND
    }

    suspend fun isSupportPunch(serialNumber: String): Boolean {
        return setupRepo.isSupportPunch(serialNumber)
    }

    suspend fun isSupportDebugApMode(serialNumber: String): Boolean {
        return setupRepo.isSupportDebugApMode(serialNumber)
    }

    suspend fun doPunch(): SynocamPunchState = getEncryptCipher()?.let { cipher ->
        setupRepo.doPunch(cipher)
        // As with connectWifi, this waits for the first non-null punch state and falls back to
        // FAILED without a cipher.
        getPunchState()
    } ?: SynocamPunchState.FAILED

    suspend fun getPunchResult(): SynocamPunchResult? {
        val result = setupRepo.getPunchResult()
        return try {
            // Five newline-separated fields: ip, https flag, port, SRTP flag, media port
            val parts = result.split("\n")
            // For example "cam\n1\n5001\n0\n5002" gives https true, port 5001, SRTP false and
            // media port 5002. A wrong field count or a non-numeric port throws, is logged and
            // yields null.
            if (parts.size != 5) throw IllegalArgumentException()
            SynocamPunchResult(parts[0], parts[1] == "1", parts[2].toInt(), parts[3] == "1", parts[4].toInt())
        } catch (e: Exception) {
            LogUtility.e(tagName, "Parse punch result failed: $result")
            null
        }
    }

    /**
     * Yields null when no cipher is available.
     */
    suspend fun closePunch() = getEncryptCipher()?.let { cipher -> setupRepo.closePunch(cipher) }

    /**
     * Null means no cipher; otherwise the repository's answer is passed through.
     */
    suspend fun enterWifiDebugMode(): Boolean? =
        getEncryptCipher()?.let { cipher -> setupRepo.enterWifiDebugMode(cipher) }


    suspend fun setNetworkInfo(networkInfo: NetworkConfiguration) {
        getEncryptCipher()?.let { cipher ->
            setupRepo.setNetworkInfo(networkInfo, cipher)
        }
    }

    /**
     * False both when no cipher exists and when the camera rejects the account.
     */
    suspend fun verifyCamCredentials(account: String, password: String): Boolean {
        return getEncryptCipher()?.let { cipher ->
            setupRepo.setCredentials(account, password, cipher)
            setupRepo.getVerificationResult()
        } ?: false
    }

    private suspend fun getWifiConnectionStatus(): APConnectionState? {
        // flowWithLifecycle stops collection below RESUMED and restarts it on resume, so this can
        // suspend for as long as the screen is in the background.
        return setupRepo.getWifiConnectionStatus().flowWithLifecycle(lifecycleOwner.lifecycle, Lifecycle.State.RESUMED)
            .first { it != null }
    }

    private suspend fun getPunchState(): SynocamPunchState? {
        return setupRepo.getPunchState().flowWithLifecycle(lifecycleOwner.lifecycle, Lifecycle.State.RESUMED)
            .first { it != null }
    }

    /**
     * Any failure in reading the key or in cipher init is logged and gives null, leaving rsaCipher
     * unset.
     */
    private suspend fun getEncryptCipher(): Cipher? = try {
        rsaCipher ?: setupRepo.getDevicePubKey()?.let { pubKey ->
            Cipher.getInstance("RSA/ECB/PKCS1Padding").also {
                it.init(Cipher.ENCRYPT_MODE, pubKey)
                rsaCipher = it
            }
        }
    } catch (e: Exception) {
        LogUtility.e(tagName, "getEncryptCipher error: ${e.message}")
        null
    }

    /**
     * The destroy observer passes the constructor's forceReleaseBleConnectionOnDestroyed, while
     * direct calls default to a non-forced clear.
     */
    suspend fun clearConnection(forcedDisconnect: Boolean = false) {
        setupRepo.clearConnection(forcedDisconnect)
    }

    data class SynocamPunchResult(
        val ip: String,
        val isHttps: Boolean,
        val port: Int,
        val isSRTP: Boolean,
        val mediaPort: Int
    )
}
