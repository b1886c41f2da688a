/*
 * Builds the pairs for a request that names one camera and optionally its owning DS, with key
 * names picked from the two enums; the secondary constructor passes -1, so only the camera pair is
 * sent.
 */
package com.zalvono.dscam.webapi.param.camera

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

open class SVSCamSimpleIdParam(
    val dsId: Int,
    val camId: Int,
    camKeyType: CamParamKey = CamParamKey.CAMERAID,
    private val dsKeyType: DSParamKey = DSParamKey.OWNER_DS_ID
) : ApiParam() {

    // The DS id is only sent when one is given (-1 means none)
    private val pairs: ArrayList<BasicKeyValuePair> = arrayListOf(
        SVSApiParam(camKeyType.key, camId)
    ).apply {
        // For dsId 2 and camId 5 with the default keys, this gives cameraId 5 then owner_ds_id 2;
        // the camera pair always comes first.
        if (dsId != -1) {
            add(SVSApiParam(dsKeyType.key, dsId))
        }
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs

    enum class CamParamKey(val key: String) {
        CAMID("camId"),
        CAMERAID("cameraId"),
        CAMERA_ID("camera_id")
    }

    enum class DSParamKey(val key: String) {
        OWNER_DS_ID("owner_ds_id")
    }

    constructor(camId: Int, paramKey: CamParamKey = CamParamKey.CAMERAID) : this(-1, camId, paramKey)

}
