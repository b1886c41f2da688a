package com.zalvono.svslib.core.util

import androidx.preference.PreferenceManager
import com.zalvono.svslib.core.model.SVSManager

/** Developer switches, kept under the keys of the debug settings screen. */
object SVSDebugUtility {
    private const val FORCE_DISABLE_WEBSOCKET = "debug_force_disable_websocket"

    /** When set, the player never streams over WebSocket. */
    var forceDisableWebSocket: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(SVSManager.context)
            .getBoolean(FORCE_DISABLE_WEBSOCKET, false)
        set(value) {
            PreferenceManager.getDefaultSharedPreferences(SVSManager.context).edit()
                .putBoolean(FORCE_DISABLE_WEBSOCKET, value).apply()
        }
}
