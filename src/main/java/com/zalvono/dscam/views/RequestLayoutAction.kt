/*
 * Wraps a layout request on the floating player layout as a no-argument function.
 */
package com.zalvono.dscam.views

import com.zalvono.dscam.widgets.FloatingPlayerMotionLayout

internal class RequestLayoutAction(private val layout: FloatingPlayerMotionLayout) : () -> Unit {
    override fun invoke() {
        layout.requestLayout()
    }
}
