/*
 * Loads and saves the audio detection threshold of one camera through SVSCamApiManager. The base
 * class gets the AD alert mode, a threshold field and a default threshold of 50. fetchData writes
 * the server's level into thresholdField, and save sends the camera id and the threshold back.
 */
package com.zalvono.dscam.cameraedit.detection

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamAudioEnumVo
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamADSaveParam
import com.zalvono.svslib.core.vos.BasicVo
import kotlinx.coroutines.launch
import com.zalvono.dscam.webapi.manager.query

class CamAudioDetectionViewModel(application: Application) : CamDetectionBaseViewModel(application) {
    override val alertMode: CamEditDefine.EventAlertMode = CamEditDefine.EventAlertMode.AD
    override val hasThresholdField = true
    override val defaultThreshold = 50

    /**
     * This is a suspend function, so the caller supplies the coroutine; the query runs inside it.
     */
    override suspend fun fetchData(camId: Int) {
        val param = SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID)
        // A null response or a missing adParam leaves thresholdField as it was.
        val vo: SVSCamAudioEnumVo? = SVSCamApiManager.query<SVSCamAudioEnumVo>(SVSCamApiBehavior.GET_AUDIO_DETECTION_SETTING, param).response
        // For example, a response whose adParam level is 30 sets thresholdField to 30, and the
        // slider observers then show 30.
        vo?.data?.adParam?.let {
            thresholdField.value = it.level.value
        }
    }

    override fun save() {
        // Without a camera model or an id, save sends nothing.
        camModel?.id?.let { camId ->
            viewModelScope.launch {
                val param = SVSCamADSaveParam(camId, threshold)
                val vo: BasicVo? = SVSCamApiManager.query(SVSCamApiBehavior.SAVE_AUDIO_DETECTION_SETTING, param).response
                vo?.isSuccess()
            }
        }
    }
}
