/*
 * Holds the motion detection zone while the user edits it. initData turns the bundle's area string
 * into a MotionDetectionArea and shows it with a grid and focus. Each change to the selection sets
 * isDirty. editResult puts the area string back into an Intent for the caller, and save() can send
 * the same string to the server as the camera's region.
 */
package com.zalvono.dscam.cameraedit.detection

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.zalvono.dscam.cameraedit.CamEditGroupBaseViewModel
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.synoplayer.overlay.MotionDetectionArea
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamMDSaveParam
import com.zalvono.svslib.core.vos.BasicVo
import com.zalvono.dscam.webapi.manager.query

class CamMotionDetectionEditZoneViewModel(application: Application) :
    CamEditGroupBaseViewModel(application) {

    private val areaField = MutableLiveData<MotionDetectionArea>()
    val observeArea = areaField::observe

    var isDirty: Boolean = false

    val editResult: Intent
        get() = Intent().putExtra(CamMotionDetectionViewModel.MOTION_DETECTION_AREA, areaParam)

    private val areaParam: String
        // Without an area, every cell of the detection matrix is selected
        get() = areaField.value?.areaParam
            ?: "".padStart(getCamDetectMatrix().width * getCamDetectMatrix().height / 4, 'f')

    init {
        groupEditModeField.observeForever {
            areaField.value?.groupEditMode = it!!
        }
        // initData swaps in a new area object, so the dirty listener is attached to each area as
        // it arrives.
        areaField.observeForever {
            it.setOnSelectChangeListener { isDirty = true }
        }
    }

    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((bundle: Bundle) -> Unit)?) {
        // A missing extra is read as "". The area is built before the base class's initData runs.
        areaField.value =
            MotionDetectionArea.parseArea(
                bundle.getString(CamMotionDetectionViewModel.MOTION_DETECTION_AREA, "")!!,
                getCamDetectMatrix().width,
                getCamDetectMatrix().height,
            )
                .apply {
                    this.needShowGrid = true
                    this.isFocus = true
                }
        super.initData(camModel, bundle, callBack)
    }

    suspend fun save() {
        // With no camera loaded, nothing is sent.
        val camId = camModel?.id ?: return
        val response = SVSCamApiManager.query<BasicVo>(
            SVSCamApiBehavior.SAVE_MOTION_DETECTION_SETTING,
            SVSCamMDSaveParam(camId = camId, region = areaParam),
        ).response

        response?.isSuccess()
    }
}
