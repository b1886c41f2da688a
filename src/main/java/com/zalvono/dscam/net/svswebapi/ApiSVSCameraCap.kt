/*
 * Builds a GetSnapshot request URI for a camera being added, against
 * SYNO.SurveillanceStation.CameraCap at version 2. The companion helper fills a request with the
 * camera's connection details plus fixed stream settings, passes them through
 * SynoUtils.encryptParams with the given key data, and returns the URI text instead of sending the
 * request. The class itself only supplies the API name.
 */
package com.zalvono.dscam.net.svswebapi

import android.graphics.Bitmap
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.net.ApiRequest
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.svslib.core.util.SVSApiParam
import java.lang.reflect.Type

class ApiSVSCameraCap<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {
    override fun getApiName(): String = API_CAMERA_CAP

    companion object {
        const val API_CAMERA_CAP = "SYNO.SurveillanceStation.CameraCap"
        /**
         * Version 2 of the same CameraCap API that ApiSVSCamCap uses at version 1.
         */
        const val API_VERSION = 2
        private const val METHOD_GET_SNAPSHOT = "GetSnapshot"
        /**
         * Returns null when encryptVo is null, so no snapshot URI is built without encryption
         * data.
         */
        fun makeSynoCamSnapshotUrl(model: CamAddModel, encryptVo: EncryptVo?): String? {
            return if (encryptVo != null) {
                // The Bitmap type is the response type the request is created with; channel,
                // streaming type and video type are fixed, and videoMode is sent empty.
                ApiSVSCameraCap<Bitmap>(Bitmap::class.java)
                        .setApiMethod(METHOD_GET_SNAPSHOT)
                        .setApiVersion(API_VERSION)
                        .putParams(SynoUtils.encryptParams(
                                listOf(
                                        SVSApiParam("ip", model.host),
                                        SVSApiParam("port", model.port.toString()),
                                        SVSApiParam("connectionOverSSL", model.isConnectionOverSSL),
                                        SVSApiParam("vendor", model.vendor),
                                        SVSApiParam("model", model.deviceModel),
                                        SVSApiParam("channel", "1"),
                                        SVSApiParam("userName", model.account),
                                        SVSApiParam("password", model.password),
                                        SVSApiParam("streamingType", "RTSP"),
                                        SVSApiParam("videoType", "H.264"),
                                        SVSApiParam("videoMode", "")),
                                encryptVo))
                        .makeRequestURI()
            } else {
                null
            }
        }
    }
}
