package com.zalvono.dscam.vos.svswebapi.camera.edit

import com.google.gson.annotations.SerializedName
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.svslib.core.vos.BasicVo

/**
 * Camera.Event MotionEnum: the motion detection settings of a camera.
 */
class SVSCamMotionEnumVo(val data: MotionDataVo?) : BasicVo() {

    class MotionDataVo(val mdParam: MDParamVo?)

    /**
     * @param synocamDetRegion the detection region as the camera keeps it, read by
     * MotionDetectionArea.parseArea.
     */
    class MDParamVo(
        val source: CamEditDefine.DetectionSource?,
        val threshold: SVSCamDetectValueVo?,
        val sensitivity: SVSCamDetectValueVo?,
        @SerializedName("synocamDetRegion") private val detRegionValue: String?
    ) {
        val synocamDetRegion: String get() = detRegionValue ?: ""
    }
}
