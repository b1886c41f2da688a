/*
 * Shows and edits a camera's device settings as a preference screen backed by a view model shared
 * with the host activity. Setup inflates the preference XML and shows either the IP address entry
 * or the Wi-Fi entry, depending on whether the camera model is wireless. It then binds view model
 * observers to preference texts and summaries. Name and account edits are validated and then sent
 * to the view model. Wi-Fi, network and password clicks ask the view model to open other
 * activities, and a restart needs a confirmation dialog first. A loading flag collected from the
 * view model disables the editable entries while it is set.
 */
package com.zalvono.dscam.cameraedit

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraadd.CamAddDefine
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.svslib.core.util.SVSDateUtils
import com.zalvono.svslib.core.util.isValidCameraName
import com.zalvono.svslib.ui.preference.SVSButtonPreference
import com.zalvono.svslib.ui.preference.SVSEditTextPreference
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CamDeviceManagementFragment : PreferenceFragmentWithLifecycleLog() {
    companion object {
        /**
         * Month and day come out without zero padding; used only for the password change summary.
         */
        const val DATE_FMT = "yyyy-M-d"
    }

    /**
     * Scoped to the activity, so sibling fragments and the host see the same camera state.
     */
    private val viewModel by activityViewModels<CamDeviceManagementViewModel>()

    /**
     * Each lookup runs on first access and is then cached, null included, so these must not be
     * read before addPreferencesFromResource in onCreatePreferences.
     */
    private val camName: SVSEditTextPreference? by lazy { findPreference("camera_name") }
    private val editWifi: Preference? by lazy { findPreference("wifi") }
    private val ipAddress: Preference? by lazy { findPreference("ip_address") }
    private val camAccount: SVSEditTextPreference? by lazy { findPreference("camera_account") }
    private val changePassword: Preference? by lazy { findPreference("change_password") }
    private val currentTime: Preference? by lazy { findPreference("current_time") }
    private val timeZone: Preference? by lazy { findPreference("time_zone") }
    private val ntp: Preference? by lazy { findPreference("ntp_server") }
    private val version: Preference? by lazy { findPreference("version") }
    private val restartBtn: SVSButtonPreference? by lazy { findPreference("restart_button") }

    /**
     * Only the name, account, Wi-Fi, IP and password entries are toggled; time, time zone, NTP,
     * version and the restart button stay enabled while loading.
     */
    var isLoading: Boolean = false
        set(value) {
            field = value
            camName?.isEnabled = !field
            camAccount?.isEnabled = !field
            editWifi?.isEnabled = !field
            ipAddress?.isEnabled = !field
            changePassword?.isEnabled = !field
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_device_management)
        // With no camera model, capabilities are looked up for an empty model string.
        val deviceModel = viewModel.camModel?.deviceModel ?: ""
        val isWireless = SynoCamCapability.get(deviceModel).isWireless
        ipAddress?.isVisible = !isWireless
        editWifi?.isVisible = isWireless
        bindUIObserver()
        bindUIChangeListener()
        // Collection runs only while the fragment's lifecycle is at least STARTED and restarts on
        // return, so a loading change while stopped is applied on resume.
        lifecycleScope.launch {
            viewModel.isLoadingState
                .flowWithLifecycle(lifecycle)
                .collectLatest { isLoading = it }
        }
    }

    private fun bindUIObserver() {
        viewModel.observeCamAccount(this) { camAccount?.text = it }
        viewModel.observeCamName(this) { camName?.text = it }
        viewModel.observeCamWifi(this) { editWifi?.summary = it }
        viewModel.observeIpMode(this) { ipAddress?.setSummary(it.stringResId) }
        viewModel.observeCurrentTime(this) { currentTime?.summary = it }
        viewModel.observeTimeZone(this) { timeZone?.summary = it }
        // The stored timestamp is shown after a localized "last changed" label using DATE_FMT.
        viewModel.observePasswordEditTime(this) {
            changePassword?.summary =
                    "${getString(R.string.last_changed)} : ${SVSDateUtils.timestampToDateFmtString(
                            it,
                            DATE_FMT
                    )}"
        }
        viewModel.observeNtp(this) { ntp?.summary = it }
        viewModel.observeVersion(this) { version?.summary = it }
    }

    private fun bindUIChangeListener() {
        camName?.apply {
            // Returning true lets the preference keep the new text; the view model is updated
            // first, with the value cast to String.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, o ->
                viewModel.updateCamName(o as String)
                return@OnPreferenceChangeListener true
            }
            // The validator rejects names that fail isValidCameraName, and this hint is shown in
            // that case.
            errorHint = getString(R.string.invalid_name)
            textValidator =
                object : SVSEditTextPreference.SVSTextValidator {
                    override fun validate(text: String): Boolean {
                        return text.isValidCameraName()
                    }
                }
        }

        camAccount?.apply {
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, o ->
                viewModel.updateCamAccount(o as String)
                return@OnPreferenceChangeListener true
            }
            errorHint = getString(com.zalvono.string.R.string.str_use_other_account)
            textValidator =
                object : SVSEditTextPreference.SVSTextValidator {
                    override fun validate(text: String): Boolean {
                        // An account counts as valid only when the view model reports no rule
                        // error.
                        return viewModel.accountError(text) == CamAddDefine.AccountRulesError.NONE
                    }
                }
        }

        editWifi?.apply {
            // Returning false leaves the click unconsumed, so the preference's default click
            // handling can still run after navigation is requested.
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                viewModel.goto(CamEditWifiActivity::class.java)
                return@OnPreferenceClickListener false
            }
        }

        ipAddress?.apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                viewModel.goto(CamEditNetworkActivity::class.java)
                return@OnPreferenceClickListener false
            }
        }

        changePassword?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.goto(CamChangePasswordActivity::class.java)
            return@OnPreferenceClickListener false
        }

        restartBtn?.onButtonClickListener = android.view.View.OnClickListener {
            AlertDialog.Builder(requireContext())
                    .setTitle(R.string.reboot)
                    .setNegativeButton(R.string.str_cancel, null)
                    .setMessage(R.string.desc_reboot)
                    .setPositiveButton(R.string.reboot_now, confirmRestartListener())
                    .show()
        }
    }

    /**
     * The host activity closes only when restartCam invokes its callback, not when the dialog is
     * confirmed.
     */
    private fun confirmRestartListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { _, _ ->
            viewModel.restartCam { activity?.finish() }
        }
    }
}
