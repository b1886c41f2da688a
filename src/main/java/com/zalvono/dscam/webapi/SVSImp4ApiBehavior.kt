/*
 * Names the IMP4 requests that Imp4ApiManager turns into network tasks.
 */
package com.zalvono.dscam.webapi

enum class SVSImp4ApiBehavior {
    GET_CAMERA_IMP4,
    GET_RECORDING_IMP4,
    SAVE_IMP4_SNAPSHOT_TASK
}
