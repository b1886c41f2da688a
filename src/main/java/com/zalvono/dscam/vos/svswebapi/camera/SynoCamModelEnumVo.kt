/*
 * Holds a camera-model list response, where each model entry can turn its comma-separated product
 * codes into a list.
 */
package com.zalvono.dscam.vos.svswebapi.camera

import com.zalvono.svslib.core.vos.BasicVo

class SynoCamModelEnumVo(val data: DataVo?): BasicVo() {
    data class DataVo(val synocamModels: List<CameraModelCapability>?)

    data class CameraModelCapability(
        val model: String,
        val productCodes: String,
        val isWireless: Boolean = false,
        val icon: String?,
        val aspectRatioFovs: List<String>? = null
    ) {
        // Comma-separated product codes, trimmed, with empty entries dropped
        fun getProductCodeList(): List<String> {
            // For example, "A1, ,B2," gives [A1, B2].
            return productCodes.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        }
    }
}
