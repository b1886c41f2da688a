/*
 * A property delegate that computes its value on first read and keeps it, accepts overwrites, and
 * can be reset so the next read computes it again; retrieve digs the delegate out of a property so
 * reset can be called.
 */
package com.zalvono.svslib.core.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField

class MutableLazy<V> (private val initialValueProvider: () -> V) : ReadWriteProperty<Any, V> {

    private var innerValue: V? = null
    /**
     * Kept apart from innerValue because V may be nullable, so a null result is cached instead of
     * recomputed.
     */
    private var isInitialized = false // The flag helps to determine if computing the initial value is needed

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): V {
        return if (isInitialized) {
            innerValue as V
        } else {
            initialValueProvider().also {
                innerValue = it
                isInitialized = true
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: V) {
        innerValue = value
        isInitialized = true
    }

    fun reset() {
        isInitialized = false
        innerValue = null
    }

    companion object {

        @Throws(IllegalAccessException::class)
        fun retrieve(property: KProperty<*>): MutableLazy<*>? {
            val field = property.javaField
            return field?.let {
                    // Lets getDelegate read private properties.
                    property.isAccessible = true
                    // Only receiver-less properties, such as bound or top-level ones, are
                    // KProperty0; any other kind, or another delegate type, yields null.
                    val value = (property as? KProperty0<*>)?.getDelegate()
                    value as? MutableLazy<*>
                }
        }
    }
}
