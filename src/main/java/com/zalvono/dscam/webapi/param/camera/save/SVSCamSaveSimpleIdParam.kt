package com.zalvono.dscam.webapi.param.camera.save

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

open class SVSCamSaveSimpleIdParam(camId: Int) : ApiParam() {
    companion object {
        private const val CAM_ID = "id"
    }

    /**
     * Subclasses add their pairs after this one, so the id pair always comes first in the request.
     */
    private val pairList: ArrayList<BasicKeyValuePair> = arrayListOf(
        SVSApiParam(CAM_ID, camId)
    )

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairList
}
