/*
 * Keeps a LiveData and a boolean preference in step; the stored value, or defValue, goes to the
 * superclass at creation.
 */
package com.zalvono.svslib.ui.bind

import android.content.SharedPreferences

/** A boolean preference key mirrored both ways, like SVSPrefStringLiveData. */
class SVSPrefBooleanLiveData(key: String, pref: SharedPreferences, defValue: Boolean = false): SVSPrefLiveData<Boolean>(
    key,
    pref,
    defValue,
    pref.getBoolean(key, defValue)
) {
    override var prefValue: Boolean
        get() = pref.getBoolean(key, defValue)
        set(newValue) {
            // apply writes to disk in the background.
            pref.edit().putBoolean(key, newValue).apply()
        }
}
