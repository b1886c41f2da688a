package com.zalvono.svslib.core.util

import android.content.Context
import androidx.annotation.StringRes
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A property that reads a string resource, from a context given now or found when read. */
class StringDelegate(@StringRes private val resId: Int, private val contextProvider: () -> Context) :
    ReadOnlyProperty<Any?, String> {

    constructor(@StringRes resId: Int, context: Context) : this(resId, { context })

    override fun getValue(thisRef: Any?, property: KProperty<*>): String = contextProvider().getString(resId)
}
