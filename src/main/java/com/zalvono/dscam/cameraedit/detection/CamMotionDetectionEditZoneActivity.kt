/*
 * Hooks the zone editor into CamEditGroupBaseActivity. Once the camera has loaded, the view
 * model's edit mode drives the add and remove buttons, and its area drives the player overlay.
 * Completing saves through the view model inside a coroutine and then returns its edit result.
 * Cancelling returns no data.
 */
package com.zalvono.dscam.cameraedit.detection

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditGroupBaseActivity
import com.zalvono.dscam.databinding.ActivityCameraEditGroupBinding
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import kotlinx.coroutines.launch

/**
 * Edits the motion detection zone on the live view: cells are added or removed in the
 * detection grid, and the new area is saved and handed back to the motion detection screen.
 */
class CamMotionDetectionEditZoneActivity : CamEditGroupBaseActivity() {

    override val binding by lazy { ActivityCameraEditGroupBinding.inflate(layoutInflater) }

    override val player: SynoPlayer
        get() = binding.cameraPlayer

    override val viewModel: CamMotionDetectionEditZoneViewModel by viewModels()

    override val titleResId: Int = R.string.edit_zone

    /**
     * Observers are bound only after the base class has handled the loaded camera.
     */
    override fun onCamLoaded(bundle: Bundle) {
        super.onCamLoaded(bundle)
        bindObserver()
    }

    override fun onComplete() {
        // save() is awaited here, so editResult is read, and the screen finished, only after
        // saving returns.
        lifecycleScope.launch {
            viewModel.save()
            setResult(RESULT_OK, viewModel.editResult)
            finish()
        }
    }

    override fun onCancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun bindObserver() {
        // At most one of the two buttons is selected; any other mode clears both.
        viewModel.observeGroupEditMode(this) {
            binding.editButtonWrapper.addNodeButton.isSelected = it == GroupEditMode.Add
            binding.editButtonWrapper.removeNodeButton.isSelected = it == GroupEditMode.Remove
        }
        viewModel.observeArea(this) {
            binding.cameraPlayer.playerOverlay.applyOverlay(it)
        }
    }
}
