/*
 * Presents Wi-Fi credentials and IPv4 settings as one preference screen built from two XML
 * resources, and keeps it in step with a view model shared with the host activity. Data moves both
 * ways: coroutines started in onCreatePreferences copy each flow value into its preference, and
 * the change listeners from bindUIChangeListener write user edits back into the view model. The IP
 * mode decides which address fields are shown and which field's Done key finishes input. Pressing
 * Done on the last visible field hands control to the activity's onComplete.
 */
package com.zalvono.dscam.camera.add.wireless

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.preference.SVSInlineEditIpPreference
import com.zalvono.svslib.ui.preference.SVSInlineEditTextPreference
import com.zalvono.svslib.ui.preference.SVSInlinePasswordPreference
import com.zalvono.svslib.ui.preference.base.SVSListPreference
import com.zalvono.svslib.ui.utils.SoftInputUtils
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WifiNetworkConfigFragment : PreferenceFragmentWithLifecycleLog() {
    /**
     * Scoped to the host activity, so edits made here are seen by the activity and outlive a
     * recreated fragment.
     */
    private val viewModel: WifiNetworkConfigViewModel by activityViewModels()

    private val dhcpSettings: SVSListPreference by pref("ipv4_mode")
    private val ssid: SVSInlineEditTextPreference by pref("wifi_ssid")
    private val security: SVSListPreference by pref("wifi_security")
    private val password: SVSInlinePasswordPreference by pref("wifi_password")

    private val ipAddress: SVSInlineEditIpPreference by pref("ip_address")
    private val subnetMask: SVSInlineEditIpPreference by pref("subnet_mask")
    private val defaultGw: SVSInlineEditIpPreference by pref("default_gw")
    private val primaryDns: SVSInlineEditIpPreference by pref("primary_dns")
    private val secondaryDns: SVSInlineEditIpPreference by pref("secondary_dns")

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_wifi_config)
        // The second resource is appended after the first, so the network fields appear below the
        // Wi-Fi fields.
        addPreferencesFromResource(R.xml.pref_cam_edit_network)

        initUi()
        bindUIChangeListener()

        lifecycleScope.launch {
            // Every emission re-registers the click and editor listeners, so each one always
            // reflects the latest IP mode.
            viewModel.networkFlow.collect { network ->
                dhcpSettings.setOnPreferenceClickListener {
                    // Opening the mode list hides the keyboard left open by the inline text
                    // fields.
                    requireActivity().let { SoftInputUtils.hide(it) }
                    true
                }

                // The value is the ordinal as a string, matching the entry values built in initUi;
                // ordinal 1 selects the entry whose value is "1".
                dhcpSettings.value = network.dhcp.ordinal.toString()


                // With a static address the password is not the last field, so Next moves on to
                // the IP fields; with DHCP it is last and shows Done.
                if (network.dhcp != CamEditDefine.SynocamIpMode.DHCP) {
                    password.imeOptions = EditorInfo.IME_ACTION_NEXT
                } else {
                    password.imeOptions = EditorInfo.IME_ACTION_DONE
                }
                password.editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onInputFinished()
                    }
                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs after onInputFinished.
                    false
                }

                secondaryDns.editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onInputFinished()
                    }
                    false
                }

                // The five address fields are only shown when the mode is not DHCP.
                toggleTextFieldsVisible(network.dhcp != CamEditDefine.SynocamIpMode.DHCP)

                // Fields are filled even while hidden, so switching back to a static mode shows
                // the stored values.
                ipAddress.text = network.ipAddress
                subnetMask.text = network.subnetMask
                defaultGw.text = network.defaultGw
                primaryDns.text = network.primaryDns
                secondaryDns.text = network.secondaryDns
            }
        }

        lifecycleScope.launch {
            // The password, SSID and security type each come from their own flow and are collected
            // independently of networkFlow.
            viewModel.passwordFlow.collect {
                password.text = it
            }
        }

        lifecycleScope.launch {
            viewModel.ssidFlow.collect { ssid.text = it }
        }
        lifecycleScope.launch {
            viewModel.securityTypeFlow.collect {
                security.value = it.value
            }
        }
    }

    private fun bindUIChangeListener() {
        ssid.setOnPreferenceChangeListener { _, newValue ->
            viewModel.ssidFlow.update { newValue as String }
            true
        }

        security.setOnPreferenceChangeListener { _, newValue ->
            viewModel.securityTypeFlow.update { SecurityMode.get(newValue as String) }
            true
        }

        password.setOnPreferenceChangeListener { _, newValue ->
            viewModel.passwordFlow.update { newValue as String }
            true
        }

        dhcpSettings.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateIpMode(CamEditDefine.SynocamIpMode.get((newValue as String).toInt()))
            true
        }

        ipAddress.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateIpAddress(newValue as String)
            true
        }
        subnetMask.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateSubnetMask(newValue as String)
            true
        }
        defaultGw.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateDefaultGw(newValue as String)
            true
        }
        primaryDns.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updatePrimaryDns(newValue as String)
            true
        }

        secondaryDns.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateSecondaryDns(newValue as String)
            true
        }
    }

    private fun initUi() {
        // specific UI initialization for WifiNetworkConfigFragment
        requireActivity().intent.getBooleanExtra(WifiNetworkConfigActivity.ManualInput, false).let {
            if (it) {
                ssid.isVisible = true
                security.isVisible = true
            }
        }

        CamEditDefine.SynocamIpMode.getSupportedIpMode().let { supportedIpMode ->
            dhcpSettings.setEntries(supportedIpMode.map { getString(it.stringResId) }.toTypedArray())
            // Entry values are ordinal strings, which the collector and the dhcpSettings change
            // listener rely on.
            dhcpSettings.setEntryValues(supportedIpMode.map { it.ordinal.toString() }.toTypedArray())
        }

        security.setEntries(SecurityMode.displayList)
        // The stored value is turned back into a mode by SecurityMode.get in the security change
        // listener.
        security.setEntryValues(SecurityMode.valueList)
    }

    private fun toggleTextFieldsVisible(isEnable: Boolean) {
        listOf(ipAddress, defaultGw, subnetMask, primaryDns, secondaryDns)
            .forEach { it.setVisible(isEnable) }
    }

    /**
     * The call only happens when the context is a WifiNetworkConfigActivity; in any other host the
     * editor action does nothing.
     */
    private fun onInputFinished() = (context as? WifiNetworkConfigActivity)
        ?.onComplete()


}
