/*
 * Serves as the base for camera settings sent as one setParams value. Subclasses supply a nested
 * map through getSetParams, and getPairs serializes it to JSON with Moshi. It then appends the
 * JSON to a copy of the base pairs. When encryption info is given, the setParams pair goes through
 * SynoUtils.encryptParams, and the pairs it returns are appended instead.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

import com.squareup.moshi.adapter
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.getSerializeMoshi

internal abstract class SynoCamMiscSettingParam(
    camId: Int,
    private val encryptInfo: EncryptVo? = null
) : SVSCamSimpleIdParam(camId = camId, paramKey = CamParamKey.CAMID) {
    companion object {
        const val SET_PARAM = "setParams"
    }

    override fun getPairs(): ArrayList<Pair<String, String>> {
        // Works on a new list, so the list returned by super.getPairs is never changed.
        val pairs: ArrayList<Pair<String, String>> = ArrayList(super.getPairs())

        // With encryption info the settings are sent encrypted, otherwise as plain JSON
        encryptInfo?.let { encrypt ->
            val setParams = getSerializeMoshi().adapter<Map<String, Any>>().toJson(getSetParams())
            val encryptSaveCamCommand = SynoUtils.encryptParams(
                listOf(
                    SVSApiParamWithoutDoubleQuoted(SET_PARAM, setParams),
                ),
                encrypt
            )
            pairs.addAll(encryptSaveCamCommand)
        } ?: run {
            val setParams = getSerializeMoshi().adapter<Map<String, Any>>().toJson(getSetParams())
            pairs.add(SVSApiParamWithoutDoubleQuoted(SET_PARAM, setParams))
        }
        return pairs
    }

    abstract fun getSetParams(): Map<String, Any>
}
