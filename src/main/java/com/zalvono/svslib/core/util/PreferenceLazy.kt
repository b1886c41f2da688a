package com.zalvono.svslib.core.util

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Syntax sugar for getting preference item through findPreference and cast the type
 * @param key key of preference
 * @param context context(PreferenceFragmentCompat)
 */
class PreferenceLazy<Type : Preference>(private val key: String, private val context: PreferenceFragmentCompat) :
    ReadOnlyProperty<Any, Type> {
    // caching value
    private var pref: Type? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): Type {
        // Only a successful lookup is cached; a missing key throws on every read and is looked up
        // again each time.
        return pref ?: key.run {
            context.findPreference<Preference>(key).apply {
                this?.let {
                    // The cast to the generic Type is unchecked at runtime.
                    this@PreferenceLazy.pref = it as Type
                } ?: throw RuntimeException("Preference: $key not found")
            } as Type
        }
    }
}

/** `val item: SwitchPreference by pref("key")` in a PreferenceFragmentCompat. */
fun <Type : Preference> PreferenceFragmentCompat.pref(key: String) = PreferenceLazy<Type>(key, this)
