/*
 * Models the server's reply to a camera search query: a camera count, the list of found cameras
 * and a search status flag. Each found camera exposes its operation mode as non-null text and
 * decides whether it counts as a SynoCam.
 */
package com.zalvono.dscam.vos.svswebapi.camera.add

import com.google.gson.annotations.SerializedName
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.svslib.core.vos.BasicVo

/**
 * Query SVS Camera List.
 */
class SVSCamSearchQueryVo(
    val data: SVSCamSearchResultVos
) : BasicVo() {

    /**
     * Camera search query response data.
     */
    class SVSCamSearchResultVos(
        val camCount: Int,
        val camList: List<SVSCamSearchResultVo>,
        val searchStatus: Boolean
    ) {
        /**
         * One camera found by the search; operationMode is read from its JSON key into a private
         * nullable field.
         */
        class SVSCamSearchResultVo(
            val blActivated: Boolean,
            val blHasOverSSLCap: Boolean,
            val blOverSSL: Boolean,
            val blNativeIntegrated: Boolean,
            val ip: String,
            val mac: String,
            val model: String,
            val port: Int,
            val vendor: String,
            val serialNumber: String,
            @SerializedName("operationMode")
            private val _operationMode: String?,
            val WiFiSSID: String? = null
        ) {
            /**
             * An absent or null mode reads as an empty string.
             */
            val operationMode
                get() = _operationMode ?: ""

            // A SynoCam running in ONVIF mode is treated as a generic camera.
            fun isSynoCam(): Boolean {
                // Uppercasing makes the check case-insensitive, so "onvif" also excludes the
                // camera; an empty mode leaves vendor and model to decide.
                return SynoCamCapability.isSynoCam(vendor, model) && operationMode.uppercase() != "ONVIF"
            }
        }
    }
}
