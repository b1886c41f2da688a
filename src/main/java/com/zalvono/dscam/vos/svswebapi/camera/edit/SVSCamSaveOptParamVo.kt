package com.zalvono.dscam.vos.svswebapi.camera.edit

import com.zalvono.svslib.core.vos.BasicVo

/**
 * Camera SaveOptimizeParam reply; only success and error are read.
 */
class SVSCamSaveOptParamVo : BasicVo()
