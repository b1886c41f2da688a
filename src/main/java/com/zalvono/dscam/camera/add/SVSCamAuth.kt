package com.zalvono.dscam.camera.add

/**
 * What a camera's connection test leaves for adding it: the server it is added to and its
 * login result.
 */
object SVSCamAuth {
    class AppendAddCamData(val dsId: Int, val authStatus: CamAuthStatusResponse)

    /** Null while the camera has no login result. */
    fun makeAppendAddCamDataWithAuthStatus(dsId: Int, authStatus: CamAuthStatusResponse?): AppendAddCamData? =
        authStatus?.let { AppendAddCamData(dsId, it) }
}
