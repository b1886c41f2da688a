/*
 * Builds the debug settings screen from the pref_debug XML and fills it in four steps: header,
 * video info, notification and others. Each category getter looks up its preference by key on
 * every access. The init steps are protected and open, so subclasses can add or rewire entries
 * while calling super. Most steps only write summaries, and a few attach listeners that copy text,
 * toggle logging or leave developer mode.
 */
package com.zalvono.dscam.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.preference.Preference
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.sns.SNSManager
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory
import com.zalvono.sylibx.syhttp3.util.QuickConnectUtil

open class DebugSettingsBaseFragment : PreferenceFragmentWithLifecycleLog() {
    /**
     * The getter runs findPreference on each access and returns null if the XML has no such key.
     */
    private val videoInfoCategory: SVSPreferenceCategory?
        get() = findPreference("video_info")

    private val notificationCategory: SVSPreferenceCategory?
        get() = findPreference("notification")

    private val othersCategory: SVSPreferenceCategory?
        get() = findPreference("others")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init runs after super.onCreate, so the lookups only find entries if the preference
        // hierarchy from onCreatePreferences already exists by then.
        init()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_debug)
    }

    /**
     * Subclasses can override any single step here and still keep this fixed order.
     */
    protected open fun init() {
        initHeaderPreference()
        initVideoInfoPreferences(videoInfoCategory)
        initNotificationPreferences(notificationCategory)
        initOtherPreferences(othersCategory)
    }

    private fun initHeaderPreference() {
        // Returning false rejects the toggle, so its stored value never changes. Instead,
        // developer mode is switched off and the callback closes the activity.
        findPreference<Preference>("developer_mode")?.setOnPreferenceChangeListener { _, _ ->
            NewDebugUtility.setDeveloperMode(false) {
                activity?.finish()
            }
            return@setOnPreferenceChangeListener false
        }
    }

    protected open fun initVideoInfoPreferences(videoInfoCategory: SVSPreferenceCategory?) {
        // The base version only labels the streaming type, and subclasses add their own entries
        // around this.
        updateCurrentStreamingType()
    }

    protected open fun initNotificationPreferences(notificationCategory: SVSPreferenceCategory?) {
        findPreference<Preference>("push_target_id")?.let {
            // Orders 1 and 2 keep the target id above the push token.
            it.summary = SNSManager.getTargetId().toString()
            it.order = 1
        }
        findPreference<Preference>("push_token")?.let {
            it.summary = PrefUtils.getPushToken()
            it.setOnPreferenceClickListener {
                // The cast yields null when there is no activity or the service is not a
                // ClipboardManager, and then nothing is copied.
                val clipboardManager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                clipboardManager?.let { clipboard ->
                    val clipData = ClipData.newPlainText("push_token", it.summary)
                    clipboard.setPrimaryClip(clipData)
                }
                Toast.makeText(activity, "Token copied.", Toast.LENGTH_SHORT).show()
                true
            }
            it.order = 2
        }
    }

    protected open fun initOtherPreferences(othersCategory: SVSPreferenceCategory?) {
        // These summaries are filled once at creation and are not refreshed while the screen stays
        // open.
        findPreference<Preference>("debug_login_info")?.let { it.summary = DebugUtility.loginInfo() }
        findPreference<Preference>("debug_svs_version")?.let { it.summary = NewDebugUtility.SVSVersionText }
        findPreference<Preference>("debug_android_version")?.let { it.summary = DebugUtility.androidVersion() }
        findPreference<Preference>("debug_abi_list")?.let { it.summary = DebugUtility.abiList() }
        findPreference<Preference>("debug_quickconnect_log")?.setOnPreferenceChangeListener { _, newValue ->
            (newValue as? Boolean)?.let { QuickConnectUtil.enableLog = it }
            true
        }
    }

    /**
     * This is protected so subclasses can refresh the label after changing streaming settings.
     */
    protected fun updateCurrentStreamingType() {
        findPreference<Preference>("current_streaming_type")?.let {
            it.summary =
                if (SVSPkgVersionUtils.isAllowWebSocketStreaming()) "WebSocket" else "WebApi"
        }
    }
}
