package com.zalvono.dscam.vos.svswebapi.camera.edit

/**
 * One instant search hit sent over the InstantSearch websocket: when it starts and stops (ms) and
 * its snapshot.
 */
class SVSCamInstantSearchVo(
    val startDate: Long,
    val stopDate: Long,
    val snapShot: String?
)
