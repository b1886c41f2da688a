/*
 * Gives one capability view of a camera model, answered either from the remote capabilities cache
 * (RemoteBacked) or from the built-in SynoCamModel table (EnumBacked). Lookups by name or serial
 * number try the cache first and fall back to wrapping the enum entry, so callers always get a
 * non-null capability, possibly one wrapping UNKNOWN. Whether the cache is valid changes which
 * variant counts as supported, so the same object can give a different answer once the cache is
 * loaded or invalidated.
 */
package com.zalvono.dscam.synocam

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

sealed class SynoCamCapability {

    /**
     * While the cache is valid, only capabilities that are not EnumBacked count as supported;
     * otherwise an EnumBacked one counts unless it wraps UNKNOWN.
     */
    fun isSupportedModel(): Boolean {
        return if(SynoCamCapabilitiesCache.isCacheValid()) {
            this !is EnumBacked
        } else {
            if(this is EnumBacked) {
                this.model != SynoCamModel.UNKNOWN
            } else {
                true
            }
        }
    }

    abstract val modelName: String

    abstract val isWireless: Boolean

    abstract val productCodes: List<String>

    open val aspectRatioFovs: List<String>? = null

    abstract fun getIcon(context: Context): Bitmap?

    override fun toString(): String {
        return modelName
    }

    /**
     * Unsupported or non-wireless models never punch; CC400W needs firmware 1.1.0-339 or later,
     * while every other supported wireless model returns true, including remote names that the
     * enum maps to UNKNOWN.
     */
    fun isSupportPunch(version: String): Boolean {
        if (!isSupportedModel()) return false
        if (!isWireless) return false
        return when (SynoCamModel.get(modelName)) {
            SynoCamModel.CC400W -> SynoCamModel.isVersionAtLeast(version, 1, 1, 0, 339)
            else -> true
        }
    }

    /**
     * Same gate as isSupportPunch, with a CC400W minimum of 1.1.2-398.
     */
    fun isSupportDebugApMode(version: String): Boolean {
        if (!isSupportedModel()) return false
        if (!isWireless) return false
        return when (SynoCamModel.get(modelName)) {
            SynoCamModel.CC400W -> SynoCamModel.isVersionAtLeast(version, 1, 1, 2, 398)
            else -> true
        }
    }

    companion object {
        /**
         * Never returns null: a name found neither in the cache nor in the enum yields
         * EnumBacked(UNKNOWN), which isSupportedModel then rejects.
         */
        operator fun get(modelName: String): SynoCamCapability {
            SynoCamCapabilitiesCache.getCapability(modelName)?.let { return it }
            return EnumBacked(SynoCamModel.get(modelName))
        }

        // 支援之攝影機
        fun getModelList(): List<SynoCamCapability> {
            return if(SynoCamCapabilitiesCache.isCacheValid()) { //動態相機型號列表
                SynoCamCapabilitiesCache.getAllModels()
            } else {
                SynoCamModel.getModelList().map { // 靜態相機型號列表
                    EnumBacked(it)
                }
            }
        }

        /**
         * A serial of any length other than 13 skips the cache; for a 13-character serial such as
         * ABCDXJR123456, characters 4 to 6 give XJR, which is matched against cached product codes
         * before the enum table is tried.
         */
        fun getBySerialNum(serialNumber: String?): SynoCamCapability {
            if (serialNumber == null ||
                serialNumber.length != 13) return EnumBacked(SynoCamModel.getBySerialNum(serialNumber))

            val productCode = serialNumber.substring(4, 7)
            //動態相機型號列表優先
            return SynoCamCapabilitiesCache.getAllModels().firstOrNull { capability ->
                capability.productCodes.contains(productCode)
            } ?: EnumBacked(SynoCamModel.getBySerialNum(serialNumber)) //空白或不合
        }

        fun isSynoCam(vendor: String, modelName: String): Boolean {
            //非群暉廠商直接pass
            if (vendor != "Synology") return false

            // 優先check動態config是否有支援, 無支援再走原本邏輯
            if(SynoCamCapabilitiesCache.getCapability(modelName) != null) return true

            //最後再檢查型號定義中有無支援
            return SynoCamModel.get(modelName) != SynoCamModel.UNKNOWN
        }
    }

    // 以既有相機型號(SynoCamModel)提供之能力
    data class EnumBacked(val model: SynoCamModel) : SynoCamCapability() {
        override val modelName: String
            get() = model.modelName

        override val isWireless: Boolean
            get() = model.isWireless()

        override val productCodes: List<String>
            get() = model.serialNumIdentifierList

        override fun getIcon(context: Context): Bitmap? {
            return BitmapFactory.decodeResource(context.resources, model.productImgRes)
        }
    }

    // 以下為提供從遠端拿回可更新型號資訊用
    data class RemoteBacked(
        override val modelName: String,
        override val isWireless: Boolean,
        override val productCodes: List<String>,
        val iconString: String?,
        override val aspectRatioFovs: List<String>? = null
    ) : SynoCamCapability() {
        @OptIn(ExperimentalEncodingApi::class)
        override fun getIcon(context: Context): Bitmap? {
            // Returns null when there is no icon string; otherwise the string is read as standard
            // Base64 and the resulting bytes are decoded as an image.
            iconString?.let {
                val decodedBytes = Base64.decode(it)
                return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            }
            return null
        }
    }
}
