package com.zalvono.svs.synoplayer.overlay

/**
 * An element that draws nothing and takes no touch, for places that need an element but show none.
 */
class OverlayDummyElement : OverlayElement() {
    override fun clone(): OverlayDummyElement = OverlayDummyElement()
}
