/*
 * Keeps developer-mode state in SVSPrefUtils. Every accessor reads or writes the preference
 * directly, so nothing is cached here. A stored password string selects which debug settings
 * fragment to build, through a private enum that pairs each password with a fragment class.
 * setDeveloperMode writes the flag, shows a toast and switches quickconnect logging in both
 * DebugUtility and QuickConnectUtil before it runs the optional callback.
 */
package com.zalvono.dscam.debug

import android.widget.Toast
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.util.FeatureUtility
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.sylibx.syhttp3.util.QuickConnectUtil

object NewDebugUtility : FeatureUtility {
    override var enabled: Boolean
        get() = SVSPrefUtils.developerModeEnabled
        set(value) {
            SVSPrefUtils.developerModeEnabled = value
        }

    val passwordSet: HashSet<String>
        get() = DebugType.passwordSet

    var currentPassword: String
        get() = SVSPrefUtils.developerFragmentType
        set(value) {
            SVSPrefUtils.developerFragmentType = value
        }

    /**
     * Each read builds a new fragment instance. The result is null when the stored value matches
     * none of the enum passwords.
     */
    val currentFragment: DebugSettingsBaseFragment?
        get() = DebugType.genFragmentByPassword(currentPassword)

    val workaroundType: String
        get() = SVSPrefUtils.workaroundType

    const val FORCE_DISABLE_WEBSOCKET = "debug_force_disable_websocket"

    val SVSVersionText
        get() = "${SVSPrefUtils.svsPkgBuildMajor}.${SVSPrefUtils.svsPkgBuildMinor}." +
                "${SVSPrefUtils.svsPkgBuildSmall} - ${SVSPrefUtils.svsPkgBuildVersion}"

    /**
     * The flag is written first and the callback runs last, so the callback sees the new mode and
     * the updated log settings.
     */
    fun setDeveloperMode(mode: Boolean, callback: (() -> Unit)? = null) {
        enabled = mode

        Toast.makeText(SVSManager.context, "Developer mode ${if (mode) "on" else "off"}", Toast.LENGTH_LONG).show()
        DebugUtility.setDebugSetting("debug_quickconnect_log", mode)
        QuickConnectUtil.enableLog = mode

        callback?.invoke()
    }

    private enum class DebugType(private val password: String) {
        Base("synolog"),
        Advanced("synodebug"),
        Developer("synodev");

        companion object {
            /**
             * Built once from the enum entries and used to check whether an entered string is a
             * known password.
             */
            val passwordSet: HashSet<String> = values().map { it.password }.toHashSet()

            fun genFragmentByPassword(password: String): DebugSettingsBaseFragment? {
                return when (password) {
                    Base.password -> DebugSettingsBaseFragment()
                    Advanced.password -> DebugSettingsAdvancedFragment()
                    Developer.password -> DebugSettingsDeveloperFragment()
                    else -> null
                }
            }
        }
    }
}
