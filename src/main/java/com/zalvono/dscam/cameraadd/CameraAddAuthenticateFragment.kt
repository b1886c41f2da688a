/*
 * Handles the wizard step that authenticates detected cameras. The title shows how many cameras
 * still need authentication, and a child list fragment fills the camera container. The footer link
 * skips ahead manually. The next action sends the authentication request. It then compares the
 * number of cameras still needing authentication with the number before the request, and advances,
 * asks the user to retry, or reports partial success.
 */
package com.zalvono.dscam.cameraadd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.FragmentCameraAuthenticateBinding
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.utils.SVSUiUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class CameraAddAuthenticateFragment : CameraAddBaseFragment() {

    override val childFragment: CameraAddAuthenticateListFragment by lazy { CameraAddAuthenticateListFragment() }
    override val childFragmentContainer = R.id.camera_list_container
    private val binding by lazy { FragmentCameraAuthenticateBinding.inflate(layoutInflater) }
    override val title: CharSequence
        get() =
        synoStr(R.string.authenticate_cameras, requireContext(), viewModel.authViewModel.needAuthCameraSize.toString())
    override val nextStepText: CharSequence
        get() = getString(R.string.authenticate)
    /**
     * The link reads "authenticate later" once any authentication has succeeded and "skip"
     * otherwise; in both cases a tap advances with manual = true.
     */
    override val footerText: CharSequence
        get() =
        SVSUiUtils.createClickableLink(
            getString(
                if (viewModel.authViewModel.haveAuthSucceeded) R.string.auth_later
                else R.string.skip_this_step
            )
        ) {
            viewModel.nextPage(manual = true)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout = binding.root

    override fun enterNextPage() {
        isLoading = true
        // Count taken before sending, so it can be compared with the count afterwards.
        val preAuthCameraNum = viewModel.authViewModel.needAuthCameraSize
        lifecycleScope.launch {
            viewModel.authViewModel.sendAuthApi()
            isLoading = false

            // first() reads the flow's current list once after the request completes.
            val postAuthCameraNum = viewModel.authViewModel.needAuthCameraFlow.first().size
            // With 3 cameras before the request: 0 left advances the wizard, 3 left means none
            // passed and shows the retry dialog, and 1 left marks success and shows the
            // partial-success dialog.
            when (postAuthCameraNum) {
                0 -> viewModel.nextPage(true)
                preAuthCameraNum -> showReEnterDialog()
                else -> {
                    viewModel.authViewModel.updateHaveAuthSucceeded(true)
                    showContinueDialog()
                    // Refreshes the title so it shows the reduced count of cameras still needing
                    // authentication.
                    updateTitle()
                }
            }
        }
    }

    private fun showReEnterDialog() =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.try_again)
            .setMessage(R.string.str_verify_failed)
            .setPositiveButton(R.string.str_ok, null)
            .show()

    private fun showContinueDialog() =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.continue_to_authorize)
            .setMessage(R.string.str_partial_success)
            .setPositiveButton(R.string.str_ok, null)
            .show()
}
