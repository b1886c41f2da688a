/*
 * Screen for editing a camera's video settings over a live player, driven by
 * CamEditVideoViewModel. Once the camera loads, it fetches a snapshot and shows it as a player
 * mask while a button is held down. Resuming reloads through the view model. Cancelling asks for
 * confirmation when there are edits and cancels pending API requests before the base cancel runs.
 */
package com.zalvono.dscam.cameraedit

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent

import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.WidgetPlayerSnapshotMaskBinding
import com.zalvono.svslib.core.util.BlurEffect

import kotlinx.coroutines.launch

class CamEditVideoActivity : CamEditPlayerCancelableBaseActivity() {
    override val viewModel: CamEditVideoViewModel by viewModels()

    private var snapshot: Bitmap? = null
    override val titleResId: Int
        get() = R.string.str_finish
    override var childFragmentClass: Class<out Fragment> = CamEditVideoFragment::class.java
    override val finishStringId: Int get() = R.string.common_apply
    override val isLoadingBlocking = true

    private val snapshotMaskBinding by lazy {
        // The overlay layout is added to the player only when first accessed, which happens in
        // onCamLoaded.
        WidgetPlayerSnapshotMaskBinding.bind(binding.cameraPlayer.addCustomizeUI(R.layout.widget_player_snapshot_mask))
    }

    override fun onCamLoaded(bundle: Bundle) {
        super.onCamLoaded(bundle)

        title = getString(R.string.edit_video)

        // snapshot stays null until this callback runs, so an early press sets a null mask.
        viewModel.camModel?.querySnapshot(true) { _, bitmap ->
            snapshot = bitmap
        }

        // show the snapshot while the button is pressed
        snapshotMaskBinding.showBeforeSnapshotButton.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                binding.cameraPlayer.setMask(snapshot, BlurEffect.NONE)
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                binding.cameraPlayer.setMask(null)
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            false
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadWhenResume()
    }

    override fun onCancel() {
        if (viewModel.isEdited) {
            showConfirmLostAlert {
                // super.onCancel runs only after cancelApiRequests returns, inside a coroutine
                // tied to this activity's lifecycle.
                lifecycleScope.launch {
                    viewModel.cancelApiRequests()
                    super.onCancel()
                }
            }
        } else {
            super.onCancel()
        }
    }
}
