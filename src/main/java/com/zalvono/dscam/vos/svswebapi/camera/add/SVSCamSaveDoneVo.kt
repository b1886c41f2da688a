package com.zalvono.dscam.vos.svswebapi.camera.add

import com.zalvono.svslib.core.vos.BasicVo

/**
 * Camera.Wizard BatAddProgressDone: the end of an add-camera save run; only success is read.
 */
class SVSCamSaveDoneVo : BasicVo()
