/*
 * Screen for a camera's detection settings, built on the shared camera-edit player screen with a
 * blocking loading state. Whenever the view model emits an overlay list, it is drawn on top of the
 * camera player.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.activity.viewModels
import com.zalvono.dscam.R

class CamDetectSettingsActivity : CamEditPlayerBaseActivity() {
    override val viewModel: CamDetectSettingsViewModel by viewModels()
    override val isLoadingBlocking: Boolean
        get() = true
    override val childFragmentClass = CamDetectSettingsFragment::class.java
    override val titleResId = R.string.detection_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindObserver()
    }

    private fun bindObserver() {
        // Observes with the activity as lifecycle owner, so overlay updates stop when the activity
        // is destroyed.
        viewModel.observerOverlayList(this@CamDetectSettingsActivity) {
            binding.cameraPlayer.playerOverlay.applyOverlay(it!!)
        }
    }
}
