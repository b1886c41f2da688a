/*
 * Holds the current session's SVSSessionVo and the client IP, and answers feature, license and
 * watermark queries from them. Until setSessionData supplies data, or after it is reset to null,
 * every query falls back: false for the flags and canAddMoreCam, -1 for RAM size and null for the
 * watermark config.
 */
package com.zalvono.dscam.utils

import com.zalvono.dscam.misc.App
import com.zalvono.dscam.vos.svswebapi.preload.SVSSessionVo
import com.zalvono.svs.synoplayer.WatermarkView
import com.zalvono.svslib.core.define.SVSDefine
import com.zalvono.svslib.core.util.SVSPrefUtils

object SessionDataManager {

    private var data: SVSSessionVo? = null

    var clientIp = ""

    fun setSessionData(data: SVSSessionVo?) {
        this.data = data
    }

    fun isAddonEnable(addonService: SVSDefine.AddonService): Boolean {
        return data?.addonsService?.isEnable(addonService) ?: return false
    }

    fun isRecRecordEncryptEnabled(): Boolean {
        return data?.blEnableRecordEncrypt ?: return false
    }

    val canAddMoreCam: Boolean
        get() {
            val licenseData = data?.licenseData ?: return false
            // For example, 3 of 4 cameras gives true, and 4 of 4 gives false.
            return licenseData.localCamNum < licenseData.localMaxCamNum
        }

    fun getRamSize(): Int {
        return data?.ramSize ?: -1
    }

    fun getWatermarkConfig(): WatermarkView.WatermarkConfig? {
        val data = data ?: return null
        val watermarkData = data.watermarkData ?: return null
        val enabled = watermarkData.enabled
        // The raw text goes to WatermarkTextResolver with the logged-in account (empty when there
        // is no login data), the session hostname and clientIp, which stays empty until it is set.
        val text = watermarkData.text.let { text ->
            val user = SVSPrefUtils.getCurrentLoginData(App.getContext())?.account.orEmpty()
            WatermarkTextResolver.resolve(text, user, data.hostname, clientIp)
        }
        val size = watermarkData.size
        val color = WatermarkView.WatermarkColor.get(watermarkData.color)
        val opacity = watermarkData.opacity
        val position = watermarkData.position
        val frequency = watermarkData.frequency
        return WatermarkView.WatermarkConfig(
            enabled,
            text,
            size,
            color,
            opacity,
            position,
            frequency
        )
    }
}
