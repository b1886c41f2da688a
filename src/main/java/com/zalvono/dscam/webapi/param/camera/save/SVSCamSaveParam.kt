/*
 * Builds the request pairs for adding a batch of cameras. The chosen cameras become one JSON
 * array, and the folder, rotation and server id follow as single values. All pairs are made once
 * in the constructor, and getPairs returns that same list, so the request carries the values given
 * at construction.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.squareup.moshi.adapter
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.serializeMoshi

/**
 * Camera.Wizard CamBatAddSaveEasy: saves the chosen cameras, with their names and credentials, on
 * one server with one recording folder and rotation.
 */
class SVSCamSaveParam(
    selectedCamera: List<CamAddModel>,
    folderPath: String,
    rotateDayEnable: Boolean,
    rotateDay: Int,
    rotateSizeEnable: Boolean,
    rotateSize: Int,
    serverId: Int
) : ApiParam() {
    /**
     * With Moshi the property names become the JSON keys of each camera in camList, so renaming
     * one changes what the server receives.
     */
    data class CamSaveItem(
        val id: Int,
        val ip: String,
        val port: Int,
        val name: String,
        val vendor: String,
        val model: String,
        val userName: String,
        val password: String,
        val blOverSSL: Boolean,
        val serialNumber: String
    )

    // The camera list is sent unquoted, as a raw JSON array.
    private val pairs: ArrayList<Pair<String, String>> = arrayListOf(
        SVSApiParamWithoutDoubleQuoted(
            CAM_LIST,
            serializeMoshi.adapter<List<CamSaveItem>>().toJson(selectedCamera.map {
                /**
                 * The arguments are positional. host goes into ip, deviceModel into model and
                 * account into userName. Swapping two strings such as name and vendor would still
                 * compile but would send the wrong values. An empty selection sends an empty
                 * array.
                 */
                CamSaveItem(it.id, it.host, it.port, it.name, it.vendor, it.deviceModel, it.account, it.password,
                    it.isConnectionOverSSL, it.serialNumber)
            })
        ),
        SVSApiParam(RECORD_SHARE_PATH, folderPath),
        SVSApiParam(ENABLE_ROTATE_BY_DAY, rotateDayEnable),
        SVSApiParam(ROTATE_DAYS, rotateDay),
        SVSApiParam(ENABLE_ROTATE_BY_SIZE, rotateSizeEnable),
        SVSApiParam(ROTATE_SIZE, rotateSize),
        SVSApiParam(DS_ID, serverId)
    )

    /**
     * Returns the list itself, not a copy. The appendParam helpers of ApiParam add to it, and so
     * change what this param sends.
     */
    override fun getPairs(): ArrayList<Pair<String, String>> = pairs

    /**
     * The rotate-by-day and rotate-by-size inputs go out under the server's recordingKeep keys.
     */
    companion object {
        private const val CAM_LIST = "camList"
        private const val RECORD_SHARE_PATH = "recordSharePath"
        private const val ENABLE_ROTATE_BY_DAY = "enableRecordingKeepDays"
        private const val ROTATE_DAYS = "recordingKeepDays"
        private const val ENABLE_ROTATE_BY_SIZE = "enableRecordingKeepSize"
        private const val ROTATE_SIZE = "recordingKeepSize"
        private const val DS_ID = "dsId"
    }
}
