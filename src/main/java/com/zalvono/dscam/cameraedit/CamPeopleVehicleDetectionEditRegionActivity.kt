/*
 * Runs the region editing screen for people and vehicle detection: a camera player whose overlay
 * draws each region's shape, a list of regions backed by the view model's adapter, and a row for
 * choosing the region type. Setup waits for onCamLoaded, which first runs the base class setup,
 * then wires the views and only then subscribes to the view model. From then on the view model
 * drives the screen: region type changes update the row summary, edit mode changes toggle the add
 * and remove node buttons, and region list changes redraw the overlay.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.ActivityCamPeopleVehicleDetectionEditNodeBinding
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.nodeeditable.NodeEditableOverlayArea
import com.zalvono.svslib.core.define.SVSDVADefine.DVARegionType

/**
 * Region editing screen for People/Vehicle Detection.
 *
 * @see CamEditGroupBaseActivity
 * @see CamPeopleVehicleDetectionEditRegionViewModel
 */
class CamPeopleVehicleDetectionEditRegionActivity : CamEditGroupBaseActivity() {

    override val binding by lazy { ActivityCamPeopleVehicleDetectionEditNodeBinding.inflate(layoutInflater) }
    override val viewModel: CamPeopleVehicleDetectionEditRegionViewModel by viewModels()
    override val titleResId: Int = R.string.zone_setting

    override val player: SynoPlayer
        get() = binding.cameraPlayer

    override fun onCamLoaded(bundle: Bundle) {
        super.onCamLoaded(bundle)
        initView()
        bindObserver()
    }

    override fun onCancel() {
        // Leaving with unsaved edits still returns RESULT_OK with the view model's edit result, so
        // the caller receives the edits; with no edits the caller gets RESULT_CANCELED.
        if (viewModel.isDirty()) {
            setResult(RESULT_OK, viewModel.getEditResult())
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun initView() {
        with(binding.regionType) {
            // The safe call leaves the row alone when its layout has no icon frame.
            findViewById<View>(com.zalvono.svslib.ui.R.id.icon_frame)?.visibility = View.GONE
            findViewById<TextView>(android.R.id.title).setText(R.string.region_type)
            setOnClickListener {
                showSelectRegionTypeDialog()
            }
        }

        with(binding.peopleVehicleDetectionZoneList) {
            adapter = viewModel.adapter
            layoutManager = LinearLayoutManager(this@CamPeopleVehicleDetectionEditRegionActivity, LinearLayoutManager.VERTICAL, false)
        }

        with(binding.cameraPlayer.playerOverlay) {
            // Draws the regions present when the screen opens; the region list observer redraws
            // them whenever the list changes.
            applyOverlay(viewModel.regionModelList.map { it.overlayElement })
            setOnFocusChangeListener {
                // Moving focus to a shape on the overlay selects its region in the view model; the
                // cast throws if the focused element's root is any other type.
                viewModel.updateSelectedRegion(it.root as NodeEditableOverlayArea)
            }
        }
    }

    private fun bindObserver() {
        // Registered after initView, so the adapter and the overlay already exist when an observer
        // fires.
        viewModel.observeRegionType(this) {
            binding.regionType.findViewById<TextView>(android.R.id.summary)
                .text = getDisplayString(it)
        }

        viewModel.observeGroupEditMode(this) { groupEditMode ->
            binding.editButtonWrapper.addNodeButton.isSelected = groupEditMode == GroupEditMode.Add
            binding.editButtonWrapper.removeNodeButton.isSelected = groupEditMode == GroupEditMode.Remove
            showEditHint(groupEditMode)
        }

        viewModel.observeRegionModelList(this) { list ->
            refreshOverlayItem(list)
        }

        // The view model calls this when a node cannot be added because a limit is reached, and a
        // toast is shown.
        viewModel.onNodeLimitReachListener = {
            showLimitReachToast(it)
        }
    }

    private fun refreshOverlayItem(arrayList: List<CamPeopleVehicleDetectionRegionModel>) {
        with(binding.cameraPlayer.playerOverlay) {
            applyOverlay(arrayList.map { it.overlayElement })
        }
    }

    private fun showSelectRegionTypeDialog() {
        val regionTypes = DVARegionType.values()
        val typeList = regionTypes.map { getDisplayString(it) }
        AlertDialog.Builder(this).apply {
            setTitle(R.string.region_type)
            // The preselected index is the current type's ordinal, and the tapped index is turned
            // back into a type through DVARegionType.get, so the labels must stay in values()
            // order.
            setSingleChoiceItems(typeList.toTypedArray(), viewModel.regionType.ordinal) { dialog, which ->
                viewModel.updateRegionType(DVARegionType.get(which))
                dialog.dismiss()

            }
            // This button only closes the dialog and changes nothing.
            setPositiveButton(R.string.str_cancel) { _, _ -> }
            show()
        }
    }

    /**
     * The when has no else branch, so adding a constant to DVARegionType stops this from compiling
     * until a label is given for it.
     */
    private fun getDisplayString(regionType: DVARegionType) = when (regionType) {
        DVARegionType.INCLUDE -> R.string.inclusive_region
        DVARegionType.EXCLUDE -> R.string.exclusive_region
    }.run { getString(this) }

}
