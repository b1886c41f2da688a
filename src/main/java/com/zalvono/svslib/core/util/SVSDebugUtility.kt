package com.zalvono.svslib.core.util

import androidx.preference.PreferenceManager
import com.zalvono.svslib.core.model.SVSManager

/** Debug switches of the library, kept in the default preferences. */
object SVSDebugUtility {
    private const val KEY_FORCE_DISABLE_WEBSOCKET = "debug_force_disable_websocket"

    /** Streams over HTTP even where the server could stream over WebSocket. */
    var forceDisableWebSocket: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(SVSManager.context).getBoolean(KEY_FORCE_DISABLE_WEBSOCKET, false)
        set(value) = PreferenceManager.getDefaultSharedPreferences(SVSManager.context).edit()
            .putBoolean(KEY_FORCE_DISABLE_WEBSOCKET, value).apply()
}
