/*
 * Lists one entry per camera and passes the chosen camera to the callback when the window is
 * dismissed.
 */
package com.zalvono.dscam.widgets

import android.app.Activity
import com.zalvono.dscam.models.CamModel
import com.zalvono.svslib.core.define.TagName

class FloatingPlayerSelectCameraWindow(
    context: Activity,
    val camList: List<CamModel>,
    val callback: (CamModel) -> Unit
) : BaseAnimaPopupWindow(context), TagName {

    /**
     * The first camera is preselected, so dismissing without a pick still reports it, and an empty
     * list reports nothing.
     */
    var selectedCamModel: CamModel? = camList.firstOrNull()

    init {
        for (camModel in camList) {
            addMenuListOption(
                null, camModel.name, null, false
            ) { selectCam(camModel) }
        }
    }

    private fun selectCam(camModel: CamModel) {
        selectedCamModel = camModel
        dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        selectedCamModel?.let { model ->
            callback(model)
        }
    }
}
