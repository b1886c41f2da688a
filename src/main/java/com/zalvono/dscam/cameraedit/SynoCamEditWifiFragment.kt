package com.zalvono.dscam.cameraedit

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.camera.add.wireless.NetworkConfiguration
import com.zalvono.dscam.camera.add.wireless.SynoCamBleInfo
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiSelectBaseFragment
import com.zalvono.sylibx.webapi.extension.require
import kotlinx.coroutines.launch

/**
 * The access-point step of the camera's Wi-Fi edit flow: lists the networks the camera found over
 * BLE (its current one first) and connects it to the one picked. Once connected, the view model
 * saves the new address on the server and ends the wizard.
 */
class SynoCamEditWifiFragment : SynoCamWifiSelectBaseFragment() {

    private val pageViewModel: CamEditWifiConnectionPageViewModel by activityViewModels {
        CamEditWifiConnectionPageViewModel.provideFactory(requireActivity())
    }

    private val configViewModel: SynoCamWifiEditConfigViewModel by activityViewModels {
        SynoCamWifiEditConfigViewModel.Factory(requireActivity(), pageViewModel.camModel.require())
    }

    override val viewModel: SynoCamWifiEditConfigViewModel get() = configViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh()
    }

    override fun refresh() {
        super.refresh()
        val scanResult = pageViewModel.scanResult ?: return
        lifecycleScope.launch {
            viewModel.updateCamApStatus(requireContext(), scanResult)
        }
    }

    override fun onReceiveWifiDetailResult(apInfo: ApInfo, networkConf: NetworkConfiguration?) {
        val scanResult = pageViewModel.scanResult ?: return
        lifecycleScope.launch {
            pageViewModel.setLoading(true)
            val camInfo = SynoCamBleInfo(scanResult).apply { wifiSSID = apInfo.ssid }
            viewModel.connectCamToWifi(requireContext(), camInfo, apInfo, networkConf)
            pageViewModel.setLoading(false)
        }
    }
}
