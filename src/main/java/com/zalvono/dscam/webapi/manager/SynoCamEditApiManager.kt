/*
 * Maps each camera-edit behavior to a network task that sends the given param's pairs and reads
 * the reply into the matching value object. The two Camera behaviors build their requests inline,
 * each with its own method and API version constant. Every Camera.Synocam behavior goes through
 * synocamTask, which fixes the Synocam API version and varies only the method. The account,
 * password, IP and Wi-Fi changes share the misc-setting method, and the stream, audio, codec and
 * video-mode changes share the video-setting method. All of these read a plain BasicVo, so the
 * param alone decides what is changed.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.net.ApiRequest
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera
import com.zalvono.dscam.net.svswebapi.ApiSynocam
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamSaveOptParamVo
import com.zalvono.dscam.vos.svswebapi.camera.synocam.SynoCamCurrentSettingsVo
import com.zalvono.dscam.vos.svswebapi.camera.synocam.SynoCamWifiListVo
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.svslib.core.vos.BasicVo
import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import java.lang.reflect.Type

/**
 * Camera settings: Camera GetInfo/SaveOptimizeParam and the Camera.Synocam settings of the
 * camera itself. Every behavior sends the pairs of the param it is given.
 */
object SynoCamEditApiManager : WebApiManagerProtocol<SynoCamEditApiBehavior> {

    /**
     * The when is an expression with no else, so it must name every behavior. A new behavior will
     * not compile until it is mapped here.
     */
    override fun getTask(behavior: SynoCamEditApiBehavior, param: ApiParam): NetworkTask<Any, Any, out BasicVo>? {
        return when (behavior) {
            // Both Camera requests are typed BasicVo. The reply class reaches the request only
            // through the Type that SynoCamEditTask passes to this lambda.
            SynoCamEditApiBehavior.GET_INFO -> SynoCamEditTask(param, SVSCamListVo::class.java) {
                ApiSrvCamera<BasicVo>(it).setApiMethod(ApiSrvCamera.SZ_METHOD_GET_INFO).setApiVersion(ApiSrvCamera.API_VERSION_EIGHTH)
            }
            SynoCamEditApiBehavior.SAVE_OPTIMIZE_PARAM -> SynoCamEditTask(param, SVSCamSaveOptParamVo::class.java) {
                ApiSrvCamera<BasicVo>(it).setApiMethod(ApiSrvCamera.SZ_METHOD_SAVE_OPT).setApiVersion(ApiSrvCamera.API_VERSION_NINTH)
            }
            SynoCamEditApiBehavior.GET_CURRENT_SETTING ->
                synocamTask(param, SynoCamCurrentSettingsVo::class.java, ApiSynocam.METHOD_GET_CURRENT_SETTING)
            SynoCamEditApiBehavior.GET_INFO_FROM_CAM ->
                synocamTask(param, SynoCamWifiListVo::class.java, ApiSynocam.METHOD_GET_INFO_FROM_CAM)
            SynoCamEditApiBehavior.CHANGE_ACCOUNT,
            SynoCamEditApiBehavior.CHANGE_PASSWORD,
            SynoCamEditApiBehavior.CHANGE_IP,
            SynoCamEditApiBehavior.CHANGE_WIFI ->
                synocamTask(param, BasicVo::class.java, ApiSynocam.METHOD_SET_MISC_SETTING)
            SynoCamEditApiBehavior.CHANGE_STREAM_PROFILE,
            SynoCamEditApiBehavior.CHANGE_AUDIO_SETTINGS,
            SynoCamEditApiBehavior.CHANGE_VIDEO_CODEC,
            SynoCamEditApiBehavior.CHANGE_VIDEO_MODE ->
                synocamTask(param, BasicVo::class.java, ApiSynocam.METHOD_SET_VIDEO_SETTING)
        }
    }

    /**
     * voType is handed to the request factory as a Type, and the reply is checked against it only
     * by the cast in doNetworkAction.
     */
    private fun synocamTask(param: ApiParam, voType: Class<out BasicVo>, method: String) =
        SynoCamEditTask(param, voType) {
            ApiSynocam<BasicVo>(it).setApiMethod(method).setApiVersion(ApiSynocam.API_VERSION)
        }

    /** Sends the param's pairs with the request built for the behavior, reading the reply as voType. */
    private class SynoCamEditTask(
        private val param: ApiParam,
        private val voType: Type,
        private val createRequest: (Type) -> ApiRequest<*>
    ) : NetworkTask<Any, Any, BasicVo>() {

        /**
         * Builds a fresh request on each run. The pairs must be put before call, and the reply
         * passes checkApiResultIsValid before it is returned.
         */
        override fun doNetworkAction(): BasicVo {
            val request = createRequest(voType)
            // pairs is read when the task runs, not when it is created, so it sends whatever the
            // param holds at that moment.
            request.putParams(param.pairs)
            val responseVo = request.call() as BasicVo
            checkApiResultIsValid(request, responseVo)
            return responseVo
        }
    }
}
