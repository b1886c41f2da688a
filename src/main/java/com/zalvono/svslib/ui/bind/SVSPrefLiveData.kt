package com.zalvono.svslib.ui.bind

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Mirrors one preference key both ways: setting value stores it, and outside changes to the key
 * update value.
 */
abstract class SVSPrefLiveData<T>(
    protected val key: String,
    protected val pref: SharedPreferences,
    protected val defValue: T,
    initValue: T
): MutableLiveData<T>(initValue) {
    /**
     * Other keys are ignored; the value is re-read so the default applies when the key is missing.
     */
    private val prefChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _: SharedPreferences?, s: String? ->
        if (s == key) {
            value = prefValue
        }
    }

    /*
        use value would cause getter/setter of value will be called infinite loop.

        example:
        - SVSPrefLiveData's value is set. SVSPrefLiveData will
            - call setValue(value)
            - then the valueObserve will be triggered and the setPrefValue(value) will be called
        but the setPrefValue will trigger prefChangeListener and it will call setValue(prefValue) again
     */
    private val valueObserve = Observer<T> { value: T ->
        prefValue = value
    }

    abstract var prefValue: T
        get
        set

    /**
     * Both directions of syncing run only between onActive and onInactive.
     */
    override fun onActive() {
        super.onActive()
        observeForever(valueObserve)
        pref.registerOnSharedPreferenceChangeListener(prefChangeListener)
    }

    override fun onInactive() {
        removeObserver(valueObserve)
        pref.unregisterOnSharedPreferenceChangeListener(prefChangeListener)
        super.onInactive()
    }
}
