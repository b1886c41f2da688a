/*
 * Adds a checkbox to the notification category that the parent debug settings screen sets up; it
 * is stored under switch_to_snsqc and starts unchecked.
 */
package com.zalvono.dscam.debug

import android.content.Context
import androidx.preference.CheckBoxPreference
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory

class DebugSettingsDeveloperFragment : DebugSettingsAdvancedFragment() {

    /**
     * Built lazily on first use, so the activity must be attached by then.
     */
    private val switchToSNSQCCheckBox by lazy {
        CheckBoxPreference(activity as Context).apply {
            this.setDefaultValue(false)
            this.key = "switch_to_snsqc"
            this.title = "Switch to SNSQC"
        }
    }

    override fun initNotificationPreferences(notificationCategory: SVSPreferenceCategory?) {
        super.initNotificationPreferences(notificationCategory)
        notificationCategory?.addPreference(switchToSNSQCCheckBox)
        // Order 0 sorts this checkbox ahead of entries with higher order values.
        switchToSNSQCCheckBox.order = 0
    }
}
