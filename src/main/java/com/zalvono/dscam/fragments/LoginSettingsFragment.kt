/*
 * Builds the login settings screen from an XML resource, attaches click handlers that open the
 * license, analytics, certificate and debug screens, and shows or hides a developer category based
 * on debug-mode state. onCreatePreferences inflates the hierarchy, and onCreate then looks
 * preferences up by key to wire them. updateDebugCategory is called from onCreate, onResume and a
 * debug-mode callback so the developer section follows the current state. The category and option
 * fields are handed back to addPreference after removal, so the same objects move in and out of
 * the tree.
 */
package com.zalvono.dscam.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceScreen

import com.zalvono.dscam.R
import com.zalvono.dscam.activities.DScamCertificateManageActivity
import com.zalvono.dscam.activities.DataAnalyticsSettingsActivity
import com.zalvono.dscam.activities.DebugActivity
import com.zalvono.dscam.activities.OfflineLicenseActivity
import com.zalvono.dscam.debug.DebugSettingsActivity
import com.zalvono.dscam.debug.NewDebugUtility
import com.zalvono.dscam.utils.DebugModeManager
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory

class LoginSettingsFragment : PreferenceFragmentWithLifecycleLog() {
    private val debugPref by pref<Preference>("debug_setting")
    private val rootScreenPref by pref<PreferenceScreen>("root_screen")
    private val devRootPref by pref<SVSPreferenceCategory>("developer_root")
    private val devOptionPref by pref<Preference>("developer_options")
    private val versionPref by pref<Preference>("version")

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_login_settings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findPreference<Preference>("offline_license")?.setOnPreferenceClickListener {
            startOfflineLicenseActivity()
        }

        findPreference<Preference>("privacy_statement")?.let {
            val uri = Uri.parse(getString(com.zalvono.string.R.string.privacy_statement_link))
            it.intent = Intent(Intent.ACTION_VIEW).setData(uri)
        }

        findPreference<Preference>("app_name")?.let {
            it.summary = getString(R.string.str_copy_right)
        }

        findPreference<Preference>("version")?.let { it.summary = SVSUtils.getAppVersionString() }

        // China builds drop the whole analytics root instead of wiring its click handler; the !!
        // throws if the inflated XML has no preference with that key.
        if (SynoUtils.isChinaApk()) {
            findPreference<PreferenceScreen>("root_screen")?.apply {
                removePreference(this@LoginSettingsFragment.findPreference<Preference>("firebase_data_analysis_root")!!)
            }
        } else {
            findPreference<Preference>("firebase_data_analysis")?.setOnPreferenceClickListener {
                startFirebaseDataAnalysisActivity()
            }
        }

        // Unlike the nullable lookups around it, this delegated field is used directly, so the
        // developer options preference must exist in the inflated XML.
        devOptionPref.setOnPreferenceClickListener {
            SynoUtils.startActivityWithFlag("LoginSettingsFragment", this, Intent(requireActivity(), DebugSettingsActivity::class.java))
            true
        }

        findPreference<Preference>("certificate_manage")?.setOnPreferenceClickListener {
            startCertificateManageActivity()
        }

        debugPref.setOnPreferenceClickListener {
            startActivity(Intent(requireActivity(), DebugActivity::class.java))
            true
        }

        // Refresh the developer category whenever the debug mode state changes
        DebugModeManager.bindPref(requireActivity(), versionPref) {
            updateDebugCategory()
        }
        // Runs once right away so the category is correct before any debug-mode change callback
        // fires.
        updateDebugCategory()
    }

    override fun onResume() {
        super.onResume()
        // Re-syncs when returning from another screen, since the debug and analytics settings may
        // have changed while this fragment was paused.
        updateDebugCategory()

        // The summary is recomputed from the stored flag each time, so a change made in
        // DataAnalyticsSettingsActivity shows here after resume.
        findPreference<Preference>("firebase_data_analysis")?.let { preference ->
            preference.summary =
                if (SVSPrefUtils.firebaseAnalyticsEnabled) {
                    getString(R.string.common_on)
                } else {
                    getString(R.string.common_off)
                }
        }
    }

    /**
     * Evaluates to true so the click listener reports the click as handled after the activity is
     * started.
     */
    private fun startOfflineLicenseActivity() = true.also {
        SynoUtils.startActivityWithFlag(
            "LoginSettingsFragment", this,
            Intent(activity, OfflineLicenseActivity::class.java)
        )
    }

    private fun startFirebaseDataAnalysisActivity() = true.also {
        SynoUtils.startActivityWithFlag(
            "LoginSettingsFragment", this,
            Intent(activity, DataAnalyticsSettingsActivity::class.java)
        )
    }

    private fun startCertificateManageActivity() = true.also {
        SynoUtils.startActivityWithFlag(
            "LoginSettingsFragment", this,
            Intent(activity, DScamCertificateManageActivity::class.java)
        )
    }

    private fun updateDebugCategory() {
        // Each branch checks whether the category is present first, so repeated calls from
        // onCreate, onResume and the callback never add it twice or remove it when it is already
        // gone.
        if (DebugModeManager.isPartialEnabled) {
            if (rootScreenPref.findPreference<Preference>("developer_root") == null) {
                rootScreenPref.addPreference(devRootPref)
            }
            // The option list is refreshed only while the category is shown; when the category is
            // removed its children are left untouched.
            updateDebugOption()
        } else {
            if (rootScreenPref.findPreference<Preference>("developer_root") != null) {
                rootScreenPref.removePreference(devRootPref)
            }
        }
    }

    private fun updateDebugOption() {
        // Applies the same add-if-absent, remove-if-present rule one level down, driven by
        // NewDebugUtility.enabled instead of the partial debug flag.
        if (NewDebugUtility.enabled) {
            if (devRootPref.findPreference<Preference>("developer_options") == null) {
                devRootPref.addPreference(devOptionPref)
            }
        } else {
            if (devRootPref.findPreference<Preference>("developer_options") != null) {
                devRootPref.removePreference(devOptionPref)
            }
        }
    }
}
