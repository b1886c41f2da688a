/*
 * Keeps the camera's editable list of privacy-mask areas and turns it into the camera model's
 * stored regions and back, saving to the server on every change. initData reads the mode and
 * regions from the CamModel, then bindObserver wires the LiveData. Changes to the list feed the
 * adapter and pick a selection. Changes to the mode or the list, and each area's own change
 * listener, run onPrivacyMaskEdit, which writes every region into the CamModel and sends a save
 * request. The adapter's add, click and remove callbacks change that same list and selection in
 * place.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.zalvono.dscam.camera.edit.privacymask.EditPrivacyMaskInterface
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.synoplayer.overlay.PrivacyMaskOverlayArea
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.dscam.webapi.manager.SynoCamEditApiManager
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamPrivacyMaskSaveParam
import com.zalvono.svs.synoplayer.overlay.OverlayElement
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.RectangleMutableOverlayArea
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.model.AbsCamModel
import com.zalvono.svslib.ui.bind.observeForeverWithoutInitialTrigger
import com.zalvono.svslib.ui.utils.update


class CamEditPrivacyMaskViewModel(application: Application) : CamViewModel(application), EditPrivacyMaskInterface {
    /**
     * Starts as Removable and is replaced in initData only when the model has a privacy mask
     * source.
     */
    private val privacyMaskModeField = MutableLiveData(CamEditDefine.PrivacyMaskMode.Removable)
    var privacyMaskMode by privacyMaskModeField

    private val privacyMaskListField = MutableLiveData(arrayListOf<CamPrivacyMaskModel>())
    val privacyMaskList by privacyMaskListField
    private val selectedPrivacyMask = MutableLiveData<CamPrivacyMaskModel>()
    /**
     * Holds no useful data of its own; it is updated after each edit so observers of
     * observePrivacyMaskEdit hear that something changed.
     */
    private val privacyMaskEditField = MutableLiveData(0)

    val observePrivacyMaskList get() = privacyMaskListField::observe
    val observePrivacyMaskEdit get() = privacyMaskEditField::observe

    val adapter by lazy {
        CamEditPrivacyMaskAdapter().apply {
            onAddZoneClickListener = { addPrivacyMask() }
            onItemClickListener = { selectedPrivacyMask.value = it }
            onItemRemoveListener = {
                privacyMaskList.remove(it)
                privacyMaskListField.update()

                if (selectedPrivacyMask.value == it) {
                    // If the removed item was selected, selection moves to the first remaining
                    // item, or to null when the list is now empty.
                    selectedPrivacyMask.value = privacyMaskList.firstOrNull()
                }
            }
        }
    }

    /**
     * Regions are parsed before any observer exists, so loading them saves nothing. Observers are
     * bound last, and a second call would register them again.
     */
    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> Unit)?) {
        camModel.privacyMaskSource?.let { privacyMaskMode = CamEditDefine.PrivacyMaskMode[it] }

        parsePrivacyMaskRegion(camModel)

        super.initData(camModel, bundle, callBack)

        bindObserver()
    }

    /**
     * Select privacy mask element which is triggered from player.
     */
    fun selectElement(element: OverlayElement) {
        // The comparison keeps a tap on the already-selected element from setting the selection
        // again.
        if (selectedPrivacyMask.value?.overlayElement != element) {
            selectedPrivacyMask.value = privacyMaskList.find { it.overlayElement == element }
        }
    }

    private fun parsePrivacyMaskRegion(camModel: CamModel) {
        var regions = camModel.privacyMaskRegions.map { PrivacyMaskOverlayArea(it.points) }

        // Synocam privacy masks get the camera's mirror/flip and rotation applied for display.
        if (camModel.privacyMaskSource == CamDefine.PrivacyMaskSource.SynoCam) {
            // For display, SynoCam points are mirrored/flipped and then rotated.
            // updateCamModelPrivacyMaskParam undoes this in reverse order: it rotates by -rotation
            // first, then mirrors/flips.
            regions = regions.map { region ->
                PrivacyMaskOverlayArea(region.points.transformWithMirrorFlip(camModel).transformWithRotation(camModel))
            }
        }

        // save on every area change
        regions.forEach { region ->
            region.appendAreaProperty()
        }

        // A fresh ArrayList is used because add and remove change this list in place.
        privacyMaskListField.value = ArrayList(regions.map { CamPrivacyMaskModel(it) })
    }

    private fun bindObserver() {
        privacyMaskModeField.observeForeverWithoutInitialTrigger { onPrivacyMaskEdit() }

        selectedPrivacyMask.observeForever {
            if (it != null) adapter.selectModel(it)
        }

        privacyMaskListField.observeForever {
            adapter.dataList = it

            // An item already flagged as selected stays selected. Otherwise the first item is
            // flagged and chosen, and an empty list gives null.
            selectedPrivacyMask.value = it.find { it.isSelect } ?: it.firstOrNull()?.apply { isSelect = true }
        }
        // This is separate from the observer above so the current list, delivered on registration,
        // does not trigger a save; later updates do.
        privacyMaskListField.observeForeverWithoutInitialTrigger { onPrivacyMaskEdit() }
    }

    private fun addPrivacyMask() {
        // The current count is passed in; with two masks, the new default area gets index 2. Its
        // change listener is attached before it joins the list.
        val area = PrivacyMaskOverlayArea.getDefaultArea(privacyMaskList.size).apply { appendAreaProperty() }
        val newItem = CamPrivacyMaskModel(area).also { privacyMaskList.add(it) }
        selectedPrivacyMask.value = newItem

        privacyMaskListField.update()
    }

    private fun onPrivacyMaskEdit() {
        // All areas are uploaded whenever any of them changes.
        updateCamModelPrivacyMaskParam()
        // With no camModel, nothing is sent, but the edit signal still fires.
        camModel?.let { camModel ->
            SynoCamEditApiManager.sendWebApi(SynoCamEditApiBehavior.SAVE_OPTIMIZE_PARAM, SVSCamPrivacyMaskSaveParam(camModel))
        }

        // notify privacy mask edit
        privacyMaskEditField.update()
    }

    private fun updateCamModelPrivacyMaskParam() {
        camModel?.let { camModel ->
            // Apply privacy mask list to cam model
            val privacyMaskSource = when (privacyMaskMode) {
                CamEditDefine.PrivacyMaskMode.Removable -> CamDefine.PrivacyMaskSource.SVS
                CamEditDefine.PrivacyMaskMode.Unremovable -> CamDefine.PrivacyMaskSource.SynoCam
            }
            camModel.privacyMaskSource = privacyMaskSource

            // The cast holds for every item built in this class, since each one wraps a
            // PrivacyMaskOverlayArea.
            var regions: List<List<android.graphics.PointF>> = privacyMaskList.map { (it.overlayElement as PrivacyMaskOverlayArea).points }
            if (privacyMaskMode == CamEditDefine.PrivacyMaskMode.Unremovable) {
                regions = regions.map { points ->
                    points
                        .transformWithRotation(rotation = -camModel.rotation)
                        .transformWithMirrorFlip(camModel)
                }
            }
            camModel.privacyMaskRegions = regions.map { AbsCamModel.PrivacyMaskRegion(points = it.reorderToSVSFormat()) }
        }
    }

    /**
     * Any change to one area saves all areas again.
     */
    private fun RectangleMutableOverlayArea.appendAreaProperty() {
        addOnChangedListener {
            onPrivacyMaskEdit()
        }
    }

    companion object {
        const val MaxZoneCount = 5
    }
}
