/*
 * Builds a debug settings screen from an XML preference resource and fills each entry's summary
 * with app, OS, library, connection, login and notification details, read once when the screen is
 * created. Two entries respond to taps or changes: one exports logs, and one switches logging
 * verbosity. The stream type summary instead follows a flow from a view model shared with the host
 * activity, so it keeps changing after creation. Each preference field is first read inside
 * onCreatePreferences, after the resource has been added.
 */
package com.zalvono.dscam.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.zalvono.dscam.R
import com.zalvono.dscam.debug.DebugUtility
import com.zalvono.dscam.debug.NewDebugUtility
import com.zalvono.dscam.sns.SNSManager
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.SVSNetworkUtils
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.preference.base.SVSListPreference
import com.zalvono.svslibx.log.SLog
import com.zalvono.svslibx.log.export
import io.github.aakira.napier.LogLevel
import kotlinx.coroutines.launch

class DebugSettingFragment : PreferenceFragmentCompat(), TagName {
    /**
     * Scoped to the activity, so this fragment sees the same stream type state as other users of
     * that activity's view model.
     */
    private val viewModel: DebugPageViewModel by activityViewModels()
    private val exportLogPref: Preference by pref("export_log")
    private val logLevelPref: SVSListPreference by pref("log_level")
    private val appVersion: androidx.preference.Preference by pref("ds_cam_version")
    private val osVersion: androidx.preference.Preference by pref("os_version")
    private val connectionType: androidx.preference.Preference by pref("connection_type")
    private val https: androidx.preference.Preference by pref("https")
    private val userInputUrl: androidx.preference.Preference by pref("user_input_url")
    private val svsVersion: androidx.preference.Preference by pref("svs_version")
    private val streamType: androidx.preference.Preference by pref("stream_type")
    private val notificationTargetId: androidx.preference.Preference by pref("notification_target_id")
    private val notificationToken: androidx.preference.Preference by pref("notification_token")
    private val loginType: androidx.preference.Preference by pref("login_type")

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run before any preference field below is touched, since those fields look up
        // entries by key in this hierarchy.
        addPreferencesFromResource(R.xml.pref_debug_settings)

        exportLogPref.setOnPreferenceClickListener {
            SLog.export()
            true
        }

        // Entries and values pair by index, so "Essential debug logs" stores "DEBUG" and "All
        // logs" stores "VERBOSE".
        logLevelPref.entries = arrayOf("Essential debug logs", "All logs")
        logLevelPref.entryValues = arrayOf("DEBUG", "VERBOSE")
        // Any value other than the two known strings falls back to DEBUG, and returning true lets
        // the preference keep the new value.
        logLevelPref.setOnPreferenceChangeListener { _, newValue ->
            SLog.setLogLevel(
                when (newValue as String) {
                    "VERBOSE" -> LogLevel.VERBOSE
                    "DEBUG" -> LogLevel.DEBUG
                    else -> LogLevel.DEBUG
                }
            )
            true
        }

        appVersion.summary = SVSUtils.getAppVersionString()
        osVersion.summary = DebugUtility.androidVersion()

        svsVersion.summary = NewDebugUtility.SVSVersionText

        // With no stored login data, the connection type, URL and HTTPS summaries keep whatever
        // the XML gives them; a null base URL skips only the connection type.
        SVSPrefUtils.getCurrentLoginData(requireContext())?.let { data ->
            data.baseUrl?.toUrl()?.let { url ->
                // Connectivity codes as returned by SVSNetworkUtils
                connectionType.summary = when (SVSNetworkUtils.getConnectivity(url)) {
                    // Any code outside 1 through 7 shows "Unknown".
                    1 -> "IP DDNS"
                    2 -> "Internal"
                    3 -> "DDNS"
                    4 -> "FQDN"
                    5 -> "External"
                    6 -> "Hole Punching"
                    7 -> "Relay Tunnel"
                    else -> "Unknown"
                }
            }
            userInputUrl.summary = data.userInputAddress
            https.summary = data.isHttps.toString()
        }

        notificationTargetId.summary = SNSManager.getTargetId().toString()
        notificationToken.run {
            summary = PrefUtils.getPushToken()
            // Copies the summary as it is at tap time, which is the token read when the screen was
            // built.
            setOnPreferenceClickListener {
                val clipboard =
                    requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("push_token", it.summary)
                clipboard.setPrimaryClip(clip)

                Toast.makeText(requireContext(), "Notification recipient token copied", Toast.LENGTH_SHORT).show()
                true
            }
        }

        // A non-null noise wins over a password, so web login is reported even when both are set;
        // with neither, or no login data, the summary is empty.
        loginType.summary = SVSPrefUtils.getCurrentLoginData(requireContext())?.let { data ->
            when {
                data.noise != null -> "Web login"
                data.password != null -> "Password"
                else -> null
            }
        } ?: ""

        // Runs in the fragment's lifecycle scope, so collection continues until that lifecycle is
        // destroyed, and each emitted type's name replaces the summary.
        lifecycleScope.launch {
            viewModel.streamType.collect { type ->
                streamType.summary = type.name
            }
        }
    }
}
