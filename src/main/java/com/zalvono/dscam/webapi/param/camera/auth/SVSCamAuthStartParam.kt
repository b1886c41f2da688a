/*
 * Builds the parameters that start authentication for a batch of cameras. The camera list is
 * serialized to JSON with Moshi and encrypted through SynoUtils.encryptParams using the given
 * EncryptVo. Two flags, snapshot and default-credential auth, are then appended in plain form and
 * set to false. The pairs are computed once in the constructor. Factory methods map either
 * discovery candidates or add-models into CamAuthItem entries.
 */
package com.zalvono.dscam.webapi.param.camera.auth

import com.squareup.moshi.adapter
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.serializeMoshi

class SVSCamAuthStartParam(
    val camList: List<CamAuthItem>,
    val encryptInfo: EncryptVo
) : ApiParam() {
    /**
     * Built during construction, so getPairs returns the same list instance on every call.
     */
    private val pairs: ArrayList<Pair<String, String>> = ArrayList(getEncryptedCamListParam())
        .apply {
            add(SVSApiParam(GET_SNAP_SHOT, false))
            add(SVSApiParam(AUTH_BY_DEFAULT_CRED, false))
        }

    override fun getPairs(): ArrayList<Pair<String, String>> = pairs

    /**
     * Each item becomes one JSON element of camList. When not given, blOverSSL defaults to false
     * and customizedMediaPort to 554.
     */
    data class CamAuthItem constructor(
        val id: Int,
        val tmpId: Int,
        val ip: String,
        val port: Int,
        val name: String,
        val vendor: String,
        val model: String,
        val username: String,
        val password: String,
        val isAuth: Boolean,
        val blOverSSL: Boolean = false,
        val customizedMediaPort: Int = DefaultRtspPort,
    )

    /**
     * The reified adapter<T>() extension needs the ExperimentalStdlibApi opt-in. Only the camList
     * pair passes through encryption.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun getEncryptedCamListParam(): List<Pair<String, String>> {
        return SynoUtils.encryptParams(
            listOf(SVSApiParamWithoutDoubleQuoted(CAM_LIST, serializeMoshi.adapter<List<CamAuthItem>>().toJson(camList))),
            encryptInfo
        )
    }

    companion object {
        private const val GET_SNAP_SHOT = "blGetSnapShot"
        private const val AUTH_BY_DEFAULT_CRED = "blAuthByDefUserPass"
        private const val CAM_LIST = "camList"
        private const val DefaultRtspPort = 554

        fun fromCamInfoList(
            camInfoList: List<SynoCamCandidate>,
            encryptInfo: EncryptVo
        ): SVSCamAuthStartParam {
            return SVSCamAuthStartParam(
                camInfoList.map {
                    // The candidate id fills both id and tmpId. Name, username and password are
                    // empty, isAuth is false, and the media port keeps its default.
                    CamAuthItem(it.id, it.id, it.host, it.port, "", it.vendor, it.deviceModel, "", "", false, it.isConnectionOverSSL)
                },
                encryptInfo
            )
        }

        fun fromCamAddModelList(
            camAddModelList: List<CamAddModel>,
            encryptInfo: EncryptVo
        ): SVSCamAuthStartParam {
            return SVSCamAuthStartParam(
                camAddModelList.map {
                    // isAuth is the inverse of needAuth. The account, password and mediaPort are
                    // carried over.
                    CamAuthItem(it.id, it.id, it.host, it.port, "", it.vendor, it.deviceModel, it.account, it.password, !it.needAuth, it.isConnectionOverSSL, it.mediaPort)
                },
                encryptInfo
            )
        }
    }
}

/** One param per camera, so each camera's login test runs as its own batch. */
val SVSCamAuthStartParam.toSingleItemBatch: List<SVSCamAuthStartParam>
    get() = camList.map { SVSCamAuthStartParam(listOf(it), encryptInfo) }
