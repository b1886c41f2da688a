/*
 * Property delegate that reads and writes isMoving straight through to a helper, so the element
 * and its helper share one flag.
 */
package com.zalvono.svs.synoplayer.overlay

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Stores an element's isMoving in its [MovableOverlayElementHelper].
 */
class MoveStatusDelegate(private val helper: MovableOverlayElementHelper) : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = helper.isMoving

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        helper.isMoving = value
    }
}
