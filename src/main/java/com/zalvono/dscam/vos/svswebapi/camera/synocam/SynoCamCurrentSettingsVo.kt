package com.zalvono.dscam.vos.svswebapi.camera.synocam

import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.svslib.core.vos.BasicVo

/**
 * Camera.Synocam GetCurrentSetting: the groups asked for in the mask; a group not asked for is
 * null.
 */
class SynoCamCurrentSettingsVo(val data: SettingResultVo) : BasicVo() {

    class SettingResultVo(val currentSetting: MiscSettingsVo) {

        @Suppress("PropertyName")
        class MiscSettingsVo(
            val firmware: FirmwareVo?,
            val security: SecurityVo?,
            val date_time: DateTimeVo?
        ) {
            class FirmwareVo(val version: String)

            class SecurityVo(val network: NetworkVo, val user: UserVo)

            class NetworkVo(val essid: String, val ipMode: CamEditDefine.SynocamIpMode, val ipv4: Ipv4Vo)

            class Ipv4Vo(
                val ip: String,
                val subnetMask: String,
                val gateway: String,
                val dnsServerPrimary: String,
                val dnsServerSecondary: String
            )

            /** @param passwordEditTime when the password was last changed, in seconds. */
            class UserVo(val account: String, val passwordEditTime: Long)

            /** @param timezoneOffset seconds from GMT; time_zone the zone's name. */
            @Suppress("PropertyName")
            class DateTimeVo(
                val currentTime: String,
                val timezoneOffset: Int,
                val time_zone: String,
                val ntp: NtpVo
            )

            class NtpVo(val server: String)
        }
    }
}
