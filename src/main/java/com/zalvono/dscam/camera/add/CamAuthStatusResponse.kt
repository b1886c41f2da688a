package com.zalvono.dscam.camera.add

import com.zalvono.dscam.cameraadd.CamAddDefine

/**
 * A camera's connection-test outcome: the CamAddDefine.CamAuthStatus value the server gave, or
 * the error text when it gave none.
 */
class CamAuthStatusResponse(val status: Int? = null, val error: String = "") {
    /** The camera answered, whether or not the credentials were right. */
    val isReachable: Boolean
        get() = status != null && CamAddDefine.CamAuthStatus.isReachable(status)

    val isAuthSucceeded: Boolean
        get() = CamAddDefine.CamAuthStatus.get(status) == CamAddDefine.CamAuthStatus.SUCCESS
}

/**
 * One AUTH_GET_INFO result as the test-connection page maps it onto its cameras: the camera
 * ids it covers, by list index, with their status.
 *
 * @param rtsp_url the camera's RTSP address when the result gives one; empty keeps the old one.
 * @param result_msg why the result holds no status; empty when there is none.
 */
class CamAuthStatusResult(
    val server_id_list: List<Int>,
    val result: CamAuthStatusResponse?,
    val rtsp_url: String = "",
    val result_msg: String = "",
)
