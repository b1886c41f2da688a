/*
 * Builds the export parameters for one camera's recording range. The camera id sent depends on
 * whether the camera belongs to a recording server. The from and to bounds are converted from
 * milliseconds to seconds. The file name is made from the camera's current name and the raw
 * millisecond bounds.
 */
package com.zalvono.dscam.webapi.param.recording

import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted

class RecordingRangeExportParam(camModel: CamModel, private val fromTime: Long, private val toTime: Long) : ApiParam() {
    companion object {
        private const val CAM_ID = "camId"
        private const val FROM_TIME = "fromTime"
        private const val TO_TIME = "toTime"
        private const val FILE_NAME = "fileName"
    }

    val dsId = camModel.ownerDsId
    /**
     * With ownerDsId 0 the local id is sent; otherwise the server-side id is sent, e.g. a camera
     * with id 5 and camIdOnRecServer 2 on ds 3 sends 2.
     */
    private val camId: Int = if (dsId == 0) camModel.id else camModel.camIdOnRecServer
    private val localCamId: Int = camModel.id

    override fun getPairs(): ArrayList<Pair<String, String>> {
        // The name is looked up on each getPairs call. An unknown camera gives an empty name, so
        // fromTime 1000 and toTime 5000 yield the file name "-1000-5000", in milliseconds unlike
        // the time fields.
        val cameraModel = CameraDataManager.getInstance().getCameraById(localCamId)
        val cameraName = cameraModel?.name ?: ""
        return arrayListOf(
            SVSApiParam(CAM_ID, camId),
            SVSApiParam(FROM_TIME, fromTime / 1000),
            SVSApiParam(TO_TIME, toTime / 1000),
            SVSApiParamWithoutDoubleQuoted(FILE_NAME, cameraName + '-' + fromTime + '-' + toTime)
        )
    }
}
