/*
 * Lists the Wi-Fi networks a camera can join and applies the chosen one to the camera being
 * edited. Both view models are activity-scoped, so the camera picked by the host activity and the
 * Wi-Fi state are shared with it. When the view is created or refreshed, the fragment fetches
 * available networks for that camera's id. Tapping a network builds a config intent that carries
 * the host activity's extras. A non-null configuration returned from that screen updates the
 * camera's connection and closes the activity.
 */
package com.zalvono.dscam.cameraedit

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.camera.add.wireless.NetworkConfiguration
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiSelectBaseFragment
import com.zalvono.dscam.camera.add.wireless.WifiNetworkConfigActivity
import com.zalvono.dscam.views.WifiTextPreference
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory

import kotlinx.coroutines.launch

class CamEditWifiFragment : SynoCamWifiSelectBaseFragment() {
    /**
     * If camModel is null, no network fetch is started.
     */
    private val camViewModel: CamViewModel by activityViewModels()
    private val svsViewModel: SynoCamWifiSVSConfigViewModel by activityViewModels()

    /**
     * The base class reads viewModel, so it is pointed at the activity-scoped instance.
     */
    override val viewModel: SynoCamWifiSVSConfigViewModel get() = svsViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        camViewModel.camModel?.let { camModel ->
            lifecycleScope.launch {
                viewModel.getAvailableWifi(camModel.id)
            }
        }
    }

    override fun updateSectionContent(prefCategory: SVSPreferenceCategory,
                                      currentPrefList: ArrayList<WifiTextPreference>,
                                      newList: List<ApInfo>) {
        super.updateSectionContent(prefCategory, currentPrefList, newList)

        // Only the primary section gets the info icon, and it is set after the base update has
        // run.
        if (prefCategory == primarySection) {
            for(pref: WifiTextPreference in currentPrefList) {
                pref.endExtraIconId = R.drawable.bt_wifi_info
            }
        }
    }

    override fun createNetworkConfigIntent(apInfo: ApInfo?): Intent {
        val intent = super.createNetworkConfigIntent(apInfo)

        // A null apInfo gives a null ssid, which matches only when currentConnectedSsid is also
        // null.
        if (apInfo?.ssid == viewModel.currentConnectedSsid) {
            intent.putExtra(WifiNetworkConfigActivity.IsCurrentWifi, true)
        }

        val extra = requireActivity().intent.extras
        if (extra != null) {
            // putExtras replaces keys already present, so a host extra with the same key overrides
            // the flag set above.
            intent.putExtras(extra)
        }

        return intent
    }

    override fun onReceiveWifiDetailResult(apInfo: ApInfo, networkConf: NetworkConfiguration?) {
        lifecycleScope.launch {
            // A null configuration does nothing and leaves the screen open.
            if (networkConf != null) {
                // This throws if the camera model has not been set.
                val id = camViewModel.camModel!!.id
                viewModel.updateWifiConnection(id, apInfo, networkConf)
                // The activity closes only after updateWifiConnection returns inside the
                // coroutine.
                requireActivity().finish()
            }
        }
    }

    override fun refresh() {
        // This runs the same fetch as onViewCreated, but only after the base refresh.
        super.refresh()
        camViewModel.camModel?.let { camModel ->
            lifecycleScope.launch {
                viewModel.getAvailableWifi(camModel.id)
            }
        }
    }
}
