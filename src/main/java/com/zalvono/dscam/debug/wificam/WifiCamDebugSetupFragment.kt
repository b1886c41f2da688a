/*
 * Shows the Wi-Fi camera debug setup screen, using a connection-test view from
 * TestConnectionUIHelper. On every resume it runs the shared view model's checkConnection and
 * reads its results only after that suspend call returns. Then it picks at most one of two
 * non-cancelable dialogs. The first tells the user the camera is unsupported and closes the
 * activity on OK. The second asks the user to join the camera's Wi-Fi and opens the system Wi-Fi
 * settings. Coming back from settings resumes the fragment again, so the check repeats until the
 * phone is on the camera network.
 */
package com.zalvono.dscam.debug.wificam

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.TestConnectionUIHelper
import com.zalvono.dscam.fragments.FragmentWithLifecycleLog
import com.zalvono.dscam.misc.LogCategory
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslibx.log.SLog
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class WifiCamDebugSetupFragment : FragmentWithLifecycleLog() {
    /**
     * Scoped to the host activity, so serial number, provider and AP-mode state survive this
     * fragment being recreated.
     */
    private val viewModel: WifiCamDebugSetupViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TestConnectionUIHelper.createTestConnectionView(requireContext())
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            viewModel.checkConnection(viewLifecycleOwner, requireContext())
            try {
                // Throws CancellationException if the scope was cancelled while checkConnection
                // was suspended, so no dialog is built afterwards.
                ensureActive()
                if (!viewModel.isCamSupportDebugApMode) {
                    // Debug AP mode is unsupported, so the Wi-Fi connection is not checked
                    showNoSupportDebugApModeDialog()
                } else if (!viewModel.isConnectToCamWifi()) {
                    showWifiConnectDialog()
                }
            } catch (e: Exception) {
                SLog.e(LogCategory.SynoWifiCam,"checkConnection failed",  e)
            }
        }
    }

    /**
     * Because it cannot be cancelled, OK is the only way out, and it closes the host activity.
     */
    private fun showNoSupportDebugApModeDialog() {
        AlertDialog.Builder(requireActivity())
            .setMessage(R.string.debug_wifi_cam_unsupported)
            .setCancelable(false)
            .setPositiveButton(R.string.str_ok) { _, _ -> requireActivity().finish() }
            .show()
    }

    /**
     * The message includes the target SSID, which is the model name plus a fixed suffix. Connect
     * opens the system Wi-Fi settings, and onResume rechecks when the user returns.
     */
    private fun showWifiConnectDialog() {
        AlertDialog.Builder(requireActivity())
            .setMessage(synoStr(R.string.debug_wifi_cam_instruction, requireContext(), viewModel.getTargetSSID()))
            .setCancelable(false)
            .setPositiveButton(R.string.str_connect) { _, _ -> startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
            .show()
    }
}
