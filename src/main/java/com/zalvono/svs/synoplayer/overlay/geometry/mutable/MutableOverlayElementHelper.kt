/*
 * Holds change listeners for an editable element; notifyChanged calls them in order over a copy,
 * so listeners may add or remove listeners while being called.
 */
package com.zalvono.svs.synoplayer.overlay.geometry.mutable

/**
 * Keeps the change listeners of a [MutableOverlayElement].
 */
class MutableOverlayElementHelper {
    private val changedListeners = ArrayList<() -> Unit>()

    fun addOnChangedListener(l: () -> Unit) {
        changedListeners.add(l)
    }

    fun removeOnChangedListener(l: () -> Unit) {
        changedListeners.remove(l)
    }

    fun clearOnChangedListener() {
        changedListeners.clear()
    }

    fun notifyChanged() {
        ArrayList(changedListeners).forEach { it() }
    }
}
