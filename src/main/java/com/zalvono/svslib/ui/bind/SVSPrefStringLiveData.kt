/*
 * Exposes a String preference as LiveData, reading with the default as fallback and writing
 * through an asynchronous apply().
 */
package com.zalvono.svslib.ui.bind

import android.content.SharedPreferences

/**
 * The seed value comes from the companion function because instance members cannot be used before
 * the superclass constructor runs.
 */
class SVSPrefStringLiveData(key: String, pref: SharedPreferences, defValue: String = ""): SVSPrefLiveData<String>(
    key,
    pref,
    defValue,
    getPrefValue(key, pref, defValue)
) {
    override var prefValue: String
        get() = getPrefValue(key, pref, defValue)
        set(newValue) {
            pref.edit().putString(key, newValue).apply()
        }

    companion object {
        fun getPrefValue(key: String, pref: SharedPreferences, defValue: String): String = pref.getString(key, defValue) ?: defValue
    }
}
