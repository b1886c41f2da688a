/*
 * Turns a camera behavior plus its parameter object into the network task that carries it out.
 * Each branch casts param with as? to the one type that behavior expects and builds the task only
 * when the cast succeeds, so a wrong parameter type gives null instead of throwing. All seven save
 * behaviors share one settings task class and differ only in the parameter they pass. The when has
 * no else, so adding a constant to SVSCamApiBehavior forces a new branch here.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.camera.SVSCamDeleteTask
import com.zalvono.dscam.tasks.camera.SVSGetCamCapTask
import com.zalvono.dscam.tasks.camera.edit.SVSCamGetADTask
import com.zalvono.dscam.tasks.camera.edit.SVSCamGetMDTask
import com.zalvono.dscam.tasks.camera.edit.SVSCamGetTDTask
import com.zalvono.dscam.tasks.camera.edit.SVSCamSaveADTask
import com.zalvono.dscam.tasks.camera.edit.SVSCamSaveMDTask
import com.zalvono.dscam.tasks.camera.edit.SVSCamSaveTDTask
import com.zalvono.dscam.tasks.camera.save.SVSCamSaveSettingsTask
import com.zalvono.dscam.tasks.camera.synocam.SVSCamRestartTask
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.param.camera.SVSCamCapParam
import com.zalvono.dscam.webapi.param.camera.SVSCamDeleteParam
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamADSaveParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamMDSaveParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamTDSaveParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveAccountParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveConnectionParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveCredentialParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveNameParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveNetworkParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSavePasswordParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveRecordingSettingParam
import com.zalvono.svslib.core.vos.BasicVo

object SVSCamApiManager : WebApiManagerProtocol<SVSCamApiBehavior> {
    /**
     * The return type limits results to BasicVo, which is narrower than the Any in
     * GeneralApiManager; a null return means the param did not match the behavior.
     */
    override fun getTask(behavior: SVSCamApiBehavior, param: ApiParam): NetworkTask<Any, Any, out BasicVo>? {
        return when (behavior) {
            // Restart and the three detection reads all take the same id-only parameter, so one
            // SVSCamSimpleIdParam can be reused across them.
            SVSCamApiBehavior.RESTART -> (param as? SVSCamSimpleIdParam)?.let { SVSCamRestartTask(it) }
            // Each save behavior checks its own param type, so passing a name param with
            // SAVE_PASSWORD returns null even though the same task class is built for both.
            SVSCamApiBehavior.SAVE_PASSWORD -> (param as? SVSCamSavePasswordParam)?.let { SVSCamSaveSettingsTask(it) }
            SVSCamApiBehavior.SAVE_NETWORK -> (param as? SVSCamSaveNetworkParam)?.let { SVSCamSaveSettingsTask(it) }
            SVSCamApiBehavior.SAVE_ACCOUNT -> (param as? SVSCamSaveAccountParam)?.let { SVSCamSaveSettingsTask(it) }
            SVSCamApiBehavior.SAVE_CREDENTIALS -> (param as? SVSCamSaveCredentialParam)?.let { SVSCamSaveSettingsTask(it) }
            SVSCamApiBehavior.SAVE_CONNECTION -> (param as? SVSCamSaveConnectionParam)?.let { SVSCamSaveSettingsTask(it) }
            SVSCamApiBehavior.SAVE_NAME -> (param as? SVSCamSaveNameParam)?.let { SVSCamSaveSettingsTask(it) }
            SVSCamApiBehavior.SAVE_RECORD_SETTING -> (param as? SVSCamSaveRecordingSettingParam)?.let { SVSCamSaveSettingsTask(it) }
            // Detection settings come in get and save pairs: reads need only the camera id, while
            // saves need the matching MD, AD or TD save param.
            SVSCamApiBehavior.GET_MOTION_DETECTION_SETTING -> (param as? SVSCamSimpleIdParam)?.let { SVSCamGetMDTask(it) }
            SVSCamApiBehavior.SAVE_MOTION_DETECTION_SETTING -> (param as? SVSCamMDSaveParam)?.let { SVSCamSaveMDTask(it) }
            SVSCamApiBehavior.GET_AUDIO_DETECTION_SETTING -> (param as? SVSCamSimpleIdParam)?.let { SVSCamGetADTask(it) }
            SVSCamApiBehavior.SAVE_AUDIO_DETECTION_SETTING -> (param as? SVSCamADSaveParam)?.let { SVSCamSaveADTask(it) }
            SVSCamApiBehavior.GET_TAMPERING_DETECTION_SETTING -> (param as? SVSCamSimpleIdParam)?.let { SVSCamGetTDTask(it) }
            SVSCamApiBehavior.SAVE_TAMPERING_DETECTION_SETTING -> (param as? SVSCamTDSaveParam)?.let { SVSCamSaveTDTask(it) }
            // Deletion and the capability lookup each use their own param type rather than the
            // simple id param.
            SVSCamApiBehavior.DELETE_CAM -> (param as? SVSCamDeleteParam)?.let { SVSCamDeleteTask(it) }
            SVSCamApiBehavior.GET_CAM_CAP -> (param as? SVSCamCapParam)?.let { SVSGetCamCapTask(it) }
        }
    }
}
