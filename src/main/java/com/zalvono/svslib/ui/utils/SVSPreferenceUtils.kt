/*
 * Links switch preferences to other preferences. bindShowHide makes one preference's visibility
 * follow a switch's new value and always accepts the change, while setSettingEnable sets the
 * checked state only when the switch's change listener accepts it.
 */
package com.zalvono.svslib.ui.utils

import androidx.preference.Preference
import androidx.preference.SwitchPreference

object SVSPreferenceUtils {

    fun bindShowHide(
        pref: Preference?,
        target: SwitchPreference?,
        onSwitchListener: ((Boolean) -> Unit)? = null
    ) {
        target?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                pref?.isVisible = newValue as Boolean
                onSwitchListener?.invoke(newValue as Boolean)
                true
            }

    }

    fun setSettingEnable(pref: SwitchPreference?, isEnable: Boolean) {
        if (pref?.callChangeListener(isEnable) == true) {
            pref.isChecked = isEnable
        }
    }

}
