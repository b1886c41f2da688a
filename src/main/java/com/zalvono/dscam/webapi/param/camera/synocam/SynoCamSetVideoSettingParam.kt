/*
 * Adds a fov pair holding the given string to the camera id pairs from the base class; the list is
 * filled once in init, and each getPairs call returns that same list.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted

internal class SynoCamSetVideoSettingParam(
    camId: Int,
    fov: String,
) : SVSCamSimpleIdParam(camId = camId, paramKey = CamParamKey.CAMID) {
    companion object {
        private const val FOV = "fov"
    }

    private val pairs: ArrayList<Pair<String, String>> = super.getPairs()

    init {
        pairs += SVSApiParamWithoutDoubleQuoted(FOV, fov)
    }

    override fun getPairs(): ArrayList<Pair<String, String>> = pairs
}
