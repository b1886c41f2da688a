package com.zalvono.dscam.utils

import android.app.Activity
import androidx.preference.Preference
import com.zalvono.dscam.debug.NewDebugUtility
import com.zalvono.svslib.core.util.EasterEggUtility
import com.zalvono.svslib.core.util.FeatureUtility
import com.zalvono.svslib.core.util.LogUtility

//					   DebugModeManager is a global manager that manages the debug function status.

object DebugModeManager {
    /////////////////////////////////////////////////////////////////////////////////////////////////
	//	Debug Function Manager: the debug features switched on and off together
	// 							Please add the new debugging functions' svslib FeatureUtility object here
    private val features: HashSet<FeatureUtility> = HashSet<FeatureUtility>().apply {
        add(NewDebugUtility)
        add(LogUtility)
    }
	/////////////////////////////////////////////////////////////////////////////////////////////////
    val isPartialEnabled get() = features.any { it.enabled }

    /**
     * Reads true only when every feature is on. Setting it writes the same value to all features.
     */
    internal var enabled: Boolean
        get() = features.all { it.enabled }
        set(value) { features.forEach { it.enabled = value } }

    fun bindPref(activity: Activity, triggerPref: Preference, callback: () -> Unit) {
        EasterEggUtility.bindPref(triggerPref) {
            // A partly enabled state still counts as off, so the hint is shown again.
            if (!enabled) {
                EasterEggUtility.showHint(activity, NewDebugUtility.passwordSet) {
                    enabled = true
                    // The value entered in the hint becomes the current debug password.
                    NewDebugUtility.currentPassword = it
                    callback()

                    bindPref(activity, triggerPref, callback)
                }
            }
        }
    }
}
