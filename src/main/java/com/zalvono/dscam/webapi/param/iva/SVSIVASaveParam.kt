/*
 * Extends the camera-id parameters with IVA save fields. The camera id and owner DS id pairs come
 * from the parent, then blEditMode, enable and the task id are appended once at construction.
 */
package com.zalvono.dscam.webapi.param.iva

import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

abstract class SVSIVASaveParam(
        dsId: Int = 0,
        camId: Int,
        taskId: Int,
        isEnable: Boolean = true,
        protected val isEditMode: Boolean = true
) : SVSCamSimpleIdParam(dsId, camId, SVSCamSimpleIdParam.CamParamKey.CAMERA_ID, SVSCamSimpleIdParam.DSParamKey.OWNER_DS_ID) {

    /**
     * super.getPairs() calls the parent implementation directly, so the list starts with the
     * parent's pairs and the three below follow them in this order.
     */
    private val pairs = super.getPairs().apply {
        add(SVSApiParam(EditMode, isEditMode))
        add(SVSApiParam(Enable, isEnable))
        add(SVSApiParam(ID, taskId))
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = this.pairs

    companion object {
        private const val EditMode = "blEditMode"
        private const val Enable = "enable"
        private const val ID = "id"
    }
}
