/*
 * Shows intrusion detection for a camera on top of the smart-detection base activity. It supplies
 * the title, an edit button, the child fragment and its view model. In onCreate, the view model is
 * initialised before observers are bound. Each edit line emitted then replaces the player
 * overlay's contents, and the edit button opens the node editor.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.detection.CamSmartDetectionBaseActivity

class CamIntrusionDetectionActivity : CamSmartDetectionBaseActivity() {
    private val vm: CamIntrusionDetectionViewModel by viewModels()

    override val viewModel: CamIntrusionDetectionViewModel
        get() = vm

    override val titleResId: Int
        get() = R.string.intrusion_detection

    override val showEditButton: Boolean
        get() = true

    override val editButtonTextId: Int
        get() = R.string.edit_node

    override val childFragmentClass: Class<CamIntrusionDetectionFragment>
        get() = CamIntrusionDetectionFragment::class.java

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is initialised with this activity before observeEditLine is subscribed.
        viewModel.init(this)
        bindObserver()
    }

    override fun onEditButtonClick(view: View) {
        viewModel.goto(CamIntrusionDetectionEditNodeActivity::class.java)
    }

    private fun bindObserver(){
        viewModel.observeEditLine(this, Observer { editLine ->
            binding.cameraPlayer.playerOverlay.clearOverlay()
            // Clearing first leaves only the latest edit line drawn, and a null emission throws
            // here.
            binding.cameraPlayer.playerOverlay.addOverlay(editLine!!)
        })
    }
}
