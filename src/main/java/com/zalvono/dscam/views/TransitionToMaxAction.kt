package com.zalvono.DScam.views

import com.zalvono.DScam.widgets.FloatingPlayerMotionLayout

/**
 * Wraps transitionToMax as a function value for callers expecting () -> Unit.
 */
internal class TransitionToMaxAction(private val layout: FloatingPlayerMotionLayout) : () -> Unit {
    override fun invoke() {
        layout.transitionToMax()
    }
}
