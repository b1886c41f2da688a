package com.zalvono.dscam.cameraedit

import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.detection.CamSmartDetectionBaseActivity

class CamIntrusionDetectionActivity : CamSmartDetectionBaseActivity() {
    private val vm: CamIntrusionDetectionViewModel by viewModels()

    override fun getViewModel(): CamIntrusionDetectionViewModel {
        return vm
    }

    override fun getTitleResId(): Int {
        return R.string.intrusion_detection
    }

    override fun getShowEditButton(): Boolean {
        return true
    }

    override fun getEditButtonTextId(): Int {
        return R.string.edit_node
    }

    override fun getChildFragmentClass(): Class<CamIntrusionDetectionFragment> {
        return CamIntrusionDetectionFragment::class.java
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is set up before the observer is bound.
        getViewModel().init(this)
        bindObserver()
    }

    override fun onEditButtonClick(view: View) {
        getViewModel().goto(CamIntrusionDetectionEditNodeActivity::class.java)
    }

    private fun bindObserver(){
        getViewModel().observeEditLine(this, Observer { editLine ->
            binding.cameraPlayer.getPlayerOverlay().clearOverlay()
            // A null edit line throws here.
            binding.cameraPlayer.getPlayerOverlay().addOverlay(editLine!!)
        })
    }
}
