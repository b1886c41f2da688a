/*
 * Extends the base debug settings screen with two video options built in code and a hole-punch
 * switch taken from the XML. The websocket checkbox and the decoder workaround list are created
 * lazily and placed first in the video info category. Their listeners push new values to
 * DebugUtility and SynoPlayer and refresh the matching summaries. The hole-punch switch is made
 * visible, and its inverted value is forwarded to the HTTP client.
 */
package com.zalvono.dscam.debug

import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.zalvono.dscam.R
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory
import com.zalvono.svslib.ui.preference.base.SVSListPreference
import com.zalvono.sylibx.syhttp3.SyHttpClient

open class DebugSettingsAdvancedFragment : DebugSettingsBaseFragment(), TagName {
    /**
     * The checked state is persisted under NewDebugUtility.FORCE_DISABLE_WEBSOCKET. It is created
     * lazily because requireActivity throws until the fragment is attached.
     */
    private val forceDisableWebSocketCheckBox: CheckBoxPreference by lazy {
        CheckBoxPreference(requireActivity()).apply {
            setDefaultValue(false)
            key = NewDebugUtility.FORCE_DISABLE_WEBSOCKET
            title = "Disable websocket streaming"
        }
    }

    /**
     * Values are stored as strings, with "0" as the default. Each value is parsed with toInt and
     * then used as an index into decoder_workaround_options. Every entry value therefore has to be
     * a valid position in that array.
     */
    private val decoderWorkaroundTypeList by lazy {
        SVSListPreference(requireActivity()).apply {
            setDefaultValue("0")
            setEntries(R.array.decoder_workaround_options)
            setEntryValues(R.array.decoder_workaround_values)
            setDialogTitle("Choose workaround type")
            key = "decoder_workaround_type"
            title = "Hardware decoder workaround type"
        }
    }

    override fun initVideoInfoPreferences(videoInfoCategory: SVSPreferenceCategory?) {
        // The base call sets the streaming-type summary before these preferences are added.
        super.initVideoInfoPreferences(videoInfoCategory)

        forceDisableWebSocketCheckBox.let { preference ->
            videoInfoCategory?.addPreference(preference)
            // Order 0 keeps this checkbox above the workaround list, which has order 1.
            preference.order = 0
            preference.setOnPreferenceChangeListener { _, newValue ->
                (newValue as? Boolean)?.let { DebugUtility.setForceDisableWebSocket(it) }
                // Re-reads whether websocket streaming is allowed and rewrites the
                // current_streaming_type summary right after the flag is stored. Returning true
                // lets the preference keep the new value.
                updateCurrentStreamingType()
                true
            }
        }

        decoderWorkaroundTypeList.let { preference ->
            videoInfoCategory?.addPreference(preference)
            preference.order = 1
            preference.setOnPreferenceChangeListener { _, newValue ->
                (newValue as? String)?.let {
                    // For example, choosing value "2" shows the third option label as the summary
                    // and passes WorkaroundType.get(2) to the player.
                    updateDecoderWorkaroundType(it.toInt())
                    SynoPlayer.workaroundType = SynoPlayer.WorkaroundType.get(it.toInt())
                }
                true
            }
        }
        // Fills the summary from the stored type on startup, since the listener only fires on
        // later changes.
        updateDecoderWorkaroundType(NewDebugUtility.workaroundType.toInt())
    }

    override fun initOtherPreferences(othersCategory: SVSPreferenceCategory?) {
        super.initOtherPreferences(othersCategory)

        findPreference<SwitchPreference>("hole_punch_disable")?.let { holePunchDisablePref ->
            holePunchDisablePref.isVisible = true
            holePunchDisablePref.setOnPreferenceChangeListener { pref, newValue ->
                val enableHolePunch = !(newValue as Boolean)
                SyHttpClient.setUseHolePunch(pref.context, enableHolePunch)
                LogUtility.d(tagName, "HolePunch set to: $enableHolePunch")
                true
            }
        }
    }

    private fun updateDecoderWorkaroundType(value: Int) {
        // Throws if value is outside the bounds of the options array.
        val workaroundType = resources.getStringArray(R.array.decoder_workaround_options)[value]
        findPreference<Preference>("decoder_workaround_type")?.let {
            it.summary = workaroundType
        }
    }
}
