/*
 * Lets the user flip, mirror and rotate a camera's image while its player shows the result, then
 * move on to video editing. Once the camera loads, observers are bound first and click handlers
 * second, and both go through the lazily inflated button row. Flip, mirror and privacy-mask
 * changes show loading for a fixed three seconds. Rotations instead mark the view model as
 * adjusting until the player reports playback or a new resolution, which clears the flag and
 * re-enables the buttons. Fisheye cameras get the button row hidden.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.ItemScreenAdjustButtonsBinding
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.ui.utils.SVSUiUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CamAdjustActivity : CamEditPlayerBaseActivity() {
    override val titleResId = R.string.screen_adjustment
    override val viewModel by viewModels<CamAdjustViewModel>()
    override val showEditButton = true
    override val editButtonTextId = R.string.edit_video
    override val childFragmentClass = CamAdjustFragment::class.java
    /**
     * Timer started by showConstantLoading, kept so that a newer press can cancel the older one.
     */
    private var loadingJob: Job? = null

    override fun onCamLoaded(bundle: Bundle) {
        super.onCamLoaded(bundle)
        bindSettingsObserver()
        bindSettingsUpdate()
    }

    override fun onEditButtonClick(view: View) {
        viewModel.goto(CamEditVideoActivity::class.java)
    }

    /**
     * Inflated on first access and attached to the extra widget container, so the row is added
     * only once.
     */
    private val buttonBinding by lazy {
        ItemScreenAdjustButtonsBinding.inflate(layoutInflater, binding.extraWidgetContainer, true)
    }

    private fun bindSettingsUpdate() {
        // Returns before any listener is set, so the hidden buttons stay without handlers.
        if (viewModel.camModel?.isFishEye() == true) {
            buttonBinding.root.visibility = View.GONE
            return
        }
        with(buttonBinding) {
            camFlip.setOnClickListener {
                showConstantLoading()
                viewModel.inverseFlip()
            }
            camMirror.setOnClickListener {
                showConstantLoading()
                viewModel.inverseMirror()
            }
            camRotateClockwise.setOnClickListener {
                viewModel.rotateClockwise()
                // Adjusting stays true until the player reaches PLAY or its resolution changes,
                // and the buttons stay disabled meanwhile.
                viewModel.updateCamAdjusting(true)
            }
            camRotateAntiClockwise.setOnClickListener {
                viewModel.rotateAntiClockwise()
                viewModel.updateCamAdjusting(true)
            }
        }
    }

    private fun bindSettingsObserver() {
        viewModel.observeIsFlip(this, Observer { isFlip: Boolean ->
            buttonBinding.camFlip.isSelected = isFlip
        })
        viewModel.observeIsMirror(this, Observer { isMirror: Boolean ->
            buttonBinding.camMirror.isSelected = isMirror
        })
        lifecycleScope.launch {
            viewModel.observeSettingsState(this@CamAdjustActivity)
        }
        viewModel.observeCamAdjusting(this, Observer { isLoading: Boolean ->
            binding.cameraPlayer.isLoading = isLoading
            // Disables all five buttons, the edit button included, while adjusting.
            updateButtonEnable(!isLoading)
        })
        viewModel.observeIsPrivacyMaskEnabled(this, Observer<Boolean> {
            // Only the Unremovable mode shows timed loading, but every change still redraws the
            // mask.
            if (viewModel.privacyMaskMode == CamEditDefine.PrivacyMaskMode.Unremovable) {
                showConstantLoading()
            }
            player.updatePrivacyMask()
        })
        viewModel.observePrivacyMaskEdit(this, Observer<Int> {
            showConstantLoading()
            player.updatePrivacyMask()
        })
        binding.cameraPlayer.addPlayerStatusListener { player, status ->
            if (status === SynoPlayer.PlayerStatus.PLAY) {
                // Gone loading immediately when loaded some content.
                viewModel.updateCamAdjusting(false)
                player.updatePrivacyMask()
            }
        }
        // Gone loading after screen rotation finished
        binding.cameraPlayer.onResolutionChangedListener = {
            viewModel.updateCamAdjusting(false)
            player.updatePrivacyMask()
        }
    }

    private fun updateButtonEnable(isEnable: Boolean) {
        SVSUiUtils.setViewEnabled(buttonBinding.camFlip, isEnable)
        SVSUiUtils.setViewEnabled(buttonBinding.camMirror, isEnable)
        SVSUiUtils.setViewEnabled(buttonBinding.camRotateClockwise, isEnable)
        SVSUiUtils.setViewEnabled(buttonBinding.camRotateAntiClockwise, isEnable)
        SVSUiUtils.setViewEnabled(binding.editButton, isEnable)
    }

    private fun showConstantLoading() {
        // Presses at 0 s and 2 s cancel the first timer, so loading ends at 5 s instead of 3 s.
        loadingJob?.cancel()
        player.isLoading = true
        loadingJob = lifecycleScope.launch {
            delay(3000L)
            player.isLoading = false
        }
    }
}
