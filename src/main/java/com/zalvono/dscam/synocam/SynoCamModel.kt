/*
 * Holds the built-in table of camera models, each with a display name and three-letter serial
 * product codes. Lookups by name and by serial number fall back to UNKNOWN. The lookup maps are
 * built once from the entries when the companion is first used. isVersionAtLeast gates features by
 * comparing a four-part firmware string field by field.
 */
package com.zalvono.dscam.synocam

enum class SynoCamModel(val modelName: String, val serialNumIdentifierList: List<String>) {
    UNKNOWN("Unsupport Model", ""),
    BC500("BC500", "VSR"),
    TC500("TC500", "VTR"),
    CC400W("CC400W", listOf("XJR", "XNR", "XMR")),
    FC600("FC600" , "ZZR"),
    BC800Z("BC800Z" , "Z3R"),
    ;

    /**
     * Lets entries with a single code pass a plain string; UNKNOWN passes an empty string, which
     * the serial map later drops.
     */
    constructor(modelName: String, serialNumIdentifier: String): this(modelName, listOf(serialNumIdentifier))

    companion object {
        private val modelList = entries.filter { it != UNKNOWN }

        fun getModelList(): List<SynoCamModel> {
            return modelList
        }

        private val modelNameMap = entries.associateBy { it.modelName }
        @Deprecated("remote config is not supported with this")
        fun get(name: String): SynoCamModel {
            return modelNameMap[name] ?: UNKNOWN
        }
        // Flattens every entry's codes into code-to-model pairs; the empty code of UNKNOWN is
        // filtered out, and if two entries shared a code, toMap would keep the later one.
        private val modelMapBySerialNum = entries.flatMap { targetModel ->
            targetModel.serialNumIdentifierList.map {
                it to targetModel
            }
        }.filter { it.first.isNotEmpty() }.toMap()

        internal fun getBySerialNum(serialNumber: String?): SynoCamModel {
            if (serialNumber == null) return UNKNOWN
            if (serialNumber.length != 13) return UNKNOWN

            // Indices 4 through 6 of a 13-character serial hold the product code, so a serial
            // carrying XNR there maps to CC400W.
            val productCode = serialNumber.substring(4, 7)
            return modelMapBySerialNum.getOrDefault(productCode, UNKNOWN)
        }

        @Deprecated("remote config is not supported with this")
        fun isSynoCam(vendor: String, model: String): Boolean {
            //非群暉廠商直接pass
            if (vendor != "Synology") return false

            //再檢查型號定義中有無支援
            return get(model) != UNKNOWN
        }

        @Deprecated("remote config is not supported with this")
        fun isSupportPunch(model: SynoCamModel, version: String): Boolean {
            return when (model) {
                CC400W -> isVersionAtLeast(version, 1, 1, 0, 339)
                else -> false
            }
        }

        @Deprecated("remote config is not supported with this")
        fun isSupportDebugApMode(model: SynoCamModel, version: String): Boolean {
            return when (model) {
                CC400W -> isVersionAtLeast(version, 1, 1, 2, 398)
                else -> false
            }
        }

        fun isVersionAtLeast(
            version: String,
            targetMajor: Int,
            targetMinor: Int = 0,
            targetSmall: Int = 0,
            targetBuildNumber: Int = 0
        ): Boolean {
            val list = intArrayOf(targetMajor, targetMinor, targetSmall, targetBuildNumber)
            return try {
                // Splits on both dots and hyphens, so 1.1.0-339 becomes [1, 1, 0, 339]; any other
                // number of parts returns false, and a non-numeric part throws and is caught as
                // false.
                val splits = version.split(".", "-").takeIf {
                    it.size == 4
                }?.map { it.toInt() } ?: return false
                // Compares fields with the most significant first: against 1.1.0-339, version
                // 1.2.0-1 returns true at the minor field, 1.1.0-338 returns false at the build
                // field, and an exact match falls through to true.
                splits.forEachIndexed { index, number ->
                    if (number > list[index]) return true
                    if (number < list[index]) return false
                }
                return true
            } catch (e: Exception) {
                return false
            }
        }
    }
}
