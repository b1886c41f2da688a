package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamCancelableBaseActivity
import com.zalvono.dscam.cameraadd.CamAddDefine
import kotlinx.coroutines.launch

/**
 * Activates a camera that has no account yet: the account and password entered here are set on
 * the camera through the server, which reports when the activation has finished.
 */
class CamActivateActivity : SVSCamCancelableBaseActivity() {
    private val activateViewModel: CamActivateBaseViewModel by viewModels()
    override val titleResId = R.string.activate_camera
    override val isLoadingBlocking = true
    override val childFragmentClass = CamActivateFragment::class.java

    override fun onCamLoaded(bundle: Bundle) {
        viewModel.camModel?.let {
            activateViewModel.needActivateCamera.clear()
            activateViewModel.needActivateCamera.add(it)
        }
        super.onCamLoaded(bundle)
    }

    override fun onComplete() {
        // Nothing is sent while a rule is broken or the confirmation differs from the password.
        val errorHintRes = when {
            !activateViewModel.isAccountValid -> activateViewModel.accountError.errorHintRes
            !activateViewModel.isPasswordValid -> activateViewModel.passwordError.errorHintRes
            !activateViewModel.isPasswordConsistent -> R.string.error_repswd
            else -> null
        }
        if (errorHintRes != null) {
            AlertDialog.Builder(this)
                .setTitle(R.string.activate_camera)
                .setMessage(errorHintRes)
                .setPositiveButton(R.string.str_ok, null)
                .show()
            return
        }
        lifecycleScope.launch {
            viewModel.setLoading(true)
            activateViewModel.sendActivateApi()
            viewModel.setLoading(false)
            super.onComplete()
        }
    }
}
