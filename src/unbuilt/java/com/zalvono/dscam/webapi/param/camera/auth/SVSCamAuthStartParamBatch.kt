package com.zalvono.dscam.webapi.param.camera.auth

/**
 * One start parameter per camera, so each camera's login is started and polled on its own.
 */
val SVSCamAuthStartParam.toSingleItemBatch: List<SVSCamAuthStartParam>
    get() = camList.map { SVSCamAuthStartParam(listOf(it), encryptInfo) }
