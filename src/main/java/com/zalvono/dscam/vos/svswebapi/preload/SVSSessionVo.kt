/*
 * Models a session payload read through Gson, where @SerializedName binds upper-case or renamed
 * JSON keys to private nullable fields. Public getters turn those raw values into non-null
 * defaults, so callers never see null for AAC, HEVC, RAM size or hostname. Nested classes carry
 * add-on, CMS, license and watermark data. Add-on state is looked up by enum ordinal, so the order
 * of SVSDefine.AddonService must match the order of the server's list.
 */
package com.zalvono.dscam.vos.svswebapi.preload

import com.google.gson.annotations.SerializedName
import com.zalvono.svs.synoplayer.WatermarkView
import com.zalvono.svslib.core.define.SVSDefine

class SVSSessionVo(
        val blEnableRecordEncrypt: Boolean,
        val watermarkData: WatermarkVo?,
        val licenseData: LicenseDataVo,
        @SerializedName("HAS_AAC")
        private val _hasAAC: Boolean?,
        @SerializedName("HAS_HEVC")
        private val _hasHevc: Boolean?,
        @SerializedName("RAM_SIZE")
        private val _ramSize: Int?,
        val addonsService: AddonsServiceVo,
        val cmsSetting: CmsSettingVo?,
        @SerializedName("hostname")
        private val _hostname: String?
) {

    /**
     * A missing HAS_AAC key, like HAS_HEVC below, is read as true, so an absent key never reports
     * the codec as unavailable.
     */
    val hasAAC: Boolean
        get() = _hasAAC ?: true

    val hasHevc: Boolean
        get() = _hasHevc ?: true

    /**
     * -1 marks an unknown RAM size, so callers must not treat it as a real amount.
     */
    val ramSize: Int
        get() = _ramSize ?: -1

    val hostname: String
        get() = _hostname ?: ""

    class AddonsServiceVo(
            private val serviceInfo: List<AddonServiceInfoVo>
    ) {
        // The list is indexed by the service's ordinal; missing entries count as disabled.
        fun isEnable(service: SVSDefine.AddonService): Boolean{
            return try {
                serviceInfo[service.ordinal].isEnable
            } catch (e: Exception) {
                false
            }
        }
    }

    class AddonServiceInfoVo(
            @SerializedName("blEnabled")
            val isEnable: Boolean,
            val modelName: String
    )

    class CmsSettingVo(
            val hostSiteId: Int,
            val hostSiteName: String
    ) {
        /**
         * Only a host site id of exactly 0 means no localhost permission; any other value,
         * negatives included, grants it.
         */
        val hasLocalhostPermission: Boolean
            get() = hostSiteId != 0
    }

    class LicenseDataVo(
            val localCamNum: Int,
            val localMaxCamNum: Int
    )

    class WatermarkVo(
            val color: Int,
            val enabled: Boolean, // watermark
            val frequency: Boolean,
            val opacity: Float,
            @SerializedName("position")
            private val _position: Int,
            @SerializedName("size")
            private val _size: Int,
            @SerializedName("text")
            private val _text: String?
    ) {

        /**
         * The raw integers are mapped to watermark enums on every access through their get
         * lookups; what an unexpected code maps to depends on those lookups.
         */
        val position: WatermarkView.WatermarkPosition
            get() = WatermarkView.WatermarkPosition.get(_position)

        val size: WatermarkView.WatermarkSize
            get() = WatermarkView.WatermarkSize.get(_size)

        val text: String
            get() = _text ?: ""

    }

}
