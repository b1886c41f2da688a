/*
 * Edits a camera's connection settings on a preference screen: host, HTTP and RTSP ports and
 * HTTPS, plus account and password for non-wireless models or Wi-Fi pages for wireless ones.
 * onCreatePreferences inflates the XML, sets which sections are visible, attaches change listeners
 * that push each edit into the activity-scoped view model, then registers observers that write
 * view-model values back into the preferences. Page navigation goes through the view model's goto,
 * whose factory receives pageLauncher. When a launched page returns, the host activity is closed.
 */
package com.zalvono.dscam.cameraedit

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.preference.SVSInlineEditHostNamePreference
import com.zalvono.svslib.ui.preference.SVSInlineEditNumberPreference
import com.zalvono.svslib.ui.preference.SVSInlineEditTextPreference
import com.zalvono.svslib.ui.preference.SVSInlinePasswordPreference
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory
import com.zalvono.svslib.ui.preference.SVSTextPreference
import com.zalvono.svslib.ui.utils.SVSUiUtils

class CamEditConnectionFragment : PreferenceFragmentWithLifecycleLog(), TagName {

    // Closes the hosting activity once a forwarded page returns
    private val pageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Runs whatever result code the page returns, and needs the host to be a
            // CamEditConnectionActivity, or the cast throws.
            val activity = requireActivity() as CamEditConnectionActivity
            activity.closeActivity()
        }

    /**
     * Shared with the host activity, so other screens in that activity see the same edits; the
     * factory is used only when no instance exists yet.
     */
    private val viewModel by activityViewModels<CamEditConnectionViewModel> {
        CamEditConnectionViewModel.Factory(requireActivity().application, pageLauncher)
    }

    /**
     * Each delegate finds its preference by key in the inflated XML, so none may be read before
     * addPreferencesFromResource has run.
     */
    private val hint by pref<SVSTextPreference>("hint")
    private val host by pref<SVSInlineEditHostNamePreference>("host")
    private val port by pref<SVSInlineEditNumberPreference>("port")
    private val rtspPort by pref<SVSInlineEditNumberPreference>("rtsp_port")
    private val httpsSwitch by pref<SwitchPreference>("is_https")
    private val wifi by pref<Preference>("wifi")
    private val wifiCategory by pref<SVSPreferenceCategory>("wifi_category")
    private val wifiEditPunch by pref<Preference>("wifi_edit_punch")
    private val authCategory by pref<SVSPreferenceCategory>("auth")
    private val account by pref<SVSInlineEditTextPreference>("account")
    private val password by pref<SVSInlinePasswordPreference>("password")

    /**
     * Evaluated again on every read; a null camModel or deviceModel is looked up as an empty model
     * string.
     */
    private val isWireless: Boolean
        get() = SynoCamCapability.get(viewModel.camModel?.deviceModel.orEmpty()).isWireless

    /**
     * Order matters: the preferences must exist before initUI and the listeners touch them, and
     * the observers then fill them with current values.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_edit_connection)
        initUI()
        bindUIChangeListener()
        bindObserver()
    }

    private fun initUI() {
        // Wireless models hide the credential section and show the Wi-Fi section and punch entry;
        // wired models get the reverse.
        authCategory.setVisible(!isWireless)
        wifiEditPunch.setVisible(isWireless)
        wifiCategory.setVisible(isWireless)
    }

    private fun bindUIChangeListener() {
        wifi.setOnPreferenceClickListener {
            viewModel.goto(CamEditWifiConnectionActivity::class.java)
            true
        }
        host.setOnPreferenceChangeListener { _, o ->
            viewModel.updateHost(o as String)
            true
        }
        port.setOnPreferenceChangeListener { _, o ->
            val port = o as String
            // An empty field is stored as -1, and the observer below turns -1 back into empty
            // text, so "" becomes -1 and then "" again.
            viewModel.updatePort(if (port.isEmpty()) -1 else port.toInt())
            true
        }
        rtspPort.setOnPreferenceChangeListener { _, o ->
            val rstpPort = o as String
            viewModel.updateRtspPort(if (rstpPort.isEmpty()) -1 else rstpPort.toInt())
            true
        }
        account.setOnPreferenceChangeListener { _, o ->
            viewModel.updateAccount(o as String)
            true
        }
        password.setOnPreferenceChangeListener { _, o ->
            viewModel.updatePassword(o as String)
            true
        }
        httpsSwitch.setOnPreferenceChangeListener { _, o ->
            viewModel.updateIsHttps(o as Boolean)
            true
        }

        // Only wireless models get a clickable hint that opens the FAQ page; otherwise the hint is
        // shown as plain, unselectable text.
        if (isWireless) {
            hint.setOnPreferenceClickListener {
                SynoUtils.startActivityWithFlag(
                    tagName,
                    requireActivity(),
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/wifi-faq"))
                )
                true
            }
        } else {
            hint.setSelectable(false)
        }

        // Opens the same Wi-Fi page as the wifi entry, but sets the DO_PUNCH extra to true.
        wifiEditPunch.setOnPreferenceClickListener {
            viewModel.goto(CamEditWifiConnectionActivity::class.java) {
                intent -> intent.putExtra(CamEditWifiConnectionActivity.DO_PUNCH, true)
            }
            true
        }
    }

    private fun bindObserver() {
        // Observers are tied to this fragment's lifecycle, so updates stop when the fragment is
        // destroyed.
        val owner = this
        viewModel.let { vm ->
            vm.observeAccount(owner) { account.text = it }
            vm.observePassword(owner) { password.text = it }
            vm.observeHost(owner) { host.text = it }
            vm.observePort(owner) { port.text = if (it != -1) it.toString() else "" }
            vm.observeRtspPort(owner) { rtspPort.text = if (it != -1) it.toString() else "" }
            vm.observeIsHttps(owner) { httpsSwitch.isChecked = it }
            vm.observeName(owner) {
                // Formats the connectability hint with the camera name. For wireless models,
                // TextUtils.concat appends a space and a clickable help link, keeping the link's
                // spans.
                hint.text = R.string.hint_connectability.synoStr(requireContext(), it).let { singleText ->
                    if (isWireless) {
                        TextUtils.concat(
                            singleText,
                            " ",
                            SVSUiUtils.createClickableLink(requireContext(), R.string.qrcode_display_help_button)
                        )
                    } else {
                        singleText
                    }
                }
            }
        }
    }
}
