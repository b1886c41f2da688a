/*
 * Runs the camera-activation step of the add-camera flow. It hosts a CameraAddActivateListFragment
 * in camera_list_container and titles the page with the activate view model's count of cameras to
 * activate. It shows a footer only when the auth view model still has cameras to authenticate.
 * Going on either shows a mismatch alert or sends the activate request in a coroutine, holding
 * isLoading until the request returns and then moving the shared view model to its next page.
 * Leaving the page clears the typed credentials before the base handling runs.
 */
package com.zalvono.dscam.cameraadd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.FragmentCameraNewDeviceBinding
import com.zalvono.svslib.core.util.synoStr

import kotlinx.coroutines.launch

class CameraAddActivateFragment: CameraAddBaseFragment() {

    private val binding by lazy {
        FragmentCameraNewDeviceBinding.inflate(layoutInflater)
    }

    override val childFragment: CameraAddActivateListFragment by lazy {
        CameraAddActivateListFragment()
    }

    override val childFragmentContainer: Int = R.id.camera_list_container

    override val title: CharSequence
        get() =
            R.string.activate_cameras.synoStr(requireContext(), viewModel.activateViewModel.needActivateCameraSize.toString())

    override val nextStepText: String
        get() = getString(R.string.activate_all_cameras)

    override val footerText: CharSequence?
        get() {
            // Example: a count of 3 gives the continue_to_auth text formatted with "3", while 0
            // falls through to null.
            with(viewModel.authViewModel.needAuthCameraSize) {
                if (this > 0) {
                    return R.string.continue_to_auth.synoStr(requireContext(), toString())
                }
            }
            return null
        }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): LinearLayout {
        return binding.root
    }

    override fun onLeave() {
        viewModel.activateViewModel.clearCredential()
        super.onLeave()
    }

    override fun enterNextPage() {
        // Only when the view model reports the password and its confirmation as consistent is the
        // request sent; otherwise the user gets the mismatch alert and stays on this page.
        if (viewModel.activateViewModel.isPasswordConsistent) {
            isLoading = true

            lifecycleScope.launch {
                viewModel.activateViewModel.sendActivateApi()
                // The loading flag is reset only after sendActivateApi returns, so the page change
                // never starts while the request is still pending.
                isLoading = false
                viewModel.nextPage(true)
            }
        } else {
            showInconsistentAlert()
        }
    }

    private fun showInconsistentAlert(): AlertDialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.str_passwd_mismatch)
            .setMessage(R.string.error_repswd)
            .setPositiveButton(R.string.str_ok, null)
            .setCancelable(false)
            .show()
    }
}
