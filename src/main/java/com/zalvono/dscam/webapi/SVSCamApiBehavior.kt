/*
 * Lists the camera operations that SVSCamApiManager maps to network tasks; each constant needs a
 * matching branch in that manager's exhaustive when.
 */
package com.zalvono.dscam.webapi

enum class SVSCamApiBehavior {
    RESTART,
    SAVE_PASSWORD,
    SAVE_NETWORK,
    SAVE_ACCOUNT,
    SAVE_CREDENTIALS,
    SAVE_CONNECTION,
    SAVE_NAME,
    SAVE_RECORD_SETTING,
    GET_MOTION_DETECTION_SETTING,
    SAVE_MOTION_DETECTION_SETTING,
    GET_AUDIO_DETECTION_SETTING,
    SAVE_AUDIO_DETECTION_SETTING,
    GET_TAMPERING_DETECTION_SETTING,
    SAVE_TAMPERING_DETECTION_SETTING,
    DELETE_CAM,
    GET_CAM_CAP
}
