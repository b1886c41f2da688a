/*
 * Hosts CamEditOverlayFragment in a cancelable player screen backed by CamOverlayViewModel. The
 * camera is loaded in onCreate, and loadWhenResume runs on every resume. Cancel and complete both
 * wait for the view model's saving job behind the loading indicator before the base class closes
 * the screen. When there are unsaved changes, cancel first asks the user to confirm the loss.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle

import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.zalvono.dscam.R

import kotlinx.coroutines.launch

class CamEditOverlayActivity : CamEditPlayerCancelableBaseActivity() {
    override val finishStringId get() = R.string.common_apply
    override val titleResId get() = R.string.opt_overlay
    override val childFragmentClass: Class<out Fragment> get() = CamEditOverlayFragment::class.java
    override val isLoadingBlocking = true
    override val viewModel by viewModels<CamOverlayViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadCam(savedInstanceState, intent)
    }

    /**
     * On both paths super.onCancel runs inside the coroutine, only after joinSavingJob returns.
     * When the view model is dirty, nothing happens unless the user confirms the alert.
     */
    override fun onCancel() {
        if (viewModel.isDirty) {
            showConfirmLostAlert {
                lifecycleScope.launch {
                    setLoading(true)
                    viewModel.joinSavingJob()
                    setLoading(false)
                    super.onCancel()
                }
            }
        } else {
            lifecycleScope.launch {
                setLoading(true)
                viewModel.joinSavingJob()
                setLoading(false)
                super.onCancel()
            }
        }
    }

    override fun onComplete() {
        lifecycleScope.launch {
            setLoading(true)
            viewModel.joinSavingJob()
            setLoading(false)
            super.onComplete()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadWhenResume()
    }
}
