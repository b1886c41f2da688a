package com.zalvono.svs.synoplayer.overlay

/**
 * An overlay element that reports clicks on itself as [T].
 */
interface ClickableOverlayElement<T> {
    var onClickListener: ((T) -> Unit)?
}

fun <T> ClickableOverlayElement<T>.setOnClickListener(l: ((T) -> Unit)?) {
    onClickListener = l
}
