package com.zalvono.dscam.vos.svswebapi.camera

import com.zalvono.svslib.core.vos.BasicVo

/**
 * Camera.Event DioParamGet: the digital inputs and outputs of a camera.
 */
class SVSCamGetDioVo(val data: DioDataVo?) : BasicVo() {

    class DioDataVo(val dioParam: List<DioModelVo>)

    /** dioType 1 is a digital output. */
    class DioModelVo(val dioType: Int)
}
