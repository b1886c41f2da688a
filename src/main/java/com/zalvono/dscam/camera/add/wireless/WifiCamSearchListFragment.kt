/*
 * Shows the list of wireless camera candidates found during a search, and restyles the screen from
 * the view model's Bluetooth state, list UI state and loading state. Three coroutines started in
 * onCreate each collect a combined flow: one restyles the empty view, one switches the full-screen
 * loading style, and one enables or disables pull-to-refresh. Both view models are scoped to the
 * activity, and the search view model's factory reads the add view model's step flow. The
 * Bluetooth state is re-read on every resume and after a permission result with request code 5,
 * which feeds all three collectors.
 */
package com.zalvono.dscam.camera.add.wireless

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.WindowCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.BaseSwipeListAdapter
import com.zalvono.dscam.adapters.swipeable.SearchBarDecoration
import com.zalvono.dscam.camera.add.wireless.BleStateProvider.BleState
import com.zalvono.dscam.debug.NewDebugUtility
import com.zalvono.dscam.fragments.AnimatedLoadingListFragment
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.viewmodels.RecyclerViewModel.RecyclerUiState
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.setContentClickable
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class WifiCamSearchListFragment : AnimatedLoadingListFragment<SynoCamCandidate>() {

    /**
     * Lazy, so binding.searchBar is read only on first access of the decoration, not when the
     * fragment is constructed.
     */
    override val listItemDecoration: SearchBarDecoration by lazy {
        SearchBarDecoration(binding.searchBar)
    }

    private val addViewModel: SynoWifiCamAddViewModel by activityViewModels()

    /**
     * The factory lambda touches addViewModel, so the add view model is created first. The lambda
     * runs only when the activity has no WifiCamSearchViewModel yet; otherwise the existing
     * instance is reused.
     */
    override val recyclerViewModel: WifiCamSearchViewModel by activityViewModels {
        WifiCamSearchViewModel.provideFactory(requireActivity(), addViewModel.stepFlow)
    }

    /**
     * The adapter gets the same loading-state flow that gates pull-to-refresh below.
     */
    override fun createAdapter(): BaseSwipeListAdapter<SynoCamCandidate> = WifiCamSearchAdapter(
        recyclerViewModel,
        recyclerViewModel.isLoadingState()
    )

    /**
     * Runs after super.onCreate. The coroutines live in the fragment's lifecycleScope, so they
     * keep collecting until the fragment itself is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).also {
        setHasOptionsMenu(true)

        val self = this

        // combine emits only after both flows have produced a value, then again on each change of
        // either, so the empty view always reflects the latest pair.
        self.lifecycleScope.launch {
            self.recyclerViewModel.bleState.combine(
                self.recyclerViewModel.uiStateFlow
            ) { bleState: BleState, uiState: RecyclerUiState -> Pair(bleState, uiState) }.collect {
                self.updateEmptyStyle(it.first, it.second)
            }
        }

        // True only at first load with nothing found yet. For example, Initializing, Normal and 0
        // items gives true; once one candidate arrives the list is non-empty and it turns false.
        // stateIn makes a StateFlow, which skips equal consecutive values, so
        // prepareAnimateLoading runs only when the flag flips.
        self.lifecycleScope.launch {
            self.recyclerViewModel.run {
                combine(
                    bleState,
                    uiStateFlow,
                    rawListItemFlow
                ) { bleState: BleState, uiState: RecyclerUiState, list: ArrayList<SynoCamCandidate> ->
                    uiState == RecyclerUiState.Initializing && bleState == BleState.Normal && list.isEmpty()
                }.stateIn(self.lifecycleScope).collect {
                    self.prepareAnimateLoading(it)
                }
            }
        }

        // Refresh is allowed only when Bluetooth is Normal, the list is past Initializing and no
        // load is running. Any one of these failing disables it.
        self.lifecycleScope.launch {
            self.recyclerViewModel.run {
                combine(
                    uiStateFlow,
                    bleState,
                    isLoadingState()
                ) { uiState: RecyclerUiState, bleState: BleState, isLoading: Boolean ->
                    bleState == BleState.Normal && uiState != RecyclerUiState.Initializing && !isLoading
                }.collect {
                    self.setRefreshLayoutEnabled(it)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Without the debug flag no menu is inflated, so the debug item can never be selected.
        if (NewDebugUtility.enabled) inflater.inflate(R.menu.menu_wifi_camera_search, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The elvis branch runs only when createDebugIntent returns null, because
            // startActivity returns Unit, which is non-null.
            R.id.wifi_cam_debug -> {
                if (addViewModel.canEnterDebugPage) {
                    addViewModel.createDebugIntent(requireContext())?.let {
                        startActivity(it)
                    } ?: AlertDialog.Builder(requireActivity())
                        .setMessage("Failed to get BLE address")
                        .setPositiveButton(R.string.str_ok, null)
                        .show()
                } else {
                    AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.debug_wifi_cam_limitation)
                        .setPositiveButton(R.string.str_ok, null)
                        .show()
                }
                // Consumes the event so super never sees the debug item.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Re-reads Bluetooth state on return, for example from the settings screen or the enable
     * request launched by the empty-view links.
     */
    override fun onResume() = super.onResume().also {
        recyclerViewModel.updateBleState(requireContext())
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) = super.onRequestPermissionsResult(
        requestCode,
        permissions,
        grantResults
    ).also {
        // Only request code 5 triggers a re-read; other codes are left to the super call.
        when (requestCode) {
            5 -> {
                recyclerViewModel.updateBleState(requireContext())
            }
        }
    }

    /**
     * Swaps two theme colors: loading uses C20 as background and C16 for the back arrow, and idle
     * uses the reverse. The action bar, window, nav bar and loading layout all take the same
     * background so the screen looks uniform.
     */
    private fun prepareAnimateLoading(isLoading: Boolean) {
        binding.loadingStyleContainer.isVisible = isLoading

        val themeBackgroundColorId =
            if (isLoading) com.zalvono.svslib.ui.R.color.C20 else com.zalvono.svslib.ui.R.color.C16
        val themeForegroundColorId =
            if (isLoading) com.zalvono.svslib.ui.R.color.C16 else com.zalvono.svslib.ui.R.color.C20

        val bgColor = requireContext().getColor(themeBackgroundColorId)
        val indicatorColor = requireContext().getColor(themeForegroundColorId)
        with(requireActivity() as AppCompatActivity) {
            supportActionBar?.let { actionBar ->
                AppCompatResources.getDrawable(requireContext(),
                    com.zalvono.sylibx.switchaccount.core.R.drawable.abc_ic_ab_back_material)?.run {
                    setTint(indicatorColor)
                    actionBar.setHomeAsUpIndicator(this)
                }
                // The title is hidden while loading and shown again when idle.
                actionBar.setDisplayShowTitleEnabled(!isLoading)
                actionBar.setBackgroundDrawable(ColorDrawable(bgColor))
            }
        }
        with(requireActivity().window) {
            decorView.setBackgroundColor(bgColor)
            loadingBinding.root.setBackgroundColor(bgColor)

            // Light nav-bar icons are turned off during loading to match the swapped background.
            WindowCompat.getInsetsController(this, decorView)
                .isAppearanceLightNavigationBars = !isLoading
            navigationBarColor = bgColor
        }

        // The footer text and the try-another-way link are made visible on every call, loading or
        // not.
        loadingBinding.run {
            loadingText.let { textView ->
                textView.setTextColor(requireContext().getColor(com.zalvono.svslib.ui.R.color.C4))
                textView.setText(R.string.cam_search_hint)
            }
            loadingFooterText.apply {
                visibility = View.VISIBLE
                setText(R.string.cannot_find_device)
                setTextColor(requireContext().getColor(com.zalvono.svslib.ui.R.color.C4))
            }
            loadingFooterExtraText.apply {
                visibility = View.VISIBLE
                setContentClickable()
                text = SVSUiUtils.createClickableLink(
                    getString(R.string.try_another_way),
                    com.zalvono.svslib.ui.R.color.C4
                ) {
                    WifiCamAlternateAddWindow(requireActivity()).showPopupWindow()
                }
            }
        }
    }

    private fun updateEmptyStyle(bleState: BleState, uiState: RecyclerUiState) {
        with(emptyBinding) {
            // Title and extra text are hidden only for a filter miss while Bluetooth is Normal. A
            // FilterEmpty state under any other Bluetooth state keeps them visible.
            val isFiltered = bleState == BleState.Normal && uiState == RecyclerUiState.FilterEmpty

            emptyStyleExtraText.isGone = isFiltered
            emptyStyleTextTitle.isGone = isFiltered

            // The footer with the alternate-add link appears only when the search found nothing,
            // not on errors or filter misses.
            emptyStyleFooterContainer.isVisible = uiState == RecyclerUiState.Empty
            emptyStyleFooterText.apply {
                isVisible = uiState == RecyclerUiState.Empty
                text = getString(R.string.cannot_find_device)
            }
            emptyStyleFooterExtraText.apply {
                isVisible = uiState == RecyclerUiState.Empty
                this.text = SVSUiUtils.createClickableLink(getString(R.string.try_another_way)) {
                    WifiCamAlternateAddWindow(requireActivity()).showPopupWindow()
                }
            }

            // Image and texts are set per state. States not handled here, and Error with other
            // Bluetooth states, keep whatever was set last.
            when (uiState) {
                RecyclerUiState.Error -> when (bleState) {
                    BleState.NoPermission -> {
                        emptyStyleImage.setImageResource(R.drawable.img_bluetooth_error)
                        emptyStyleTextTitle.setText(R.string.bluetooth_no_permission)
                        emptyStyleText.setText(R.string.bluetooth_no_permission_hint)
                        emptyStyleExtraText.text = SVSUiUtils.createClickableLink(
                            getString(com.zalvono.string.R.string.settings)
                        ) {
                            // Opens this app's details page in system settings so the user can
                            // grant the Bluetooth permission. onResume then re-reads the state.
                            startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + App.getContext().packageName)
                                ))
                        }
                    }
                    // Missing Bluetooth hardware and Bluetooth turned off share one message and
                    // one link that sends the system enable request.
                    BleState.NoBLE, BleState.Off -> {
                        emptyStyleImage.setImageResource(R.drawable.img_bluetooth_error)
                        emptyStyleTextTitle.setText(R.string.bluetooth_not_enable_desc)
                        emptyStyleText.setText(R.string.bluetooth_not_enable_hint)
                        emptyStyleExtraText.text = SVSUiUtils.createClickableLink(
                            getString(com.zalvono.string.R.string.settings)
                        ) {
                            startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                        }
                    }
                    else -> {
                    }
                }
                // Empty result: the link opens a help page through SynoUtils, tagged with this
                // fragment's tagName.
                RecyclerUiState.Empty -> {
                    emptyStyleImage.setImageResource(R.drawable.img_no_found_camera)
                    emptyStyleTextTitle.setText(R.string.no_synocam)
                    emptyStyleText.setText(R.string.bluetooth_not_found_hint)
                    emptyStyleExtraText.text = SVSUiUtils.createClickableLink(
                        getString(R.string.how_to_install_camera)
                    ) {
                        SynoUtils.startActivityWithFlag(
                            tagName,
                            context,
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/findcamfaq"))
                        )
                    }
                }
                // Only the image and body text change here; the title and extra text were already
                // hidden above when Bluetooth is Normal.
                RecyclerUiState.FilterEmpty -> {
                    emptyStyleImage.setImageResource(R.drawable.icon_search_empty)
                    emptyStyleText.setText(R.string.no_item_list)
                }

                else -> {}
            }
        }
    }
}
