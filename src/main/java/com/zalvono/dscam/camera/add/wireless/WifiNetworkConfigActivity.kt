/*
 * Hosts WifiNetworkConfigFragment, which collects Wi-Fi credentials and IP settings for a camera
 * and returns them as the activity result. onCreate seeds WifiNetworkConfigViewModel from the
 * launching intent. A scanned ApInfo fixes the SSID and security, and the IP extras fill in the
 * network configuration. createCompleteResult later reads the same view model, so any edits made
 * in the fragment in between reach the result.
 */
package com.zalvono.dscam.camera.add.wireless

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamDeviceManagementBaseViewModel
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.svslib.ui.component.activity.SVSCancelableActivity
import com.zalvono.svslib.ui.utils.SoftInputUtils

class WifiNetworkConfigActivity : SVSCancelableActivity() {
    /**
     * Intent extra keys shared by the launching intent and the result intent.
     */
    companion object {
        const val Ap = "ApInfo"
        const val Ssid = "Ssid"
        const val Password = "Password"
        const val Security = "Security"
        const val ManualInput = "ManualInput"
        const val IsCurrentWifi = "IsCurrentWifi"
        const val NetworkConf = "NetworkConf"
    }

    private val viewModel: WifiNetworkConfigViewModel by viewModels()

    override val childFragmentClass: Class<out Fragment>
        get() = WifiNetworkConfigFragment::class.java
    override val finishStringId: Int
        get() = R.string.str_connect

    private fun getApInfoFromIntent(): ApInfo? {
        // Android 13 and newer use the typed getParcelable; older releases fall back to
        // getParcelableExtra.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.extras?.getParcelable(Ap, ApInfo::class.java)
        }else {
            intent.getParcelableExtra<ApInfo?>(Ap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val apInfo = getApInfoFromIntent()
        if (apInfo != null) {
            title = apInfo.ssid
            viewModel.securityTypeFlow.value = apInfo.security
            viewModel.ssidFlow.value = apInfo.ssid
        } else {
            // Without an ApInfo the user types the SSID and security, which keep the view model
            // defaults until edited.
            title = getString(R.string.add_another_network)
        }

        intent.extras?.apply {
            viewModel.updateIpAddress(getString(CamDeviceManagementBaseViewModel.IP_ADDRESS) ?: "")
            // A missing IP_MODE extra falls back to the DHCP ordinal, and missing string extras
            // become empty strings.
            viewModel.updateIpMode(
                CamEditDefine.SynocamIpMode.get(getInt(CamDeviceManagementBaseViewModel.IP_MODE,CamEditDefine.SynocamIpMode.DHCP.ordinal))
            )
            viewModel.updateSubnetMask(getString(CamDeviceManagementBaseViewModel.SUBNET_MASK) ?: "")
            viewModel.updateDefaultGw(getString(CamDeviceManagementBaseViewModel.DEFAULT_GW) ?: "")
            viewModel.updatePrimaryDns(getString(CamDeviceManagementBaseViewModel.PRIMARY_DNS) ?: "")
            viewModel.updateSecondaryDns(getString(CamDeviceManagementBaseViewModel.SECONDARY_DNS) ?: "")
        }
    }

    override fun createCompleteResult(): Intent {
        return super.createCompleteResult().apply {
            // ManualInput, SSID and security are added only when there is no ApInfo extra;
            // password and network configuration are added in both cases.
            if (intent.hasExtra(Ap).not()) {
                putExtra(ManualInput, true)
                putExtra(Ssid, viewModel.ssidFlow.value)
                putExtra(Security, viewModel.securityTypeFlow.value)
            }
            putExtra(Password, viewModel.passwordFlow.value)
            putExtra(NetworkConf, viewModel.networkFlow.value)
        }
    }

    override fun onComplete() {
        super.onComplete()
        // The keyboard is hidden only after the base completion handling has run.
        SoftInputUtils.hide(this)
    }
}
