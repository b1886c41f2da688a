/*
 * Hosts the node editor for an intrusion-detection line. After the base class loads the camera, it
 * wires view-model state to the add and remove buttons, the edit hint and the limit toast, and
 * pushes the edited line onto the player's overlay. Cancelling returns the line's points only when
 * the line has changed.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.activity.viewModels
import androidx.annotation.StringRes
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.ActivityCameraEditGroupBinding
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.OverlayElement

class CamIntrusionDetectionEditNodeActivity : CamEditGroupBaseActivity() {

    override val binding by lazy { ActivityCameraEditGroupBinding.inflate(layoutInflater) }

    override val player: SynoPlayer
        get() = binding.cameraPlayer

    override val viewModel: CamIntrusionDetectionEditNodeViewModel by viewModels()

    @StringRes
    override val titleResId: Int = R.string.node_editing

    override fun onCamLoaded(bundle: Bundle) {
        super.onCamLoaded(bundle)

        // Observers are bound only here, so the buttons and overlay stay unwired until a camera
        // has been loaded.
        bindObserver()
    }

    /**
     * Cancel is the only exit here. If the line changed, it returns RESULT_OK with the node
     * positions. Otherwise it returns RESULT_CANCELED with no data.
     */
    override fun onCancel() {
        if (viewModel.isDirty)
            setResult(RESULT_OK, viewModel.editResult)
        else
            setResult(RESULT_CANCELED)
        finish()
    }

    private fun bindObserver() {
        viewModel.observeGroupEditMode(this) {
            // The selected button follows the current mode, and any mode other than Add or Remove
            // leaves both unselected.
            binding.editButtonWrapper.addNodeButton.isSelected = it == GroupEditMode.Add
            binding.editButtonWrapper.removeNodeButton.isSelected = it == GroupEditMode.Remove
            showEditHint(it, binding.editButtonWrapper.root)
        }

        // Assigning replaces any earlier listener. The view model forwards the line's limit events
        // here.
        viewModel.onLimitReachListener = {
            showLimitReachToast(it, binding.editButtonWrapper.root)
        }

        viewModel.observeEditLine(this) {
            with(binding.cameraPlayer) {
                // This is re-applied on every emission of the edit line.
                playerOverlay.applyOverlay(it as OverlayElement)
            }
        }
    }

}
