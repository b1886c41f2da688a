/*
 * Requests full details for one camera. It sends the camera id, a combined privilege value, and a
 * set of true flags asking for deleted cameras, basic data, stream, optimize, intercom, event
 * detection, app info and multicast info. An additional field list is also included. Everything is
 * fixed at construction, and getPairs returns the same list each time.
 */
package com.zalvono.dscam.webapi.param.camera.edit

import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCamGetInfoParam(camModel: CamModel) : ApiParam() {

    private val pairs: ArrayList<BasicKeyValuePair> = arrayListOf(
        SVSApiParam(CAM_ID, camModel.id),
        SVSApiParam(PRIVILEGE_TYPE, CamDefine.CamPrivilege.LIVEVIEW.value or CamDefine.CamPrivilege.PLAYBACK.value),
        SVSApiParam(INCLUDE_DELETED, true),
        SVSApiParam(BASIC, true),
        SVSApiParam(STREAM_INFO, true),
        SVSApiParam(OPTIMIZE, true),
        SVSApiParam(INTERCOM, true),
        SVSApiParam(EVENT_DETECT, true),
        SVSApiParam(APP_INFO, true),
        SVSApiParam(GET_MULTICAST_INFO, true),
        SVSApiParamWithoutDoubleQuoted(ADDITIONAL, "device,video,schedule")
    )

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs

    companion object {
        private const val CAM_ID = "cameraIds"
        private const val PRIVILEGE_TYPE = "privCamType"
        private const val INCLUDE_DELETED = "blIncludeDeletedCam"
        private const val BASIC = "basic"
        private const val STREAM_INFO = "streamInfo"
        private const val OPTIMIZE = "optimize"
        private const val INTERCOM = "intercom"
        private const val EVENT_DETECT = "eventDetection"
        private const val APP_INFO = "camAppInfo"
        private const val GET_MULTICAST_INFO = "blGetMulticastInfo"

        private const val ADDITIONAL = "additional"
    }
}
