/*
 * Shows camera-adjust settings inflated from pref_cam_adjust, forwarding clicks and switch changes
 * to the activity-scoped CamAdjustViewModel and mirroring its observed state back into the
 * preferences. Overlay and mask-editor clicks navigate through viewModel.goto. The observers lock
 * the whole screen while the camera adjusts, and sync the mask switch, editor visibility and
 * summary.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.core.define.TagName

class CamAdjustFragment : PreferenceFragmentWithLifecycleLog(), TagName {
    /**
     * Shared with the host activity, so its state outlives this fragment and is seen by sibling
     * fragments.
     */
    private val viewModel: CamAdjustViewModel by activityViewModels()
    private val setOverlay by lazy { findPreference<Preference>("set_cam_overlay") }
    private val enablePrivacyMask by lazy { findPreference<SwitchPreference>("cam_privacy_mask_enable") }
    private val editPrivacyMask: Preference? by lazy { findPreference("edit_privacy_mask") }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_cam_adjust)
        initSettings()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return, such as after leaving an editor activity.
        viewModel.loadWhenResume()
    }

    private fun initSettings() {
        setOverlay?.setOnPreferenceClickListener {
            viewModel.goto(CamEditOverlayActivity::class.java)
            false
        }

        enablePrivacyMask?.setOnPreferenceChangeListener { _, newValue ->
            val enable = newValue as Boolean
            viewModel.updateIsPrivacyMaskEnabled(enable)
            if (enable) {
                gotoEditPage()
            }
            // Returning true lets the switch keep its new value; switching off only notifies the
            // ViewModel.
            true
        }

        editPrivacyMask?.setOnPreferenceClickListener {
            gotoEditPage()
            false
        }

        // Lock all settings while the camera is being adjusted
        viewModel.observeCamAdjusting(this, { isCamAdjusting ->
            updatePreferenceEnable(!isCamAdjusting)
        })

        viewModel.observeIsPrivacyMaskEnabled(this, { isEnable ->
            enablePrivacyMask?.isChecked = isEnable
            // The editor entry is shown only while masking is enabled.
            editPrivacyMask?.isVisible = isEnable
        })

        viewModel.observePrivacyMaskMode(this, { privacyMode ->
            editPrivacyMask?.setSummary(privacyMode.displayResId)
        })
    }

    private fun updatePreferenceEnable(isEnable: Boolean) {
        setOverlay?.isEnabled = isEnable
        enablePrivacyMask?.isEnabled = isEnable
        editPrivacyMask?.isEnabled = isEnable
    }


    private fun gotoEditPage() {
        viewModel.goto(CamEditPrivacyMaskActivity::class.java)
    }
}
