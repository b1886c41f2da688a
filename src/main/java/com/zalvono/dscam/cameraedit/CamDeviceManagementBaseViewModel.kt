/*
 * Requests the firmware, security and date-time settings of the current camera. It hands the
 * returned misc settings to subclasses through applyFields and wraps the request in the loading
 * flag.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import com.zalvono.dscam.vos.svswebapi.camera.synocam.SynoCamCurrentSettingsVo
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.dscam.webapi.manager.SynoCamEditApiManager
import com.zalvono.dscam.webapi.param.camera.synocam.SynoCamGetCurrentSettingParam
import com.zalvono.dscam.webapi.manager.query

open class CamDeviceManagementBaseViewModel(application: Application) : CamViewModel(application) {

    suspend fun fetchCurrentSettings() {
        // The loading flag is raised first. It is lowered both on the early return for a missing
        // camera and after the query finishes.
        setLoading(true)
        // setLoading returns Unit, so this clears the flag and leaves without sending a request
        // when camModel is null.
        val model = this.camModel ?: return setLoading(false)
        (SynoCamEditApiManager.query(
            SynoCamEditApiBehavior.GET_CURRENT_SETTING,
            SynoCamGetCurrentSettingParam(model.id,
                CamEditDefine.SynocamSettingFlags.FIRMWARE,
                CamEditDefine.SynocamSettingFlags.SECURITY,
                CamEditDefine.SynocamSettingFlags.DATE_TIME)
        ).response as SynoCamCurrentSettingsVo?)?.run {
            // If the response is null or not of this type, the safe call skips applyFields and the
            // loading flag is simply cleared.
            applyFields(data.currentSetting)
        }
        setLoading(false)
    }

    /**
     * The default does nothing, so subclasses override it to copy the fetched fields into their
     * own state.
     */
    protected open fun applyFields(currentSetting: SynoCamCurrentSettingsVo.SettingResultVo.MiscSettingsVo) {}


    companion object {
        /**
         * String constants for setting field names. None of them is used by this class's own code.
         */
        const val IP_MODE = "ipMode"
        const val IP_ADDRESS = "ipAddress"
        const val SUBNET_MASK = "subnetMask"
        const val DEFAULT_GW = "defaultGw"
        const val PRIMARY_DNS = "primaryDns"
        const val SECONDARY_DNS = "secondaryDns"
        const val CAM_ACCOUNT = "camAccount"
    }
}
