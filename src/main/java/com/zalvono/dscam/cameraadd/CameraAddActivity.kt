/*
 * Runs a multi-step camera-adding wizard whose current step is held by CameraAddViewModel. Each
 * step change swaps in the fragment that the view model creates for that step. Back presses either
 * close the activity or move the view model one step back. Changes to search results, selection
 * mode, account, password, cameras needing authentication, authentication success and server
 * capacity all call updateFooter. updateFooter recomputes footer visibility, the next button's
 * enabled state and text, and the footer link from the current fragment. One snackbar reference is
 * kept, so showToast shows at most one message until hideToast clears it.
 */
package com.zalvono.dscam.cameraadd

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraadd.CameraAddViewModel.CameraAddStep
import com.zalvono.dscam.databinding.ActivityWizardBinding
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import com.zalvono.svslib.ui.utils.SVSSnackbar
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.setContentClickable
import com.zalvono.svslib.ui.utils.svsSnackbar
import kotlinx.coroutines.launch

class CameraAddActivity : SVSBaseActivity() {

    companion object {
        const val DETECTED_CAM = "detected_cam_info"
        const val DETECTED_BLE = "detected_cam_ble_info"
        const val DETECTED_WIRELESS = "is_wireless"
        const val EXTRA_CAMERA_ADD = "camera_add"
    }

    protected override val binding by lazy {
        ActivityWizardBinding.inflate(layoutInflater)
    }

    private val viewModel: CameraAddViewModel by viewModels()
    private var currentFragment: CameraAddBaseFragment? = null
    private var toast: SVSSnackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Register back press callback
        onBackPressedDispatcher.addCallback(this) {
            // On the first step there is no earlier page, so back closes the wizard; on any later
            // step the view model goes back one page and the activity stays open.
            if (viewModel.isFirstStep()) {
                finish()
            } else {
                LogUtility.v(tagName, "onBackPressed : $this")
                viewModel.prevPage()
            }
        }
        toast = null

        // The view model is initialised before any observer is registered, and
        // handlePreSelectedSynoCam runs only after every observer below is in place.
        viewModel.init(this)
        viewModel.observeStep.invoke(this) {
            // On entering the search step, the first detected device that is wireless, judged by
            // its serial-derived model or its capability entry, sends the wizard to the wireless
            // flow and skips the fragment swap for this step.
            if (it == CameraAddStep.SEARCH) {
                for (detected in viewModel.searchViewModel.searchResult) {
                    if (detected.modelFromSn.isWireless || SynoCamCapability[detected.deviceModel].isWireless) {
                        viewModel.gotoWireless(viewModel.getWirelessIntentWithPreSelected())
                        return@invoke
                    }
                }
            }

            updateFragment()
        }
        viewModel.searchViewModel.isEmptySearchResult.observe(this) { updateFooter() }
        viewModel.observeIsSingleSelect.invoke(this) { updateFooter() }

        // Observe param data change
        viewModel.activateViewModel.apply {
            observeAccount.invoke(this@CameraAddActivity) { updateFooter() }
            observePassword.invoke(this@CameraAddActivity) { updateFooter() }
        }
        lifecycleScope.launch {
            viewModel.authViewModel.needAuthCameraFlow.collect {
                updateFooter()
            }
        }
        viewModel.authViewModel.observeHaveAuthSucceeded.invoke(this) { updateFooter() }
        viewModel.generalSettingViewModel.observeServerCapacity.invoke(this) { updateFooter() }

        viewModel.handlePreSelectedSynoCam(intent)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onNextClick(view: View) {
        currentFragment?.enterNextPage()
    }

    fun showToast(text: String) {
        // If a snackbar is already held, the call is ignored even when the text differs; a new one
        // can appear only after hideToast resets the field.
        if (toast == null) {
            toast = svsSnackbar(binding.root) {
                message = text
                anchorView = binding.footerContainer
            }.also { it.show() }
        }
    }

    fun hideToast() {
        toast?.dismiss()
        toast = null
    }

    private fun updateFragment() {
        // While the welcome preference is enabled, step changes place no fragment and leave the
        // footer untouched.
        if (PrefUtils.isCameraAddWelcomeEnable()) return

        // refresh fragment
        currentFragment?.onLeave()
        currentFragment = viewModel.createCurrentFragment()
        // commitNow attaches the new fragment synchronously, tagged with the step name, so
        // updateTitle and updateFooter below already read the new fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, currentFragment!!, viewModel.step.name)
            .setTransition(TRANSIT_FRAGMENT_FADE)
            .commitNow()

        // refresh footer
        currentFragment!!.updateTitle()
        updateFooter()
    }

    fun updateFooter() {
        // The footer is hidden on the type-selection and connection-test steps, and whenever the
        // search result is known to be empty; a null emptiness value counts as not empty.
        binding.footerContainer.isVisible =
            !listOf(CameraAddStep.SELECT_TYPE, CameraAddStep.TEST_CONNECTION).contains(viewModel.step)
                && (viewModel.searchViewModel.isEmptySearchResult.value != true)

        binding.nextButton.apply {
            // The button is enabled only when the view model allows a manual move to the next
            // page.
            SVSUiUtils.setViewEnabled(this, viewModel.canEnterNextPage(manual = true))
            text = currentFragment?.nextStepText
        }
        binding.footerText.apply {
            setContentClickable()
            // Plain let, not ?.let, so a null footer text, or no current fragment, still runs the
            // block and hides the text view.
            currentFragment?.footerText.let {
                text = it
                isVisible = (it != null)
            }
        }
    }
}
