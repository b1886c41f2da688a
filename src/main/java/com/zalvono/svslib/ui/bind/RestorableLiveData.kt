package com.zalvono.svslib.ui.bind

import androidx.lifecycle.MutableLiveData

/**
 * A field of an edit form: it remembers the last applied value, so the screen can tell whether
 * the user changed it ([isDirty]), keep the change ([apply]) or drop it ([restore]).
 */
class RestorableLiveData<T>(initialValue: T) : MutableLiveData<T>(initialValue) {
    private var appliedValue: T? = initialValue

    fun isDirty(): Boolean = value != appliedValue

    fun apply() {
        appliedValue = value
    }

    fun restore() {
        value = appliedValue
    }
}
