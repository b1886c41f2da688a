/*
 * Runs the camera-search step of the add-camera flow. The title reflects how many cameras are
 * selected, and the footer links to an alternate add window. The list itself is a
 * CameraSearchListFragment, which receives every change to this fragment's isLoading. Before
 * moving on, enterNextPage checks license quota for the selected cameras and either shows an
 * insufficient-license dialog or continues to the base next page. Search state from
 * viewModel.searchViewModel controls a "searching" toast on the hosting CameraAddActivity.
 */
package com.zalvono.dscam.cameraadd

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.CameraAlternateAddWindow
import com.zalvono.dscam.webapi.param.camera.save.SVSCheckQuotaParam
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.utils.SVSUiUtils

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The when branches are checked in order, so an available count of 1 wins even when required is
 * also 1. For example, (1, 3) gives the single-license text, (2, 1) gives the single-camera text,
 * and (0, 3) gives the plural text.
 */
fun getInsufficientLicenseMessage(availableLicenseCount: Int, requiredLicenseCount: Int): Int{
    val resId = when {
        availableLicenseCount == 1 -> R.string.insufficient_license_for_cameras
        requiredLicenseCount == 1 -> R.string.insufficient_licenses_for_camera
        else -> R.string.insufficient_licenses_for_cameras
    }

    return resId
}

class CameraSearchFragment : CameraAddBaseFragment() {

    override val menuId: Int = R.menu.menu_camera_search

    override val title: CharSequence
        get() = when (val selectedCameraSize = viewModel.selectedCameraSize) {
            0 -> getString(R.string.select_camera)
            1 -> R.string.camera_selected_singular.synoStr(
                requireContext(),
                viewModel.selectedCameraSize.toString()
            )
            else -> R.string.camera_selected.synoStr(
                requireContext(),
                viewModel.selectedCameraSize.toString()
            )
        }

    override val nextStepText: String
        get() = getString(R.string.str_next)

    override val footerText: CharSequence
        get() = TextUtils.concat(
            getString(R.string.cannot_find_device), "\n",
            SVSUiUtils.createClickableLink(
                getString(R.string.try_another_way)
            ) { showTryAnotherWayWindow() }
        )

    override val childFragment: CameraSearchListFragment by lazy {
        CameraSearchListFragment()
    }

    /**
     * Mirrors the value into the child list so both show the same loading state.
     */
    override var isLoading: Boolean = false
        set(value) {
            field = value
            childFragment.isLoading = value
        }

    override fun enterNextPage() {
        // Loading is set through the base class while the quota request runs and is cleared on
        // both the null and the success paths.
        super.isLoading = true

        lifecycleScope.launch {
            val licenses = viewModel.selectedCamera.map {
                SVSCheckQuotaParam.LicenseQuotaEntity(it.vendor, it.deviceModel, 0)
            }

            // A null result ends the coroutine with loading cleared, so the user stays on this
            // page and sees no dialog.
            val (available, required) = viewModel.getAvailableAndRequiredLicenseCount(licenses) ?: run {
                super.isLoading = false
                return@launch
            }
            super.isLoading = false

            // With available 2 and required 3, the dialog shows both counts. Equal counts pass and
            // move to the next page.
            if (available < required) {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.insufficient_license_message_title)
                    .setMessage(
                        getInsufficientLicenseMessage(available, required).synoStr(
                            requireContext(),
                            available.toString(), required.toString()
                        )
                    )
                    .setPositiveButton(R.string.str_ok) { _, _ -> }
                    .show()
            } else {
                super.enterNextPage()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once before any flow emission so the toast matches the current state immediately.
        updateSearchingToast()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view lifecycle scope, so collection stops when the view is
            // destroyed.
            viewModel.searchViewModel.isSearchingFlow().collectLatest {
                updateSearchingToast()
            }
        }
        viewModel.searchViewModel.observeSearchResult(viewLifecycleOwner) {
            updateSearchingToast()
        }
        viewModel.observeSelectedCamera(viewLifecycleOwner) {
            updateTitle()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before starting, so each time it is set, only the next resume starts
        // a search.
        if (viewModel.searchViewModel.needSearch) {
            viewModel.searchViewModel.needSearch = false
            viewModel.searchViewModel.startSearch(this)
        }
    }

    override fun onLeave() {
        super.onLeave()

        (activity as? CameraAddActivity)?.hideToast()
        // Makes the child sync its selection with the view model before leaving.
        childFragment.onLeave()
    }

    private fun showTryAnotherWayWindow() = requireActivity().let(::CameraAlternateAddWindow).showPopupWindow()

    fun updateSearchingToast() {
        val addActivity = activity as? CameraAddActivity ?: return
        // The toast shows only while a search is running and at least one result has arrived.
        // Otherwise it is hidden.
        if (viewModel.searchViewModel.isSearching() && viewModel.searchViewModel.searchResult.isNotEmpty()) {
            addActivity.showToast(getString(R.string.searching_local_lan))
        } else {
            addActivity.hideToast()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // search result filter
    ///////////////////////////////////////////////////////////////////////////
    enum class SearchResultFilterOptions(@StringRes val stringResId: Int) {
        FILTER_ON(R.string.dev_filter_enable),
        FILTER_OFF(R.string.dev_filter_disable)
    }
}
