/*
 * Runs Wi-Fi setup of one camera over Bluetooth LE. It reads the firmware version, public key,
 * scanned access points and network info, and writes Wi-Fi, IP and account settings plus
 * single-byte app commands. Reads go straight through connector functions bound to the BLE
 * address, while every write passes through encryptAndWrite, which encrypts with the caller's
 * Cipher and Base64-encodes the result. Punch state and Wi-Fi state are flows that re-read a value
 * once a second on the IO dispatcher until collection is cancelled. Credentials stored by
 * setCredentials are appended to later writes when the camera is activated, so they must be set
 * before those writes.
 */
package com.zalvono.dscam.repositories

import android.annotation.SuppressLint
import android.content.Context
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.camera.add.wireless.NetworkConfiguration
import com.zalvono.dscam.cameraedit.CamEditDefine.SynocamIpMode
import com.zalvono.dscam.models.NetworkInfoProvider
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.svslib.bleconnector.BLEConnector
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.APConnectionState
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.BleCommand
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.CameraStateServiceType
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.CommandResult
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.NetworkInfoServiceType
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.NetworkInfoServiceType.AccountPassword
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.NetworkInfoServiceType.AppCommand
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.NetworkInfoServiceType.AppCommandResult
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.NetworkInfoServiceType.AuthResult
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.NetworkInfoServiceType.NetworkInfo
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.NetworkInfoServiceType.PortForwardResult
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.NetworkInfoServiceType.PortForwardStatus
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.ServiceType
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.SynocamPunchState
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.sampleAndKeepLast
import com.zalvono.svslib.core.util.toJsonStringValue
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.takeWhile
import org.koin.java.KoinJavaComponent.inject

/**
 * One instance serves one camera, addressed by bleAddress. isSynoCamActivated is fixed at
 * construction and decides whether encryptAndWrite appends the stored account and password.
 */
class CC400SetupRepositoryImpl(
    context: Context,
    private val isSynoCamActivated: Boolean,
    private val serialNumber: String,
    private val bleAddress: String,
) :
    SynoWifiCamSetupRepository<NetworkInfoProvider>, TagName {
    private val bleConnector: BLEConnector by inject(BLEConnector::class.java)
    /**
     * bleConnector is injected lazily, but it is first touched here, so Koin resolves it while
     * this object is being constructed. Each of these three functions is bound to bleAddress once
     * and reused by every call.
     */
    private val partialResponseRead = bleConnector.partialResponseRead(context, bleAddress)
    private val read = bleConnector.readWithTarget(context, bleAddress)
    private val write = bleConnector.writeWithTarget(context, bleAddress)
    /**
     * Cache for getNetworkInfoPair. It stays null until a read parses, so a failed parse leaves it
     * null and the next call reads again.
     */
    private var networkInfoPair: Pair<NetworkInfoProvider, String>? = null

    private val rsaFactory: KeyFactory by lazy {
        KeyFactory.getInstance("RSA")
    }

    /**
     * Set only by setCredentials. Until then both are empty, and an activated camera gets "\n\n"
     * appended to its writes.
     */
    private var account = ""
    private var password = ""


    /**
     * A null read logs an error and returns "", and callers then pass "" on as the version.
     * Nothing is cached, so each call does a new BLE read.
     */
    override suspend fun getSynocamFirmwareVersion(): String {
        return read(NetworkInfoServiceType.SynocamFirmwareVersion)?.toString(Charsets.UTF_8)
            ?: "".also { LogUtility.e(tagName, "failed to read device firmware version") }
    }

    @SuppressLint("GetInstance")
    override suspend fun getDevicePubKey(): PublicKey? {
        // pem -> x509 -> RSA
        return read(NetworkInfoServiceType.DevicePubKey)
            ?.toString(Charsets.UTF_8)?.replace("-----BEGIN PUBLIC KEY-----\n", "")
            ?.replace("-----END PUBLIC KEY-----", "")?.replace("\n", "")?.let {
                // A failed read skips to the run block, which logs and returns null. Bad Base64 or
                // an invalid key spec throws from decode or generatePublic instead of returning
                // null.
                rsaFactory.generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(it)))
            } ?: run {
            LogUtility.e(tagName, "failed to read device public key")
            null
        }
    }

    /**
     * Only the host, port and HTTPS flag part of the cached pair. It is null when the network info
     * can't be parsed.
     */
    override suspend fun getDataProvider(): NetworkInfoProvider? {
        return getNetworkInfoPair()?.first
    }

    override suspend fun getAvailableWifi(encryptCipher: Cipher): Flow<ArrayList<ApInfo>> {
        // Each partial response is parsed into a list, and only the latest list per one-second
        // window is passed on. The first empty list ends the flow. If that happens before any list
        // is emitted, onEmpty sends one empty list, so collectors always get at least one value.
        return partialResponseRead(NetworkInfoServiceType.DetectedNetwork)
            .map { bytes -> ArrayList(ApInfo.parseList(bytes.toString(Charsets.UTF_8))) }
            .sampleAndKeepLast(1.toDuration(DurationUnit.SECONDS))
            .onEach { LogUtility.i(tagName, "$serialNumber -> got ${it.size} available wifi") }
            .takeWhile { it.isNotEmpty() }
            .onEmpty { emit(arrayListOf()) }
            .flowOn(Dispatchers.IO)
    }

    override suspend fun setWifiInfo(apInfo: ApInfo, encryptCipher: Cipher) {
        LogUtility.i(tagName, "$serialNumber -> connecting to ${apInfo.ssid}")
        // The SSID goes through toJsonStringValue, while the password is sent as raw text. The
        // connect command is written only after the SSID, password and security type writes have
        // each finished.
        encryptAndWrite(NetworkInfoServiceType.SelectedSsid, apInfo.ssid.toJsonStringValue(), encryptCipher)
        encryptAndWrite(NetworkInfoServiceType.SelectedPassword, apInfo.password, encryptCipher)
        encryptAndWrite(NetworkInfoServiceType.SelectedSecurityType, apInfo.security.value, encryptCipher)
        encryptAndWrite(NetworkInfoServiceType.AppCommand, BleCommand.CONNECT_TO_AP.ordinal, encryptCipher)
    }

    /**
     * The capability lookup uses the serialNumber argument, which shadows the constructor
     * property. The firmware version is re-read over BLE on every call.
     */
    override suspend fun isSupportPunch(serialNumber: String): Boolean {
        val firmwareVersion = getSynocamFirmwareVersion()
        return SynoCamCapability.getBySerialNum(serialNumber).isSupportPunch(firmwareVersion)
    }

    override suspend fun isSupportDebugApMode(serialNumber: String): Boolean {
        val firmwareVersion = getSynocamFirmwareVersion()
        return SynoCamCapability.getBySerialNum(serialNumber).isSupportDebugApMode(firmwareVersion)
    }

    override suspend fun doPunch(encryptCipher: Cipher) {
        LogUtility.i(tagName, "$serialNumber -> do punch")
        encryptAndWrite(AppCommand, BleCommand.EXEC_UPNP_PORT_FORWARD.ordinal, encryptCipher)
    }

    override suspend fun closePunch(encryptCipher: Cipher) {
        LogUtility.i(tagName, "$serialNumber -> close punch")
        encryptAndWrite(AppCommand, BleCommand.RESTORE_UPNP_PORT_FORWARD.ordinal, encryptCipher)
    }

    override suspend fun getPunchState(): Flow<SynocamPunchState> {
        return flow {
            while (true) {
                // A missing read or an empty array maps to FAILED, so polling continues with
                // FAILED until the read returns data.
                emit(
                    read(PortForwardStatus)?.getOrNull(0)?.let {
                        SynocamPunchState.get(it.toInt())
                    } ?: SynocamPunchState.FAILED
                )
                delay(1000)
            }
        }.onEach {
            LogUtility.i(tagName, "$serialNumber -> got punch status: " + it.name)
        }.flowOn(Dispatchers.IO)
    }

    override suspend fun getPunchResult(): String {
        // A null read becomes "". Otherwise the bytes are decoded as UTF-8 text.
        return read(PortForwardResult)?.let { String(it) }.orEmpty().also {
            LogUtility.i(tagName, "$serialNumber -> got punch result: $it")
        }
    }

    // true for enterWifiDebugMode success
    override suspend fun enterWifiDebugMode(encryptCipher: Cipher): Boolean {
        LogUtility.i(tagName, "$serialNumber -> enterWifiDebugMode")
        return encryptAndWrite(AppCommand, BleCommand.OPEN_WIFI_DEBUG_MODE.ordinal, encryptCipher)
    }

    override suspend fun setNetworkInfo(networkInfo: NetworkConfiguration, cipher: Cipher) {
        LogUtility.i(tagName, "$serialNumber -> configuring network settings")
        // The DHCP mode is always written first. In DHCP mode the method stops there, so the
        // address, mask, gateway and DNS values are sent only for a static configuration.
        val isDhcp = networkInfo.dhcp == SynocamIpMode.DHCP

        encryptAndWrite(NetworkInfoServiceType.DhcpMode, if (isDhcp) "dhcp" else "static", cipher)
        if (isDhcp) return

        LogUtility.i(tagName, "$serialNumber -> requesting static ip ${networkInfo.ipAddress} to camera")

        encryptAndWrite(NetworkInfoServiceType.IpAddress, networkInfo.ipAddress, cipher)
        encryptAndWrite(NetworkInfoServiceType.SubnetMask, networkInfo.subnetMask, cipher)
        encryptAndWrite(NetworkInfoServiceType.Gateway, networkInfo.defaultGw, cipher)
        encryptAndWrite(NetworkInfoServiceType.PrimaryDns, networkInfo.primaryDns, cipher)
        encryptAndWrite(NetworkInfoServiceType.SecondaryDns, networkInfo.secondaryDns, cipher)
    }

    override suspend fun getWifiConnectionStatus(): Flow<APConnectionState> {
        return flow {
            while (true) {
                // A failed or empty read passes null to APConnectionState.get, one sample per
                // second.
                emit(
                    APConnectionState.get(
                        read(CameraStateServiceType.WifiConnectionState)?.getOrNull(0)?.toInt()
                    )
                )
                delay(1000)
            }
        }.onEach {
            LogUtility.i(tagName, "$serialNumber -> got wifi connection status ${it.string}")
        }.flowOn(Dispatchers.IO)
    }

    suspend fun getCurrentSsid(): String {
        // The log prints "null" when the network info can't be parsed, and the method then returns
        // "".
        return getNetworkInfoPair()?.second.also {
            LogUtility.i(tagName, "$serialNumber -> current ssid: $it")
        }.orEmpty()
    }

    private suspend fun getNetworkInfoPair(): Pair<NetworkInfoProvider, String>? {
        if (networkInfoPair != null) return networkInfoPair

        var networkInfoString: String? = null
        return try {
            // newline separated fields: https flag, host, port, ssid
            val parts = (read(NetworkInfo) ?: byteArrayOf()).toString(Charsets.UTF_8)
                .apply {
                    networkInfoString = this // kept for the format error log
                }.split("\n")

            // A failed read gives "", and split still yields one empty element, so toInt throws
            // and the method returns null. Example: "1\n10.0.0.7\n443\nhome" gives https, host
            // "10.0.0.7", port 443, ssid "home".
            val isHttps = (parts.getOrNull(0) ?: "0").toInt() == 1
            val host = parts.getOrNull(1).orEmpty()
            // A missing port field becomes -1, and a missing host or ssid becomes "". Only a
            // missing HTTPS flag or a non-numeric flag or port makes the method return null.
            val port = (parts.getOrNull(2) ?: "-1").toInt()
            val ssid = parts.getOrNull(3).orEmpty()

            SynoCamInfo(
                host = host,
                port = port,
                isConnectionOverSSL = isHttps
            ) to ssid
        } catch (e: Exception) {
            LogUtility.e(tagName, "$serialNumber -> network info format error: ${networkInfoString}")
            null
        }.also {
            networkInfoPair = it
        }
    }

    private suspend fun getAppCommandResult(): Flow<CommandResult> {
        return flow {
            while (true) {
                emit(CommandResult.get((read(AppCommandResult)?.getOrNull(0) ?: (-1).toByte()).toInt() and 0xff))
                delay(1000)
            }
        }.onEach {
            LogUtility.i(tagName, "$serialNumber -> got command result: $it ")
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Only the BLE link is dropped. The cached network info and the stored credentials stay in
     * this instance.
     */
    override suspend fun clearConnection(forcedDisconnect: Boolean) {
        bleConnector.disconnect(bleAddress, forcedDisconnect)
        LogUtility.v(tagName, "$serialNumber -> clear connection, forced: $forcedDisconnect")
    }

    suspend fun setCredentials(account: String, password: String, encryptCipher: Cipher) {
        // Calling again with the same account and password sends nothing.
        if (this.account == account && this.password == password) return

        LogUtility.i(tagName, "$serialNumber -> setting credentials")
        this.account = account
        this.password = password

        // skipVerify keeps encryptAndWrite from appending the credentials a second time to this
        // write.
        encryptAndWrite(AccountPassword, "$account\n$password", encryptCipher, skipVerify = true)
    }

    suspend fun getVerificationResult(): Boolean {
        // True only when the first byte is exactly 1. A null read, an empty array or any other
        // value gives false.
        return read(AuthResult)?.firstOrNull().let {
            it != null && it == 1.toByte()
        }.also {
            LogUtility.i(tagName, "$serialNumber -> got verification result: $it")
        }
    }

    @SuppressLint("GetInstance")
    private suspend fun encryptAndWrite(
        serviceType: ServiceType,
        rawData: ByteArray,
        encryptCipher: Cipher,
        skipVerify: Boolean = false,
    ): Boolean {
        // The boolean result comes straight from the connector's write. Whether the credentials
        // are appended is decided before encryption, so they travel inside the encrypted payload.
        return if (skipVerify || !isSynoCamActivated) {
            write(serviceType, Base64.getEncoder().encode(encryptCipher.doFinal(rawData)))
        } else {
            // append credentials when synocam is activated and verification is not skipped
            val accountAppend = "\n$account\n$password".encodeToByteArray()
            // Example: rawData "dhcp" with account "a" and password "b" is encrypted as the text
            // "dhcp\na\nb", then Base64-encoded.
            val encoded = Base64.getEncoder().encode(encryptCipher.doFinal(rawData + accountAppend))
            write(serviceType, encoded)
        }
    }

    private suspend fun encryptAndWrite(
        serviceType: ServiceType,
        rawData: String,
        encryptCipher: Cipher,
        skipVerify: Boolean = false,
    ): Boolean {
        // The text is encoded as UTF-8 before it goes to the byte-array overload.
        return encryptAndWrite(serviceType, rawData.encodeToByteArray(), encryptCipher, skipVerify)
    }

    private suspend fun encryptAndWrite(
        serviceType: ServiceType,
        rawData: Int,
        encryptCipher: Cipher,
        skipVerify: Boolean = false,
    ): Boolean {
        // Only the low 8 bits are sent, so ordinal 3 becomes the byte 3 and 300 would become 44.
        return encryptAndWrite(serviceType, byteArrayOf(rawData.toByte()), encryptCipher, skipVerify)
    }
}
