/*
 * Lets the user choose one Wi-Fi network for the cameras that still need Wi-Fi setup, working
 * through a view model shared with the host activity. When the view is created it loads the
 * available access points and then watches the list of pending cameras, moving on to the next step
 * whenever that list is empty. After a network is chosen, it asks the view model to connect the
 * cameras and then shows a dialog based on how many finished and how many are still pending.
 * Titles and sections change depending on whether one camera or several are pending.
 */
package com.zalvono.dscam.camera.add.wireless

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.zalvono.dscam.R
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.core.util.synoStr
import kotlinx.coroutines.launch

class SynoCamWifiSelectFragment : SynoCamWifiSelectBaseFragment() {

    /**
     * Scoped to the activity, so this fragment and the host activity share the same camera lists
     * and connection results.
     */
    override val viewModel: SynoCamBatchWifiConfigViewModel by activityViewModels()
    private val tutorial: Preference by pref("tutorial")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Access points are loaded before collection starts, so the empty check runs on the list
        // as it stands after the fetch. The collector keeps running and calls nextStep each time
        // an empty list is emitted.
        lifecycleScope.launch {
            viewModel.fetchAllAvailableAps(requireContext())
            viewModel.needConfigWifiCamFlow.collect {
                if (it.isEmpty()) {
                    // Skip as no cam needs to config
                    nextStep()
                }
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreatePreferences(savedState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedState, rootKey)
        // initView runs after the base class setup because it changes the tutorial preference and
        // both sections.
        initView()
    }

    override fun onReceiveWifiDetailResult(apInfo: ApInfo, networkConf: NetworkConfiguration?) {
        lifecycleScope.launch {
            viewModel.setLoading(true)
            viewModel.connectAllToSelectedWifi(requireContext(), apInfo, networkConf)
            viewModel.setLoading(false)
            // Example: three cameras where two connect and one stays pending gives a partial
            // dialog with "2" and "1", and its OK button moves on. If none connect, only the info
            // dialog is shown. If none remain pending, no dialog is shown here.
            if (viewModel.finishConfigWifiCam.isEmpty()) {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.cam_wifi_all_disconnect)
                    .setMessage(R.string.cam_wifi_all_disconnect_desc)
                    .setPositiveButton(R.string.str_ok) { _, _ -> }
                    .show()
            } else if (viewModel.needConfigWifiCam.isNotEmpty()) {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.cam_wifi_partial_connect)
                    .setMessage(
                        synoStr(
                            R.string.cam_wifi_partial_connect_desc,
                            requireContext(),
                            viewModel.finishConfigWifiCam.size.toString(),
                            viewModel.needConfigWifiCam.size.toString()
                        )
                    )
                    .setPositiveButton(
                        R.string.str_ok
                    ) { _, _ -> nextStep() }
                    .setCancelable(false)
                    .show()
            }
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleScope.launch {
            viewModel.fetchAllAvailableAps(requireContext())
        }
    }

    private fun initView() {
        // With one pending camera there is nothing to intersect, so the no-intersection section is
        // hidden.
        if (viewModel.needConfigWifiCamFlow.value.size == 1) {
            secondarySection.isVisible = false
        }
        lifecycleScope.launch {
            // Re-titled on every emission: one camera uses the singular text, and four cameras use
            // the plural text with "4".
            viewModel.needConfigWifiCamFlow.collect {
                tutorial.title = synoStr(
                    if (it.size == 1) {
                        R.string.connect_a_cam_to_wifi
                    } else {
                        R.string.connect_cams_to_wifi
                    },
                    requireContext(),
                    it.size.toString()
                )
            }
        }
        tutorial.isVisible = true
        tutorial.setSummary(R.string.cam_select_wifi_tutorial_desc)

        // Reads the current count once, so this title does not follow later changes to the list.
        primarySection.setTitle(
            if (viewModel.needConfigWifiCamFlow.value.size == 1) {
                R.string.wifi_title
            } else {
                R.string.intersection_wifi
            }
        )
        secondarySection.setTitle(R.string.no_intersection_wifi)
    }

    /**
     * Finishes the flow only when hosted by SynoWifiCamAddActivity; in any other host it does
     * nothing.
     */
    fun nextStep() {
        val activity = requireActivity()
        if (activity is SynoWifiCamAddActivity) {
            activity.onComplete()
        }
    }
}
