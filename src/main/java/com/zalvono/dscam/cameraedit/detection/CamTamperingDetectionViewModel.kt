/*
 * Loads and saves one camera's tampering-detection sensitivity through the camera web API. It
 * plugs into the shared detection view model by declaring the TD alert mode and that a sensitivity
 * field exists. fetchData copies the server value into sensitivityField, and save sends the
 * current sensitivity for the same camera in a coroutine tied to this view model.
 */
package com.zalvono.dscam.cameraedit.detection

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamTamperingEnumVo
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamTDSaveParam
import kotlinx.coroutines.launch
import com.zalvono.dscam.webapi.manager.query

class CamTamperingDetectionViewModel(application: Application) : CamDetectionBaseViewModel(application) {

    override val alertMode: CamEditDefine.EventAlertMode = CamEditDefine.EventAlertMode.TD
    override val hasSensitivityField: Boolean = true

    override suspend fun fetchData(camId: Int) {
        // If the response is null or has no tdParam, the field keeps its value. A non-null
        // response of any other type makes the cast throw.
        val res = SVSCamApiManager.query(
            SVSCamApiBehavior.GET_TAMPERING_DETECTION_SETTING,
            SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID),
        ).response as SVSCamTamperingEnumVo?

        res?.data?.tdParam?.let {
            sensitivityField.value = it.sensitivity.value
        }
    }

    override fun save() {
        camModel?.apply {
            // The id is read before launching, so the request uses the camera that was set when
            // save was called. If camModel is null, nothing is sent.
            val camId = id
            viewModelScope.launch {
                val saveRes = SVSCamApiManager.query(
                    SVSCamApiBehavior.SAVE_TAMPERING_DETECTION_SETTING,
                    SVSCamTDSaveParam(camId, this@CamTamperingDetectionViewModel.sensitivity),
                ).response
                saveRes?.isSuccess()
            }
        }
    }

    /**
     * This is the fixed fallback sensitivity this screen supplies to its base class.
     */
    override val defaultSensitivity = 50
}
