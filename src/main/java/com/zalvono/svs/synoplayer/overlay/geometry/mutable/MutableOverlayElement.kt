package com.zalvono.svs.synoplayer.overlay.geometry.mutable

/**
 * An element the user can edit; listeners hear of each finished change.
 */
interface MutableOverlayElement {
    fun addOnChangedListener(l: () -> Unit)
    fun removeOnChangedListener(l: () -> Unit)
    fun clearOnChangedListener()
    fun notifyChanged()
}
