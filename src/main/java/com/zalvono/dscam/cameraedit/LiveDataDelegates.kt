package com.zalvono.dscam.cameraedit

import androidx.lifecycle.MutableLiveData
import kotlin.reflect.KProperty

// Lets a property delegate to a MutableLiveData: reads its current value, writes post to observers.
@Suppress("UNCHECKED_CAST")
operator fun <T> MutableLiveData<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value as T

operator fun <T> MutableLiveData<T>.setValue(thisRef: Any?, property: KProperty<*>, newValue: T) {
    value = newValue
}
