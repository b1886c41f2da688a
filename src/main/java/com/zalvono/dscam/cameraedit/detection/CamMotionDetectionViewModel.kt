/*
 * Loads and saves a camera's motion detection threshold, sensitivity and region. fetchData fills
 * the three fields from the server, and every sensitivity value posted afterwards triggers save().
 * To edit the region, createIntent adds the current area string, onGoto starts the editor through
 * the launcher made in init(), and a RESULT_OK reply is parsed back into areaField as a
 * display-only area.
 */
package com.zalvono.dscam.cameraedit.detection

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.synoplayer.overlay.MotionDetectionArea
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamMotionEnumVo
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamMDSaveParam
import com.zalvono.svslib.core.vos.BasicVo
import kotlinx.coroutines.launch
import com.zalvono.dscam.webapi.manager.query

class CamMotionDetectionViewModel(application: Application) :
    CamDetectionBaseViewModel(application) {

    companion object {
        const val MOTION_DETECTION_AREA = "motion_detection_area"
    }

    /**
     * Stays null until init(context) runs. Until then, onGoto silently does nothing.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private val areaField = MutableLiveData<MotionDetectionArea?>()
    val observeArea = areaField::observe

    override val alertMode = CamEditDefine.EventAlertMode.MD
    override val hasThresholdField = true
    override val hasSensitivityField = true
    override val defaultThreshold = 10
    override val defaultSensitivity = 90

    init {
        // This also fires for the value fetchData sets, so loading the settings sends them back
        // once.
        sensitivityField.observeForever { save() }
    }

    override fun createIntent(target: Class<out Activity>): Intent {
        return super.createIntent(target).apply {
            // When no area is loaded, no area extra is added.
            areaField.value?.let {
                putExtra(MOTION_DETECTION_AREA, it.areaParam)
            }
        }
    }

    override fun onGoto(intent: Intent) {
        resultLauncher?.launch(intent)
    }

    override fun init(context: FragmentActivity) {
        super.init(context)
        // AndroidX requires registerForActivityResult to run before the activity reaches STARTED,
        // so init must be called early in its lifecycle.
        resultLauncher = createActivityResultLauncher(context)
    }

    private fun createActivityResultLauncher(
        context: FragmentActivity,
    ) = context.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A cancelled result or a missing extra leaves the current area unchanged. isFocusable
            // = false keeps the area read-only on this screen.
            result.data?.getStringExtra(MOTION_DETECTION_AREA)?.let { area ->
                areaField.value = MotionDetectionArea.parseArea(
                    area,
                    camDetectMatrix.width,
                    camDetectMatrix.height,
                ).apply { isFocusable = false }
            }
        }
    }

    override suspend fun fetchData(camId: Int) {
        val response = SVSCamApiManager.query<SVSCamMotionEnumVo>(
            SVSCamApiBehavior.GET_MOTION_DETECTION_SETTING,
            SVSCamSimpleIdParam(camId = camId, paramKey = SVSCamSimpleIdParam.CamParamKey.CAMID),
        ).response

        // Without mdParam, all three fields keep their old values. A missing threshold or
        // sensitivity falls back to 10 or 90.
        response?.data?.mdParam?.let { settings ->
            thresholdField.value = settings.threshold?.value ?: defaultThreshold
            sensitivityField.value = settings.sensitivity?.value ?: defaultSensitivity

            areaField.value = MotionDetectionArea.parseArea(
                settings.synocamDetRegion,
                camDetectMatrix.width,
                camDetectMatrix.height,
            ).apply { isFocusable = false }
        }
    }

    /**
     * Sends only the threshold and sensitivity. The region is sent by the zone editor's own
     * save().
     */
    override fun save() {
        val camId = camModel?.id ?: return
        viewModelScope.launch {
            val response = SVSCamApiManager.query<BasicVo>(
                SVSCamApiBehavior.SAVE_MOTION_DETECTION_SETTING,
                SVSCamMDSaveParam(
                    camId = camId,
                    threshold = threshold,
                    sensitivity = sensitivity,
                ),
            ).response

            response?.isSuccess()
        }
    }
}
