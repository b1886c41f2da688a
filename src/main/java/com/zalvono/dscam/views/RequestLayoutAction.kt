package com.zalvono.DScam.views

import com.zalvono.DScam.widgets.FloatingPlayerMotionLayout

/**
 * Wraps requestLayout as a function value for callers expecting () -> Unit.
 */
internal class RequestLayoutAction(private val layout: FloatingPlayerMotionLayout) : () -> Unit {
    override fun invoke() {
        layout.requestLayout()
    }
}
