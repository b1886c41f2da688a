/*
 * Defines the Bluetooth LE vocabulary for talking to the camera: command and result enums,
 * advertisement UUIDs, and GATT service and characteristic identifiers. Integer codes read from
 * the device become enum values through the companion get functions, most of which hand
 * Common.getEnum a fallback entry. Each ServiceType object pairs a characteristic UUID with its
 * parent service UUID. The companion extensions use that pair to find the characteristic and its
 * configuration descriptor on a BluetoothGatt. Short hex codes become full UUIDs through the
 * toFullUUIDString extension.
 */
package com.zalvono.svslib.bleconnector

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.ParcelUuid
import com.zalvono.svslib.core.util.Common
import java.util.Objects
import java.util.UUID

class SynoWifiCamServicesDefine {

    enum class BleCommand {
        IDLE,
        SEARCH_AP,
        CONNECT_TO_AP,
        DISABLE_BLE,
        EXEC_UPNP_PORT_FORWARD,
        RESTORE_UPNP_PORT_FORWARD,
        OPEN_WIFI_DEBUG_MODE;

        /**
         * Builds a readable label followed by the ordinal. For example, SEARCH_AP prints "SITE
         * SURVEY BleCommand value=1", so reordering the entries changes the printed value.
         */
        override fun toString(): String {
            val name: String
            name = when (this) {
                IDLE -> "IDLE "
                SEARCH_AP -> "SITE SURVEY"
                CONNECT_TO_AP -> "CONNECT TO AP"
                DISABLE_BLE -> "DISABLE BLE"
                EXEC_UPNP_PORT_FORWARD -> "EXEC UPNP PORT FORWARD"
                RESTORE_UPNP_PORT_FORWARD -> "RESTORE UPNP PORT FORWARD"
                OPEN_WIFI_DEBUG_MODE -> "OPEN WIFI DEBUG MODE"
            }
            return "$name BleCommand value=${this.ordinal}"
        }
    }

    enum class CommandResult {
        SUCCESS,
        FORMAT_ERROR,
        INVALID_COMMAND,
        SCAN_FAILED,
        PROCESSING,
        OTHERS;

        companion object Factory {
            /**
             * Any code that Common.getEnum cannot resolve is meant to fall back to OTHERS, the
             * catch-all entry.
             */
            fun get(type: Int): CommandResult {
                return Common.getEnum(type, OTHERS)
            }
        }
    }

    /**
     * Each entry wraps a 16-bit short code expanded to a full UUID. If any of them cannot be
     * built, initialising the enum throws, and no entry can be used.
     */
    enum class AdvertisementServiceType(val uuid: ParcelUuid) {
        ADV_SERVICE(Objects.requireNonNull(ParcelUuid.fromString("7400".toFullUUIDString))),
        ADV_SERVICE_SERIAL_NUM(Objects.requireNonNull(ParcelUuid.fromString("4E53".toFullUUIDString))),
        ADV_SERVICE_CONNECTION_STATE(Objects.requireNonNull(ParcelUuid.fromString("5354".toFullUUIDString)))
    }

    /**
     * Unlike the other enums here, entries carry explicit device codes rather than relying on
     * ordinal order, so -1 and 99 sit outside the 0..n range.
     */
    enum class APConnectionState(private val value: Int, val string: String) {
        SUCCESS(0, "SUCCESS"),
        FORMAT_ERROR(1, "FORMAT ERROR"),
        INVALID_COMMAND(2, "INVALID COMMAND"),
        CONNECT_TO_AP_FAILED(11, "CONNECT TO AP FAILED"),
        UNABLE_TO_RETRIEVE_IP(12, "UNABLE TO RETRIEVE IP"),
        NO_INTERNET(13, "NO INTERNET"),
        CONNECT_TO_SERVER_FAILED(-1, "CONNECT TO SERVER FAILED"),
        CHECKING(99, "CHECKING");

        companion object {
            /**
             * Maps by the explicit codes, not by ordinal. For example, get(12) gives
             * UNABLE_TO_RETRIEVE_IP, any unlisted code such as get(5) gives CHECKING, and null
             * gives NO_INTERNET. The private value field is not read here, so a new entry also
             * needs a branch in this when.
             */
            fun get(value: Int?): APConnectionState {
                return if (value != null) when (value) {
                    0 -> SUCCESS
                    1 -> FORMAT_ERROR
                    2 -> INVALID_COMMAND
                    11 -> CONNECT_TO_AP_FAILED
                    12 -> UNABLE_TO_RETRIEVE_IP
                    13 -> NO_INTERNET
                    -1 -> CONNECT_TO_SERVER_FAILED
                    else -> CHECKING
                } else {
                    NO_INTERNET
                }
            }
        }
    }
    enum class BleConnectionState(val string: String) {
        DISCONNECTED("DISCONNECTED"), CONNECTING("CONNECTING"), CONNECTED("CONNECTED"), DISCONNECTING("DISCONNECTING"), DISCOVERING("DISCOVERING");
        companion object {
            fun get(type: Int): BleConnectionState {
                // DISCONNECTED is the fallback passed for codes that getEnum cannot resolve.
                return Common.getEnum(type, DISCONNECTED)
            }
        }
    }
    enum class Band(val string: String) {
        FREQ_UNKNOWN("UNKNOWN"), FREQ_2G("2G"), FREQ_5G("5G");
        companion object {
            fun get(type: Int): Band {
                // FREQ_UNKNOWN is the fallback passed to getEnum for unresolved band codes.
                return Common.getEnum(type, FREQ_UNKNOWN)
            }
        }
    }

    enum class SynocamPunchState {
        IDLE, PROCESSING, SUCCESS, FAILED;
        companion object {
            fun get(type: Int): SynocamPunchState {
                // Unresolved codes fall back to FAILED rather than IDLE.
                return Common.getEnum(type, FAILED)
            }
        }
    }

    /**
     * The constructor uuid identifies a characteristic, while each subclass supplies serviceUUID
     * for the service that contains it. Both are needed because a characteristic is looked up
     * inside its service.
     */
    abstract class ServiceType(val uuid: UUID) {
        abstract val serviceUUID: UUID?
        companion object {
            val ServiceType.service: UUID?
                get() = this.serviceUUID
            // Takes the first discovered service whose UUID matches serviceUUID, then the first
            // characteristic in it matching uuid. The result is null if either is missing,
            // including when gatt.services is still empty before service discovery.
            fun ServiceType.getCharacteristic(gatt: BluetoothGatt): BluetoothGattCharacteristic? {
                return gatt.services.firstOrNull {
                    it.uuid == this.serviceUUID
                }?.characteristics?.firstOrNull {
                    it.uuid == this.uuid
                }
            }
            // Returns null when the characteristic is absent. Otherwise it asks for the 0x2902
            // Client Characteristic Configuration descriptor, which is written to turn
            // notifications or indications on.
            fun ServiceType.getConfDescriptor(gatt: BluetoothGatt): BluetoothGattDescriptor? {
                return this.getCharacteristic(gatt)?.getDescriptor(this.confDescriptorUUID)
            }
        }
        /**
         * Uses a getter, not a stored value, so it parses the UUID again on every access.
         */
        private val confDescriptorUUID: UUID
            get() = UUID.fromString("2902".toFullUUIDString)
    }


    /**
     *  Initial Service List
     */
    sealed class CameraStateServiceType(uuid: UUID): ServiceType(uuid) {

        object WifiConnectionState : CameraStateServiceType(UUID.fromString("DA11".toFullUUIDString))

        /**
         * Every camera-state characteristic resolves under service ED01. The getter builds a new
         * UUID on each read.
         */
        override val serviceUUID: UUID
            get() = UUID.fromString("ED01".toFullUUIDString)
    }

    sealed class DeviceInfoServiceType(uuid: UUID): ServiceType(uuid) {
        /**
         * All device-info characteristics sit under service ED00, so getCharacteristic searches
         * that service for each of these codes.
         */
        object Vendor : DeviceInfoServiceType(UUID.fromString("DA06".toFullUUIDString))
        object Model : DeviceInfoServiceType(UUID.fromString("DA07".toFullUUIDString))
        object SwVersion : DeviceInfoServiceType(UUID.fromString("DA01".toFullUUIDString))
        object DeviceId : DeviceInfoServiceType(UUID.fromString("DA04".toFullUUIDString))
        object ProtocolVersion : DeviceInfoServiceType(UUID.fromString("DA09".toFullUUIDString))
        object ModelId : DeviceInfoServiceType(UUID.fromString("DA08".toFullUUIDString))
        object Project : DeviceInfoServiceType(UUID.fromString("DA10".toFullUUIDString))

        override val serviceUUID: UUID
            get() = UUID.fromString("ED00".toFullUUIDString)

    }

    sealed class NetworkInfoServiceType(uuid: UUID) : ServiceType(uuid) {

        /**
         * All network characteristics share service ED03. Codes are not in declaration order, so
         * look up each object by its own code.
         */
        object AppCommand: NetworkInfoServiceType(UUID.fromString("DA25".toFullUUIDString))
        object AppCommandResult: NetworkInfoServiceType(UUID.fromString("DA26".toFullUUIDString))
        object SelectedSsid: NetworkInfoServiceType(UUID.fromString("DA22".toFullUUIDString))
        object DetectedNetwork: NetworkInfoServiceType(UUID.fromString("DA21".toFullUUIDString))
        object DevicePubKey: NetworkInfoServiceType(UUID.fromString("DA27".toFullUUIDString))
        object SelectedPassword: NetworkInfoServiceType(UUID.fromString("DA23".toFullUUIDString))
        object SelectedSecurityType: NetworkInfoServiceType(UUID.fromString("DA24".toFullUUIDString))
        object NetworkInfo: NetworkInfoServiceType(UUID.fromString("DA28".toFullUUIDString))
        object DhcpMode: NetworkInfoServiceType(UUID.fromString("DA29".toFullUUIDString))
        object IpAddress: NetworkInfoServiceType(UUID.fromString("DA2A".toFullUUIDString))
        object SubnetMask: NetworkInfoServiceType(UUID.fromString("DA2B".toFullUUIDString))
        object Gateway: NetworkInfoServiceType(UUID.fromString("DA2C".toFullUUIDString))
        object PrimaryDns: NetworkInfoServiceType(UUID.fromString("DA2D".toFullUUIDString))
        object SecondaryDns: NetworkInfoServiceType(UUID.fromString("DA2E".toFullUUIDString))
        object PortForwardStatus: NetworkInfoServiceType(UUID.fromString("DA32".toFullUUIDString))
        object AuthResult: NetworkInfoServiceType(UUID.fromString("DA30".toFullUUIDString))
        object SynocamFirmwareVersion: NetworkInfoServiceType(UUID.fromString("DA31".toFullUUIDString))
        object PortForwardResult: NetworkInfoServiceType(UUID.fromString("DA33".toFullUUIDString))
        object AccountPassword: NetworkInfoServiceType(UUID.fromString("DA2F".toFullUUIDString))

        override val serviceUUID: UUID
            get() = UUID.fromString("ED03".toFullUUIDString)
    }
}
