/*
 * Builds the settings screen for a camera's IPv4 network setup from an XML preference resource and
 * keeps it in sync with an activity-scoped view model in both directions. User edits go through
 * change listeners into view model update calls, and the view model's observed values are written
 * back into the matching fields. The mode list gets its entries before the observers and listeners
 * are bound, so an observed mode can select an existing entry. Choosing DHCP disables the five
 * address fields.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine.SynocamIpMode
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.preference.SVSInlineEditIpPreference
import com.zalvono.svslib.ui.preference.base.SVSListPreference

class CamEditNetworkFragment : PreferenceFragmentWithLifecycleLog() {
    /**
     * Scoped to the host activity, so other fragments of that activity share this same view model
     * instance.
     */
    private val viewModel: CamEditNetworkViewModel by activityViewModels()

    private val ipv4Mode: SVSListPreference? by pref("ipv4_mode")
    private val ipAddress: SVSInlineEditIpPreference? by pref("ip_address")
    private val subnetMask: SVSInlineEditIpPreference? by pref("subnet_mask")
    private val defaultGw: SVSInlineEditIpPreference? by pref("default_gw")
    private val primaryDns: SVSInlineEditIpPreference? by pref("primary_dns")
    private val secondaryDns: SVSInlineEditIpPreference? by pref("secondary_dns")

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_cam_edit_network)

        initUI()
        bindObserver()
        bindUIChangeListener()
    }

    private fun initUI() {
        ipv4Mode?.run {
            // Labels and values are built in the same order, static then DHCP, so each label pairs
            // with the string of its own mode's ordinal.
            val entriesStringId = listOf(SynocamIpMode.STATIC_IPV4, SynocamIpMode.DHCP).map { it.getStringResId() }
            entries = entriesStringId.map { getString(it) }.toTypedArray()
            entryValues = arrayOf(SynocamIpMode.STATIC_IPV4.ordinal.toString(), SynocamIpMode.DHCP.ordinal.toString())
        }
    }

    private fun bindUIChangeListener() {
        // The list stores values as strings, so the new value is parsed back to the ordinal before
        // reaching the view model. Returning true lets the preference accept the change.
        ipv4Mode?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateIpMode((newValue as String).toInt())
            true
        }

        // The address strings are handed over unchanged, with no checking here.
        ipAddress?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateIpAddress(newValue as String)
            true
        }

        subnetMask?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateSubnetMask(newValue as String)
            true
        }

        defaultGw?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateDefaultGw(newValue as String)
            true
        }

        primaryDns?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updatePrimaryDns(newValue as String)
            true
        }

        secondaryDns?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateSecondaryDns(newValue as String)
            true
        }
    }

    private fun bindObserver() {
        viewModel.observeIpAddress(this, Observer {
            ipAddress?.text = it as String
        })

        viewModel.observeIpMode(this, Observer {
            val mode = it as SynocamIpMode
            // The value is the ordinal string, so it matches the entry values set up in initUI.
            ipv4Mode?.value = mode.ordinal.toString()
            // Address fields are only editable when the IP is set manually
            toggleTextFieldsEnable(mode != SynocamIpMode.DHCP)
        })

        viewModel.observeDefaultGw(this, Observer {
            defaultGw?.text = it as String
        })

        viewModel.observeSubnetMask(this, Observer {
            subnetMask?.text = it as String
        })

        viewModel.observePrimaryDns(this, Observer {
            primaryDns?.text = it as String
        })

        viewModel.observeSecondaryDns(this, Observer {
            secondaryDns?.text = it as String
        })
    }

    /**
     * Missing preferences are skipped, so the remaining fields still toggle.
     */
    private fun toggleTextFieldsEnable(isEnable: Boolean) {
        listOf(ipAddress, defaultGw, subnetMask, primaryDns, secondaryDns).forEach { it?.isEnabled = isEnable }
    }
}
