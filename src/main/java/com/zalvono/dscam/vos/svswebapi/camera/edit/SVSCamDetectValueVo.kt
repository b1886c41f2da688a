package com.zalvono.dscam.vos.svswebapi.camera.edit

/**
 * One adjustable detection value of Camera.Event (threshold, sensitivity, level): its current value
 * and the range the camera allows.
 */
class SVSCamDetectValueVo(
    val value: Int,
    val minValue: Int = 0,
    val maxValue: Int = 100
)
