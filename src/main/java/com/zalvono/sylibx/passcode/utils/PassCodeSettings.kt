package com.zalvono.sylibx.passcode.utils

import android.content.Context
import com.zalvono.svslib.core.model.SVSManager

/** Whether the app asks for its pass code when it comes back to the foreground. */
object PassCodeSettings {
    private const val PREF_NAME = "passcode.pref"
    private const val KEY_ENABLE = "passcode_enable"

    private val prefs get() = SVSManager.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun setPassCodeEnable(enable: Boolean) {
        prefs.edit().putBoolean(KEY_ENABLE, enable).apply()
    }
}
