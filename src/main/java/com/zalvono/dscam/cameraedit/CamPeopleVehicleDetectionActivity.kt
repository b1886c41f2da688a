/*
 * Shows the people and vehicle detection screen on top of the smart detection base activity, which
 * receives this screen's view model, child fragment and an edit-zone button. After creation it
 * initializes the view model and observes its region list, and each list redraws the player
 * overlay. When the camera loads, the title depends on whether the camera is fish-eye. The edit
 * button opens the region editing activity.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.detection.CamSmartDetectionBaseActivity
import com.zalvono.svs.synoplayer.overlay.OverlayElement

class CamPeopleVehicleDetectionActivity : CamSmartDetectionBaseActivity() {
    private val viewModelInstance: CamPeopleVehicleDetectionViewModel by viewModels()
    override val viewModel: CamPeopleVehicleDetectionViewModel
        get() = viewModelInstance
    override val childFragmentClass: Class<CamPeopleVehicleDetectionFragment>
        get() = CamPeopleVehicleDetectionFragment::class.java
    override val editButtonTextId: Int
        get() = R.string.edit_zone
    override val showEditButton: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.init(this)
        bindObserver()
    }

    override fun onCamLoaded(bundle: Bundle) {
        super.onCamLoaded(bundle)
        // A null camModel makes the comparison false, so the people-and-vehicle title is shown.
        if (viewModel.camModel?.isFishEye() == true) {
            setTitle(R.string.people_detection)
        } else {
            setTitle(R.string.people_and_vehicle_detection)
        }
    }

    override fun onEditButtonClick(view: View) {
        viewModel.goto(CamPeopleVehicleDetectionEditRegionActivity::class.java)
    }

    private fun bindObserver() {
        // The observer is bound to this activity's lifecycle, and each emitted list replaces the
        // whole overlay.
        viewModel.observeRegionList.invoke(this, Observer { regionList ->
            refreshOverlayItem(regionList)
        })
    }

    private fun refreshOverlayItem(overlayList: List<OverlayElement>) {
        binding.cameraPlayer.playerOverlay.applyOverlay(overlayList)
    }
}
